/*
 * Runs the controller's refresh on the event dispatch thread after BuildWaitThread has seen the
 * build end.
 */
package com.zendeno.integrations.jdeveloper.actions;

class BuildRefreshTask implements Runnable {
    final BuildWaitThread waitThread;

    BuildRefreshTask(BuildWaitThread waitThread) {
        this.waitThread = waitThread;
    }

    public void run() {
        waitThread.controller.refreshActions();
    }
}
