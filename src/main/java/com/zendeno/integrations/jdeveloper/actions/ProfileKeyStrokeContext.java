/*
 * Offers the file and project profile actions to the IDE's keyboard mapping under the context name
 * given by ProfileActions. The context-menu action is not included.
 */
package com.zendeno.integrations.jdeveloper.actions;

import java.util.HashSet;
import java.util.Set;

import oracle.ide.keyboard.XMLKeyStrokeContext;

class ProfileKeyStrokeContext extends XMLKeyStrokeContext {
    final ProfileActions controller;

    ProfileKeyStrokeContext(ProfileActions controller, String name) {
        super(name);
        this.controller = controller;
    }

    /**
     * Builds a new set on each call and reads the controller's current action fields.
     */
    public Set getAllActions(boolean isRecording) {
        HashSet actions = new HashSet();
        actions.add(controller.profileFileAction);
        actions.add(controller.profileProjectAction);
        return actions;
    }
}
