// Stand-in for JDeveloper's URLPath: a list of class path entries.
package oracle.ide.net;

import java.net.URL;

public class URLPath {
    private final URL[] entries;

    public URLPath(URL[] entries) {
        this.entries = entries;
    }

    public URL[] getEntries() {
        return entries;
    }
}
