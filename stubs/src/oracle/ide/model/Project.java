// Stand-in for JDeveloper's Project: a folder with its sources under src/ and its classes under classes/.
package oracle.ide.model;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Project extends Node {
    private final File dir;
    private final List sources = new ArrayList();

    public Project(File dir) throws MalformedURLException {
        super(dir.toURI().toURL(), null);
        this.dir = dir;
        List paths = new ArrayList();
        collectSources(getSourceDir(), paths);
        Collections.sort(paths);
        for (Iterator it = paths.iterator(); it.hasNext();) {
            sources.add(new Node(new File((String) it.next()).toURI().toURL(), this));
        }
    }

    private static void collectSources(File dir, List paths) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collectSources(files[i], paths);
            } else if (files[i].getName().endsWith(".java")) {
                paths.add(files[i].getPath());
            }
        }
    }

    public Project getProject() {
        return this;
    }

    public File getSourceDir() {
        return new File(dir, "src");
    }

    public File getClassesDir() {
        return new File(dir, "classes");
    }

    /**
     * @return the source files, by path
     */
    public List getSources() {
        return sources;
    }

    /**
     * @return the default run target: the first source, by path, that declares main, or null
     */
    public Node getRunTarget() {
        for (Iterator it = sources.iterator(); it.hasNext();) {
            Node node = (Node) it.next();
            if (node.declaresMain()) {
                return node;
            }
        }
        return null;
    }
}
