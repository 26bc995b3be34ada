package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to attach to a profiling agent that listens on a port.
 */
public class RemoteProfilingRequest extends AbstractProfilingRequest {
    private boolean newWindow;
    private String name;
    private String host;
    private File[] classPath;
    private String key;
    private String password;
    private int port;

    /**
     * @param newWindow open a new window in ZendeNo
     * @param name session name
     * @param host host of the agent or <code>null</code> for this machine
     * @param classPath class path of the profiled program
     * @param key key of the session
     * @param password agent password or <code>null</code>
     * @param port port the agent listens on
     */
    public RemoteProfilingRequest(boolean newWindow, String name, String host, File[] classPath, String key,
                                  String password, int port) {
        this.newWindow = newWindow;
        this.name = name;
        this.host = host;
        this.classPath = classPath;
        this.key = key;
        this.password = password;
        this.port = port;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    public String getName() {
        return name;
    }

    public File[] getClassPath() {
        return classPath;
    }

    public int getPort() {
        return port;
    }
}
