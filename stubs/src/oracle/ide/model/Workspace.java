// Stand-in for JDeveloper's Workspace: the open projects.
package oracle.ide.model;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class Workspace extends Node {
    private final List projects;

    public Workspace(List projects) {
        super(null, null);
        this.projects = projects;
    }

    /**
     * This stub gives a fixed label, where JDeveloper takes a workspace's label from its file.
     */
    public String getShortLabel() {
        return "Workspace";
    }

    public List getProjects() {
        return projects;
    }

    /**
     * @return the source node of that URL, or null
     */
    public Node findNode(URL url) {
        for (Iterator it = projects.iterator(); it.hasNext();) {
            for (Iterator nodes = ((Project) it.next()).getSources().iterator(); nodes.hasNext();) {
                Node node = (Node) nodes.next();
                if (node.getURL().equals(url)) {
                    return node;
                }
            }
        }
        return null;
    }
}
