// Stand-in for JDeveloper's ContextMenu: a popup that its listeners fill before it shows.
package oracle.ide.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.Context;

public class ContextMenu {
    private final List listeners = new ArrayList();
    private JPopupMenu popup;
    private Context context;

    public Context getContext() {
        return context;
    }

    public JPopupMenu getGUI() {
        return popup;
    }

    /**
     * The weight is ignored in this stub, so items keep the order they are added in, unlike
     * JDeveloper, which orders items by weight.
     */
    public JMenuItem createMenuItem(IdeAction action, float weight) {
        return new JMenuItem(action);
    }

    /**
     * The section is ignored here, so items are not grouped, unlike JDeveloper, which groups items
     * by section.
     */
    public void add(JMenuItem item, float section) {
        popup.add(item);
    }

    public void addContextMenuListener(ContextMenuListener listener) {
        listeners.add(listener);
    }

    public void removeContextMenuListener(ContextMenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the listeners whether one of them takes the default action (a double click).
     */
    public boolean handleDefaultAction(Context context) {
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            if (((ContextMenuListener) it.next()).handleDefaultAction(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the listeners fill the menu for the context, and shows it.
     */
    public void show(Context context, Component invoker, int x, int y) {
        this.context = context;
        popup = new JPopupMenu();
        final List shown = new ArrayList(listeners);
        for (Iterator it = shown.iterator(); it.hasNext();) {
            ((ContextMenuListener) it.next()).menuWillShow(this);
        }
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                for (Iterator it = shown.iterator(); it.hasNext();) {
                    ((ContextMenuListener) it.next()).menuWillHide(ContextMenu.this);
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        if (popup.getComponentCount() == 0) {
            popup.add(new JMenuItem("(nothing to do here)")).setEnabled(false);
        }
        popup.show(invoker, x, y);
    }
}
