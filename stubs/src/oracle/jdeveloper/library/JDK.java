// Stand-in for JDeveloper's JDK definition: the IDE's own Java, or the Java home that -Djdeveloper.jdk names.
package oracle.jdeveloper.library;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class JDK {
    public URL getSDKBinDir() {
        try {
            return new File(System.getProperty("jdeveloper.jdk", System.getProperty("java.home")), "bin").toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
