// Stand-in for JDeveloper's NavigatorManager: the navigator list of projects and sources, and its context menu.
package oracle.ide.navigator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.view.View;

public class NavigatorManager {
    private static NavigatorManager navigatorManager;

    private final ContextMenu contextMenu = new ContextMenu();
    /**
     * In this stub the navigator is a flat list of each project followed by its sources, where
     * JDeveloper's navigator shows a tree.
     */
    private final DefaultListModel nodes = new DefaultListModel();
    private final JList list = new JList(nodes);
    private final JScrollPane scrollPane = new JScrollPane(list);
    private final View view = new View() {
        public Context getContext() {
            Node node = (Node) list.getSelectedValue();
            return new Context(this, Ide.getActiveWorkspace(),
                    node != null ? node.getProject() : Ide.getActiveProject(), node);
        }

        protected void prepareContextMenu(MouseEvent e) {
            int index = list.locationToIndex(e.getPoint());
            if (index >= 0) {
                list.setSelectedIndex(index);
            }
        }
    };

    private NavigatorManager() {
        for (Iterator it = Ide.getActiveWorkspace().getProjects().iterator(); it.hasNext();) {
            Project project = (Project) it.next();
            nodes.addElement(project);
            for (Iterator sources = project.getSources().iterator(); sources.hasNext();) {
                nodes.addElement(sources.next());
            }
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected,
                                                          boolean focused) {
                Node node = (Node) value;
                String label = node instanceof Project ? node.getShortLabel()
                        : "    " + node.getProject().getSourceDir().toURI().relativize(node.getFile().toURI());
                return super.getListCellRendererComponent(l, label, index, selected, focused);
            }
        });
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                Ide.setActiveProject(((Node) list.getSelectedValue()).getProject());
                view.fireViewSelectionChanged();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Node node = (Node) list.getSelectedValue();
                if (e.getClickCount() == 2 && node != null && !contextMenu.handleDefaultAction(view.getContext())
                        && !(node instanceof Project)) {
                    EditorManager.getEditorManager().openDefaultEditorInFrame(node.getURL());
                }
            }
        });
        view.watch(list, contextMenu);
    }

    public static synchronized NavigatorManager getWorkspaceNavigatorManager() {
        if (navigatorManager == null) {
            navigatorManager = new NavigatorManager();
        }
        return navigatorManager;
    }

    /**
     * This stub ignores the filter, so the listener is told of every navigator context menu;
     * JDeveloper uses the filter to limit when the listener is called.
     */
    public void addContextMenuListener(ContextMenuListener listener, Object filter) {
        contextMenu.addContextMenuListener(listener);
    }

    public void removeContextMenuListener(ContextMenuListener listener) {
        contextMenu.removeContextMenuListener(listener);
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    public View getView() {
        return view;
    }

    public JScrollPane getGUI() {
        return scrollPane;
    }

    public JList getList() {
        return list;
    }
}
