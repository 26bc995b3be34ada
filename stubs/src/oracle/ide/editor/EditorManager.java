// Stand-in for JDeveloper's EditorManager: the editor tabs of the main window and their context menu.
package oracle.ide.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.model.Node;

public class EditorManager {
    private static EditorManager editorManager;

    private final ContextMenu contextMenu = new ContextMenu();
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map editors = new HashMap();

    public static synchronized EditorManager getEditorManager() {
        if (editorManager == null) {
            editorManager = new EditorManager();
        }
        return editorManager;
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    public JTabbedPane getGUI() {
        return tabs;
    }

    /**
     * Opens a code editor tab for the file, or brings its tab forward; null for no file.
     */
    public Editor openDefaultEditorInFrame(URL url) {
        if (url == null) {
            return null;
        }
        String key = url.toString();
        CodeEditor editor = (CodeEditor) editors.get(key);
        if (editor == null) {
            Node node = Ide.getActiveWorkspace().findNode(url);
            editor = new CodeEditor(node != null ? node : new Node(url, null));
            editors.put(key, editor);
            tabs.addTab(editor.getContext().getNode().getShortLabel(), editor.getGUI());
        }
        tabs.setSelectedComponent(editor.getGUI());
        Ide.getMainWindow().setLastActiveView(editor);
        return editor;
    }
}
