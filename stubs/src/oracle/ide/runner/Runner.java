// Stand-in for JDeveloper's Runner: the Run menu, and which nodes can be run.
package oracle.ide.runner;

import javax.swing.JMenu;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.Project;

public class Runner {
    private static final Runner runner = new Runner();

    private JMenu runMenu;

    public static Runner getRunner() {
        return runner;
    }

    public synchronized JMenu getRunMenu() {
        if (runMenu == null) {
            runMenu = new JMenu("Run");
        }
        return runMenu;
    }

    /**
     * A project with a run target, or a Java source that declares main.
     */
    public boolean couldNodeBeRunnable(Node node, Class starterFactory) {
        if (node instanceof Project) {
            return ((Project) node).getRunTarget() != null;
        }
        return node != null && node.declaresMain();
    }

    public boolean enableRunDebugActions(Context context, Class starterFactory) {
        return couldNodeBeRunnable(RunProcess.getContextNodeForRun(context), starterFactory);
    }
}
