// Stand-in for JDeveloper's DefaultTraversablePanel: a settings page, told when it is entered and left.
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
    public void onEntry(TraversableContext context) {
    }

    public void onExit(TraversableContext context) {
    }
}
