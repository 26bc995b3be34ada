/*
 * Waits on a background thread for the build system to finish, then queues an action refresh on
 * the event dispatch thread. This way canProfile, which rejects busy compilers, sees the build as
 * done.
 */
package com.zendeno.integrations.jdeveloper.actions;

import javax.swing.SwingUtilities;

import oracle.jdeveloper.compiler.UnifiedBuildSystem;

class BuildWaitThread extends Thread {
    final ProfileActions controller;

    BuildWaitThread(ProfileActions controller) {
        super();
        this.controller = controller;
    }

    public void run() {
        try {
            // Blocks here until the build system's join returns. An interrupt also falls through
            // to the refresh.
            UnifiedBuildSystem.getInstance().join(0);
        } catch (InterruptedException e) {
            // no exception to handle, simply continue
        }
        SwingUtilities.invokeLater(new BuildRefreshTask(this));
    }
}
