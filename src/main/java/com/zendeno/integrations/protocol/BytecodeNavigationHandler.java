package com.zendeno.integrations.protocol;

/**
 * Opens the bytecode of a class or method when ZendeNo asks for it.
 */
public interface BytecodeNavigationHandler {
    /**
     * @return <code>false</code> if the IDE could not locate the class
     */
    boolean navigateToBytecode(NavigationRequest navigationRequest);
}
