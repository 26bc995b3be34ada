package com.zendeno.integrations.protocol;

/**
 * Displays errors that occur while launching or talking to ZendeNo.
 */
public interface ZendeNoErrorHandler {
    /**
     * The message is the text to show; e carries the cause.
     */
    void showError(String message, Exception e);
}
