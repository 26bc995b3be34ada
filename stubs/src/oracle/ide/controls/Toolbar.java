// Stand-in for JDeveloper's Toolbar: the main window's toolbar.
package oracle.ide.controls;

import java.awt.Component;

import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
    public Component newSeparator() {
        return new JToolBar.Separator();
    }
}
