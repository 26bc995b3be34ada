// Stand-in for JDeveloper's RunProcess: a run of what a context points at.
package oracle.ide.runner;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.Project;

public abstract class RunProcess {
    protected Context context;

    protected RunProcess(Context context) {
        this.context = context;
    }

    public static Node getContextNodeForRun(Context context) {
        return context == null ? null : context.getNode();
    }

    public static Project getProject(Context context) {
        return context == null ? null : context.getProject();
    }

    public abstract void start();
}
