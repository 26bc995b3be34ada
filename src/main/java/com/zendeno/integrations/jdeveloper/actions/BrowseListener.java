/*
 * Browse button handler for the settings panel: offers the field's current executable path and the
 * panel's window to a chooser helper, then writes the chosen file's path back into that field.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.launcher.ZendeNoUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class BrowseListener implements ActionListener {
    final SettingsPanel panel;

    BrowseListener(SettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        File file = ZendeNoUtils.chooseExecutable(panel.executableField.getText(), panel.getParentWindow());
        // A null result leaves the field's text unchanged.
        if (file != null) {
            panel.executableField.setText(file.getPath());
        }
    }
}
