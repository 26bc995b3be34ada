// Stand-in for JDeveloper's Node: a file or folder of a project, with its observers.
package oracle.ide.model;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class Node implements Element {
    private static final Pattern MAIN = Pattern.compile("\\bstatic\\s+void\\s+main\\s*\\(");

    private final URL url;
    private final Project project;
    private final List observers = new ArrayList();

    /**
     * @param project the project that holds the node
     */
    public Node(URL url, Project project) {
        this.url = url;
        this.project = project;
    }

    public URL getURL() {
        return url;
    }

    public Project getProject() {
        return project;
    }

    public File getFile() {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        }
    }

    public String getShortLabel() {
        return getFile().getName();
    }

    public String toString() {
        return getShortLabel();
    }

    public String getText() {
        try {
            return new String(Files.readAllBytes(getFile().toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * @return whether this is a Java source that declares <code>static void main</code>
     */
    public boolean declaresMain() {
        return url != null && url.getPath().endsWith(".java") && MAIN.matcher(getText()).find();
    }

    public void attach(Observer observer) {
        observers.add(observer);
    }

    public void detach(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(UpdateMessage message) {
        for (Iterator it = new ArrayList(observers).iterator(); it.hasNext();) {
            ((Observer) it.next()).update(this, message);
        }
    }
}
