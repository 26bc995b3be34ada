// Stand-in for JDeveloper's HashStructure: a map of settings.
package oracle.javatools.data;

import java.util.HashMap;

public class HashStructure extends HashMap {
    public static HashStructure newInstance() {
        return new HashStructure();
    }
}
