// Stand-in for JDeveloper's Ide: the IDE's global state, and its start: opens the projects, loads the add-ins.
package oracle.ide;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import oracle.ide.controller.Menubar;
import oracle.ide.controls.Toolbar;
import oracle.ide.keyboard.KeyStrokeContextRegistry;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;

public class Ide {
    private static final Map commandIds = new HashMap();
    private static final List ideListeners = new ArrayList();
    private static final Node system = new Node(null, null);
    private static final KeyStrokeContextRegistry keyStrokeContextRegistry = new KeyStrokeContextRegistry();
    private static Workspace workspace;
    private static Project activeProject;
    private static IdeMainWindow mainWindow;

    /**
     * Opens each folder as a project of one workspace (the first is active) and loads the add-ins.
     */
    public static void main(final String[] args) throws Exception {
        List projects = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            projects.add(new Project(new File(args[i]).getAbsoluteFile()));
        }
        workspace = new Workspace(projects);
        activeProject = projects.isEmpty() ? null : (Project) projects.get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mainWindow = new IdeMainWindow();
                loadAddins();
                fireIdeEvent(0);
                mainWindow.setVisible(true);
                fireIdeEvent(1);
            }
        });
    }

    private static void loadAddins() {
        try {
            Enumeration manifests = Ide.class.getClassLoader().getResources("META-INF/extension.xml");
            while (manifests.hasMoreElements()) {
                InputStream in = ((URL) manifests.nextElement()).openStream();
                NodeList addins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("addin");
                in.close();
                for (int i = 0; i < addins.getLength(); i++) {
                    String className = addins.item(i).getTextContent().trim();
                    ((Addin) Class.forName(className).newInstance()).initialize();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not load the add-ins", e);
        }
    }

    static void fireIdeEvent(int kind) {
        IdeEvent event = new IdeEvent();
        for (Iterator it = new ArrayList(ideListeners).iterator(); it.hasNext();) {
            IdeListener listener = (IdeListener) it.next();
            if (kind == 0) {
                listener.addinsLoaded(event);
            } else if (kind == 1) {
                listener.mainWindowOpened(event);
            } else {
                listener.mainWindowClosing(event);
            }
        }
    }

    public static IdeMainWindow getMainWindow() {
        return mainWindow;
    }

    public static Project getActiveProject() {
        return activeProject;
    }

    /**
     * Makes another project active and tells the system node's observers.
     */
    public static void setActiveProject(Project project) {
        if (project != activeProject) {
            activeProject = project;
            system.notifyObservers(new UpdateMessage(IdeConstants.ACTIVE_PROJECT_CHANGED));
        }
    }

    public static Workspace getActiveWorkspace() {
        return workspace;
    }

    public static synchronized int findOrCreateCmdID(String name) {
        Integer id = (Integer) commandIds.get(name);
        if (id == null) {
            id = Integer.valueOf(commandIds.size() + 1);
            commandIds.put(name, id);
        }
        return id.intValue();
    }

    public static KeyStrokeContextRegistry getKeyStrokeContextRegistry() {
        return keyStrokeContextRegistry;
    }

    public static void addIdeListener(IdeListener listener) {
        ideListeners.add(listener);
    }

    public static void removeIdeListener(IdeListener listener) {
        ideListeners.remove(listener);
    }

    public static Node getSystem() {
        return system;
    }

    public static Menubar getMenubar() {
        return mainWindow.menubar;
    }

    public static Toolbar getToolbar() {
        return mainWindow.toolbar;
    }

    public static float getVersion() {
        return 12.2f;
    }
}
