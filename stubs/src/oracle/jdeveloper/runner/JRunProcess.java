// Stand-in for JDeveloper's JRunProcess: builds and logs the command of a Java run; it launches nothing.
package oracle.jdeveloper.runner;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.runner.RunProcess;
import oracle.ide.runner.Runner;
import oracle.javatools.data.HashStructure;
import oracle.jdeveloper.java.JavaManager;
import oracle.jdeveloper.library.JDK;
import oracle.jdeveloper.model.PathsConfiguration;

public class JRunProcess extends RunProcess {
    protected boolean considerDefaultRunTarget;
    protected RunConfiguration runConfiguration;
    protected JStarter starter;
    private Project project;
    private URL targetURL;

    public JRunProcess(Context context) {
        super(context);
    }

    /**
     * A context without a node, or with a project as node, runs the project's default run target.
     */
    protected void determineTargetAndStarter(Class starterFactory) {
        Node node = getContextNodeForRun(context);
        if (node == null || node instanceof Project) {
            project = node == null ? Ide.getActiveProject() : (Project) node;
            considerDefaultRunTarget = true;
            runConfiguration = new RunConfiguration(HashStructure.newInstance());
            runConfiguration.setTargetURL(project.getRunTarget().getURL());
            targetURL = runConfiguration.getTargetURL();
        } else {
            project = node.getProject();
            targetURL = node.getURL();
        }
        String mainClass = JavaManager.getJavaManager(project).getFile(targetURL).getPrimaryClass().getQualifiedName();
        starter = new JStarter(this, new String[] { mainClass });
    }

    public void start() {
        Node node = getContextNodeForRun(context);
        if (!Runner.getRunner().couldNodeBeRunnable(node == null ? Ide.getActiveProject() : node, JStarterFactory.class)) {
            System.out.println(getProcessLabelPrefix() + "nothing to run: no class with main");
            return;
        }
        determineTargetAndStarter(JStarterFactory.class);
        List command = new ArrayList();
        command.add(new File(getJdkDefinition().getSDKBinDir().getPath(), "java").getPath());
        String vmName = getRunConfiguration().getVMName();
        if (vmName != null) {
            command.add("-" + vmName);
        }
        starter.addJavaVmOption(command);
        command.add("-classpath");
        URL[] classPath = PathsConfiguration.getInstance(project).getRunClassPath().getEntries();
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < classPath.length; i++) {
            path.append(i > 0 ? File.pathSeparator : "").append(new File(URI.create(classPath[i].toString())).getPath());
        }
        command.add(path.toString());
        command.addAll(Arrays.asList(starter.getMainClassAndArguments()));
        String label = getProcessLabelPrefix() + new File(targetURL.getPath()).getName();
        System.out.println(label + ": command: " + command);
        String[] environment = getStartEnvironmentParams();
        System.out.println(label + ": environment: "
                + (environment == null ? "inherited" : String.join("\n    ", environment)));
    }

    public String[] getStartEnvironmentParams() {
        return null;
    }

    public RunConfiguration getRunConfiguration() {
        return runConfiguration != null ? runConfiguration : new RunConfiguration(HashStructure.newInstance());
    }

    public JDK getJdkDefinition() {
        return new JDK();
    }

    public String getProcessLabelPrefix() {
        return "";
    }

    public Icon getIcon() {
        return null;
    }

    public HelpInfo getHelpInfo() {
        return null;
    }
}
