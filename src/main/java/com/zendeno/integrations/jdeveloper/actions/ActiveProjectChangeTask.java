/*
 * Filters IDE observer updates so that the profile actions are refreshed only when the IDE system
 * object reports an active project change. ProfileActions.update builds one task per message and
 * runs it on the event dispatch thread.
 */
package com.zendeno.integrations.jdeveloper.actions;

import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.model.UpdateMessage;

class ActiveProjectChangeTask implements Runnable {
    final UpdateMessage message;
    final Object observed;
    final ProfileActions controller;

    ActiveProjectChangeTask(ProfileActions controller, UpdateMessage updateMessage, Object observed) {
        this.controller = controller;
        message = updateMessage;
        this.observed = observed;
    }

    public void run() {
        int msgId = message.getMessageID();
        // Any other observed object or message ID is ignored.
        if (observed == Ide.getSystem() && msgId == IdeConstants.ACTIVE_PROJECT_CHANGED) {
            controller.refreshActions();
        }
    }
}
