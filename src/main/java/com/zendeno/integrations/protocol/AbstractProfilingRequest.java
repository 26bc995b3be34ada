package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Base class of the requests that start a profiling session in ZendeNo.
 */
public abstract class AbstractProfilingRequest implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
