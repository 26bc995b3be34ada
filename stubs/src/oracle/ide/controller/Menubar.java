// Stand-in for JDeveloper's Menubar: the main window's menu bar.
package oracle.ide.controller;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Menubar extends JMenuBar {
    public JMenuItem createMenuItem(IdeAction action, float weight) {
        return new JMenuItem(action);
    }

    /**
     * The weight is ignored in this stub, so items stay in the order added, unlike JDeveloper,
     * which places each item by its weight.
     */
    public void add(JMenuItem item, JMenu menu, float weight) {
        menu.add(item);
    }
}
