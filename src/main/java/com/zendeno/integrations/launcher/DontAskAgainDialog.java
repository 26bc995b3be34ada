package com.zendeno.integrations.launcher;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JOptionPane with an additional "Don't show this dialog again" checkbox.
 */
public class DontAskAgainDialog extends JOptionPane {
    /**
     * Holds the checkbox of the most recently created dialog. Each showOptions call replaces it,
     * so isDontAskAgainChecked reports only on the last dialog shown.
     */
    private static JCheckBox checkBox;

    /**
     * Use this method instead of the showMessageDialog method in {@link JOptionPane}.
     */
    public static void showMessage(Component parentComponent, Object message, String title, int messageType, Icon icon) {
        showOptions(parentComponent, message, title, DEFAULT_OPTION, messageType, icon, null, null);
    }

    /**
     * Use this method instead of the showOptionDialog method in {@link JOptionPane}.
     *
     * @param parentComponent set either a component in the wanted window hierarchy or the window itself as the parent
     *                        for the dialog.
     */
    public static int showOptions(Component parentComponent, Object message, String title, int optionType,
                                  int messageType, Icon icon, Object[] options, Object initialValue) {
        // The checkbox is the second element of the message array, so it appears below the
        // caller's message.
        Object[] messageArray = new Object[] { message, createCheckBox() };
        JOptionPane optionPane = new JOptionPane(messageArray, messageType, optionType, icon, options, initialValue);
        optionPane.setInitialValue(initialValue);

        // A plain component is replaced by its enclosing window, if it has one, so that window
        // owns the dialog.
        if (parentComponent != null && !(parentComponent instanceof Window)) {
            // Use the enclosing window as the dialog parent
            Window windowAncestor =
                    (Window) SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
            if (windowAncestor != null) {
                parentComponent = windowAncestor;
            }
        }
        JDialog dialog = optionPane.createDialog(parentComponent, title);
        dialog.setBackground(UIManager.getColor("control"));

        if (ZendeNoUtils.isMac()) {
            // Add space at the bottom
            ((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
        }

        dialog.pack();
        // Runs before setVisible because setVisible blocks until the modal dialog closes.
        optionPane.selectInitialValue();
        dialog.setVisible(true);

        Object selectedValue = optionPane.getValue();
        // A null value means the dialog was closed without choosing an option.
        if (selectedValue == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        // Without custom options, the pane reports one of its own Integer result constants.
        if (options == null) {
            if (selectedValue instanceof Integer) {
                return (Integer) selectedValue;
            }
            return JOptionPane.CLOSED_OPTION;
        }
        // With custom options, the result is the index of the chosen option. Equal duplicates
        // resolve to the first index.
        for (int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
            if (options[counter].equals(selectedValue)) {
                return counter;
            }
        }
        return CLOSED_OPTION;
    }

    /**
     * Check whether the "Don't show this dialog again" checkbox was selected.
     */
    public static boolean isDontAskAgainChecked() {
        // Returns false before any dialog has been created.
        return checkBox != null && checkBox.isSelected();
    }

    private static JCheckBox createCheckBox() {
        checkBox = new JCheckBox("Don't show this dialog again");
        checkBox.setSelected(false);
        checkBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        return checkBox;
    }
}
