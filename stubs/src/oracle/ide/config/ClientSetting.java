// Stand-in for JDeveloper's ClientSetting: named settings data, kept in memory.
package oracle.ide.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientSetting {
    static final Map settings = new LinkedHashMap();

    final Map data = new HashMap();

    public static synchronized ClientSetting findOrCreate(String name) {
        ClientSetting setting = (ClientSetting) settings.get(name);
        if (setting == null) {
            setting = new ClientSetting();
            settings.put(name, setting);
        }
        return setting;
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }
}
