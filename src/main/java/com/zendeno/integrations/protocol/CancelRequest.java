package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Sent by ZendeNo when a profiling session has been canceled.
 */
public class CancelRequest implements Serializable {
    private String profilingRequestId;

    public CancelRequest(String profilingRequestId) {
        this.profilingRequestId = profilingRequestId;
    }

    public String getProfilingRequestId() {
        return profilingRequestId;
    }
}
