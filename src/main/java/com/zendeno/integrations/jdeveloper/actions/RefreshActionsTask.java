/*
 * Wraps refreshActions so that buildWillStart can queue it on the event dispatch thread.
 */
package com.zendeno.integrations.jdeveloper.actions;

class RefreshActionsTask implements Runnable {
    final ProfileActions controller;

    RefreshActionsTask(ProfileActions controller) {
        this.controller = controller;
    }

    public void run() {
        controller.refreshActions();
    }
}
