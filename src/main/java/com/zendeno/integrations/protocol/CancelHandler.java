package com.zendeno.integrations.protocol;

/**
 * Told when a profiling session has been canceled in ZendeNo.
 */
public interface CancelHandler {
    void canceled(String profilingRequestId);
}
