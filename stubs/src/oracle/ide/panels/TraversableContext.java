// Stand-in for JDeveloper's TraversableContext: hands the settings pages the copies they edit.
package oracle.ide.panels;

import java.util.Map;

public class TraversableContext {
    private final Map data;

    public TraversableContext(Map data) {
        this.data = data;
    }

    public Object find(String key) {
        return data.get(key);
    }
}
