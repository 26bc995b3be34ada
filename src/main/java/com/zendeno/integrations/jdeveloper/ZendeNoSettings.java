/*
 * Holds the plugin's persisted preferences: the executable path, the window policy, and a
 * JVM-argument cache with the two timestamps that decide when settings are refreshed. getInstance
 * stores one object per client setting under KEY, creating it on first access. Callers change
 * fields through the setters and then call save, which only fires a change event.
 */
package com.zendeno.integrations.jdeveloper;

import com.zendeno.integrations.jdeveloper.actions.SettingsPanel;

import java.util.HashMap;

import oracle.ide.config.ChangeEventSource;
import oracle.ide.config.ClientSetting;
import oracle.ide.config.IdeSettings;
import oracle.ide.panels.Navigable;
import oracle.ide.util.Copyable;

public class ZendeNoSettings extends ChangeEventSource implements Copyable {
    /**
     * Open-window policies. askOpenWindowPolicy in the addin returns -1 for a cancelled prompt,
     * which is kept separate from these three values.
     */
    public static final int OPEN_WINDOW_ASK = 1;
    public static final int OPEN_WINDOW_ALWAYS = 2;
    public static final int OPEN_WINDOW_REUSE = 3;

    public static final String KEY = "zendeno.settings";

    /**
     * Finds the object under KEY in the IDE's "oracle.jdeveloper" client settings and creates and
     * stores one if it is absent. Later calls return that same stored object.
     */
    public static ZendeNoSettings getInstance() {
        ClientSetting instance = ClientSetting.findOrCreate("oracle.jdeveloper");
        ZendeNoSettings settings = (ZendeNoSettings) instance.getData(KEY);
        if (settings == null) {
            settings = new ZendeNoSettings();
            instance.putData(KEY, settings);
        }
        return settings;
    }

    public static void registerSettingsPanel() {
        IdeSettings.registerUI(new Navigable("ZendeNo settings", SettingsPanel.class));
    }

    private String timestamp = "";
    private String executable = "";
    private int openWindowPolicy = OPEN_WINDOW_ASK;
    /**
     * Maps a launch command line to the JVM arguments the connector returned for it. It is cleared
     * whenever cacheTimestamp no longer matches the executable's modification time.
     */
    private HashMap jvmCache = new HashMap();
    private String cacheTimestamp = "";

    /**
     * Used by the settings dialog to copy the executable, window policy and cache into obj, or
     * into a new object when obj is null. The cache map reference is assigned, so both objects
     * share one map.
     */
    public Object copyTo(Object obj) {
        ZendeNoSettings target = obj != null ? (ZendeNoSettings) obj : new ZendeNoSettings();
        target.executable = executable;
        target.openWindowPolicy = openWindowPolicy;
        target.jvmCache = jvmCache;
        target.fireChangeEvent();
        return target;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public int getOpenWindowPolicy() {
        return openWindowPolicy;
    }

    public void setOpenWindowPolicy(int openWindowPolicy) {
        this.openWindowPolicy = openWindowPolicy;
    }

    public HashMap getJvmCache() {
        return jvmCache;
    }

    public void setJvmCache(HashMap jvmCache) {
        this.jvmCache = jvmCache;
    }

    public String getCacheTimestamp() {
        return cacheTimestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCacheTimestamp(String cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }

    /**
     * Only fires a change event to listeners on this ChangeEventSource. It writes nothing by
     * itself.
     */
    public void save() {
        fireChangeEvent();
    }
}
