// Stand-in for JDeveloper's ToolButton: a toolbar button for an action.
package oracle.ide.controls;

import javax.swing.JButton;

import oracle.ide.controller.IdeAction;

public class ToolButton extends JButton {
    public ToolButton(IdeAction action) {
        super(action);
    }
}
