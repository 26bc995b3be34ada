// Stand-in for JDeveloper's main window: menus (Build, Run, Tools), toolbar, navigator and editor tabs.
package oracle.ide;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

import oracle.ide.compiler.Compiler;
import oracle.ide.config.IdeSettings;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.runner.Runner;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public class IdeMainWindow extends JFrame {
    final Menubar menubar = new Menubar();
    final Toolbar toolbar = new Toolbar();
    private final List activeViewListeners = new ArrayList();
    private View lastActiveView;

    IdeMainWindow() {
        super("JDeveloper (stand-in)");
        ActionListener make = e -> Compiler.getCompiler().make(new Context(lastActiveView.getContext()));
        ActionListener preferences = e -> IdeSettings.showPreferences(this);
        menubar.add(menu("Build", "Make", make));
        menubar.add(Runner.getRunner().getRunMenu());
        menubar.add(menu("Tools", "Preferences\u2026", preferences));
        setJMenuBar(menubar);
        toolbar.add(button("Make", make));
        toolbar.add(button("Preferences", preferences));
        getContentPane().add(toolbar, BorderLayout.NORTH);
        NavigatorManager navigator = NavigatorManager.getWorkspaceNavigatorManager();
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigator.getGUI(),
                EditorManager.getEditorManager().getGUI()), BorderLayout.CENTER);
        lastActiveView = navigator.getView();
        setSize(1000, 650);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Ide.fireIdeEvent(2);
            }
        });
    }

    private static JMenu menu(String label, String itemLabel, ActionListener listener) {
        JMenu menu = new JMenu(label);
        JMenuItem item = new JMenuItem(itemLabel);
        item.addActionListener(listener);
        menu.add(item);
        return menu;
    }

    private static JButton button(String label, ActionListener listener) {
        JButton button = new JButton(label);
        button.addActionListener(listener);
        return button;
    }

    public void addActiveViewListener(ActiveViewListener listener) {
        activeViewListeners.add(listener);
    }

    public void removeActiveViewListener(ActiveViewListener listener) {
        activeViewListeners.remove(listener);
    }

    public View getLastActiveView() {
        return lastActiveView;
    }

    /**
     * Called by a view that gains the focus.
     */
    public void setLastActiveView(View view) {
        if (view == lastActiveView) {
            return;
        }
        lastActiveView = view;
        ActiveViewEvent event = new ActiveViewEvent(view);
        for (Iterator it = new ArrayList(activeViewListeners).iterator(); it.hasNext();) {
            ((ActiveViewListener) it.next()).activeViewChanged(event);
        }
    }
}
