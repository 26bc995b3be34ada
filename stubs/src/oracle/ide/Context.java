// Stand-in for JDeveloper's Context: what a view or menu acts on (workspace, project, view, selected node).
package oracle.ide;

import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.view.View;

public class Context {
    private Workspace workspace;
    private Project project;
    private View view;
    private Node node;

    public Context() {
    }

    public Context(Context context) {
        this(context.view, context.workspace, context.project, context.node);
    }

    public Context(View view, Workspace workspace, Project project, Node node) {
        this.view = view;
        this.workspace = workspace;
        this.project = project;
        this.node = node;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public View getView() {
        return view;
    }

    public Element getElement() {
        return node;
    }

    public Node getNode() {
        return node;
    }
}
