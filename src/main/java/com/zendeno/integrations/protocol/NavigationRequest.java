package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Sent by ZendeNo to show the source or bytecode of a class or method.
 */
public class NavigationRequest implements Serializable {
    private String profilingRequestId;
    private String packageName;
    private String className;
    private String methodName;
    private String[] parameterTypes;
    private boolean bytecode;

    /**
     * @param methodName method name, <code>&lt;init&gt;</code> for a constructor or <code>null</code> for a class
     */
    public NavigationRequest(String profilingRequestId, String packageName, String className, String methodName,
                             String[] parameterTypes, boolean bytecode) {
        this.profilingRequestId = profilingRequestId;
        this.packageName = packageName;
        this.className = className;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.bytecode = bytecode;
    }

    public String getProfilingRequestId() {
        return profilingRequestId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }

    public boolean isBytecode() {
        return bytecode;
    }
}
