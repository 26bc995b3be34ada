// Stand-in for JDeveloper's JStarter: the main class and the VM options of a Java run.
package oracle.jdeveloper.runner;

import java.util.List;

public class JStarter {
    private final JRunProcess process;
    private final String[] mainClassAndArguments;

    public JStarter(JRunProcess process, String[] mainClassAndArguments) {
        this.process = process;
        this.mainClassAndArguments = mainClassAndArguments;
    }

    protected boolean addJavaVmOption(List options) {
        return true;
    }

    String[] getMainClassAndArguments() {
        return mainClassAndArguments;
    }
}
