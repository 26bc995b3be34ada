package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Checks that the connection to ZendeNo is still open.
 */
public class PingRequest implements Serializable {
}
