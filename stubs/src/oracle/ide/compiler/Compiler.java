// Stand-in for JDeveloper's Compiler: Build > Make compiles the active project on a build thread.
package oracle.ide.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;

public class Compiler {
    private static final Compiler compiler = new Compiler();

    private final List listeners = new ArrayList();
    private volatile boolean busy;
    private volatile Thread buildThread;

    public static Compiler getCompiler() {
        return compiler;
    }

    public void addBuildSystemListener(BuildSystemListener listener) {
        listeners.add(listener);
    }

    public void removeBuildSystemListener(BuildSystemListener listener) {
        listeners.remove(listener);
    }

    public boolean isBusy(Object what) {
        return busy;
    }

    /**
     * Compiles the active project's sources into its classes folder.
     */
    public synchronized void make(final Context context) {
        if (busy) {
            return;
        }
        busy = true;
        final Project project = Ide.getActiveProject();
        buildThread = new Thread("Build") {
            public void run() {
                List buildListeners = new ArrayList(listeners);
                for (Iterator it = buildListeners.iterator(); it.hasNext();) {
                    ((BuildSystemListener) it.next()).buildWillStart(context);
                }
                List args = new ArrayList();
                args.add("-d");
                args.add(project.getClassesDir().getPath());
                for (Iterator it = project.getSources().iterator(); it.hasNext();) {
                    args.add(((Node) it.next()).getFile().getPath());
                }
                project.getClassesDir().mkdirs();
                JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
                int errors = javac.run(null, null, null, (String[]) args.toArray(new String[args.size()])) == 0 ? 0 : 1;
                System.out.println("Make " + project.getShortLabel() + ": " + (errors == 0 ? "done" : "failed"));
                busy = false;
                for (Iterator it = buildListeners.iterator(); it.hasNext();) {
                    ((BuildSystemListener) it.next()).buildFinished(errors, 0, args.size() - 2);
                }
            }
        };
        buildThread.start();
    }

    /**
     * Waits for the running build.
     */
    public void join(long millis) throws InterruptedException {
        Thread thread = buildThread;
        if (thread != null) {
            thread.join(millis);
        }
    }
}
