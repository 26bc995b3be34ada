package com.zendeno.integrations.jdeveloper.actions;

import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.model.UpdateMessage;

class ActiveProjectChangeTask implements Runnable {
    final UpdateMessage message;
    final Object o;
    final ProfileActions controller;

    ActiveProjectChangeTask(ProfileActions controller, UpdateMessage updateMessage, Object o) {
        this.controller = controller;
        message = updateMessage;
        this.o = o;
    }

    public void run() {
        int msgId = message.getMessageID();
        if (o == Ide.getSystem() && msgId == IdeConstants.ACTIVE_PROJECT_CHANGED) {
            controller.refreshActions();
        }
    }
}
