// Stand-in for JDeveloper's JDK definition: the IDE's own Java.
package oracle.jdeveloper.library;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class JDK {
    public URL getSDKBinDir() {
        try {
            return new File(System.getProperty("java.home"), "bin").toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
