// Stand-in for JDeveloper's View: the navigator or an editor; becomes the last active view when focused.
package oracle.ide.view;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;

public abstract class View {
    private final List selectionListeners = new ArrayList();

    public abstract Context getContext();

    public void addViewSelectionListener(ViewSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeViewSelectionListener(ViewSelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public void fireViewSelectionChanged() {
        ViewSelectionEvent event = new ViewSelectionEvent(this);
        for (Iterator it = new ArrayList(selectionListeners).iterator(); it.hasNext();) {
            ((ViewSelectionListener) it.next()).viewSelectionChanged(event);
        }
    }

    /**
     * Makes the view active when the component gains the focus, and pops the menu on a right click.
     */
    public void watch(final JComponent component, final ContextMenu menu) {
        component.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                Ide.getMainWindow().setLastActiveView(View.this);
            }
        });
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Ide.getMainWindow().setLastActiveView(View.this);
                if (SwingUtilities.isRightMouseButton(e)) {
                    prepareContextMenu(e);
                    menu.show(getContext(), component, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Selects what a right click points at before the context menu shows.
     */
    protected void prepareContextMenu(MouseEvent e) {
    }
}
