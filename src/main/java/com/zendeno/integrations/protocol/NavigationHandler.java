package com.zendeno.integrations.protocol;

/**
 * Opens the source of a class or method when ZendeNo asks for it.
 */
public interface NavigationHandler {
    /**
     * @return <code>false</code> if the IDE could not locate the class
     */
    boolean navigateTo(NavigationRequest navigationRequest);
}
