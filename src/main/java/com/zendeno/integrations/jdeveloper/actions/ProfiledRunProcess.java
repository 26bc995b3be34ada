/*
 * Run process that launches a project target under the profiler: it swaps the superclass's starter
 * for a ProfiledStarter, builds JVM options from the addin's profiling parameters plus the agent
 * jar, and prepends the profiler's native library directory to the child environment's library
 * path variable. prepareJvmOptions must succeed before the starter reads getJvmOptions and before
 * the environment is built, since the native directory choice inspects those options. The
 * navigation handler supplies the project, port and addin.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.jdeveloper.ZendeNoAddin;
import com.zendeno.integrations.launcher.ZendeNoUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.help.HelpInfo;
import oracle.ide.runner.RunProcess;
import oracle.javatools.data.HashStructure;
import oracle.jdeveloper.java.JavaManager;
import oracle.jdeveloper.library.JDK;
import oracle.jdeveloper.runner.JRunProcess;
import oracle.jdeveloper.runner.RunConfiguration;

public class ProfiledRunProcess extends JRunProcess {
    private static final HelpInfo HELP_INFO = new HelpInfo("f1_run_log_runnerprocess_html");

    private ProjectNavigationHandler handler;
    private String jvmOptions;

    public ProfiledRunProcess(Context context, ProjectNavigationHandler handler) {
        super(context);
        this.handler = handler;
    }

    public String getJvmOptions() {
        return jvmOptions;
    }

    public String getProcessLabelPrefix() {
        return "ZendeNo: ";
    }

    public Icon getIcon() {
        return ZendeNoAddin.ICON_PROFILE;
    }

    public HelpInfo getHelpInfo() {
        return HELP_INFO;
    }

    protected void determineTargetAndStarter(Class targetClass) {
        super.determineTargetAndStarter(targetClass);
        URL targetURL;
        // With the default run target in use and a configuration present, the configured target
        // URL wins; otherwise the node selected in the run context is used.
        if (considerDefaultRunTarget && runConfiguration != null) {
            targetURL = runConfiguration.getTargetURL();
        }
        else {
            targetURL = RunProcess.getContextNodeForRun(context).getURL();
        }

        // The primary class of the target's Java file names the class the profiled starter will
        // launch.
        String qualifiedName = JavaManager.getJavaManager(handler.getProject()).getFile(targetURL).getPrimaryClass().getQualifiedName();

        // replace starter with our custom one
        starter = new ProfiledStarter(this, qualifiedName);
    }

    public String[] getStartEnvironmentParams() {
        return buildEnvironment(super.getStartEnvironmentParams());
    }

    public RunConfiguration getRunConfiguration() {
        RunConfiguration config = super.getRunConfiguration();

        // The VM name is set on a fresh wrapper built from a new HashStructure and filled by
        // copyTo, not on the configuration the superclass returned.
        RunConfiguration wrapper = new RunConfiguration(HashStructure.newInstance());
        config.copyTo(wrapper);

        // run the copied configuration on the client VM
        wrapper.setVMName("client");

        return wrapper;
    }

    public boolean prepareJvmOptions() {
        JDK jdk = getJdkDefinition();
        if (jdk == null) {
            reportError("No JDK defined");
            return false;
        }

        // The JDK home is the parent of its bin directory, e.g. /opt/jdk/bin gives /opt/jdk.
        File jdkHome = new File(jdk.getSDKBinDir().getPath()).getParentFile();
        if (!jdkHome.exists()) {
            reportError(jdkHome.getPath() + " does not exist.");
            return false;
        }

        String options = handler.getAddin().queryProfilingParameters(jdkHome.getPath());
        // A null answer from the addin returns false without showing an error.
        if (options == null) {
            return false;
        }
        // Only the first ${PARAM} placeholder is replaced; e.g. with port 8849, "-x=${PARAM}"
        // becomes "-x=port=8849".
        jvmOptions = options.replaceFirst("\\$\\{PARAM\\}", "port=" + handler.getPort());

        // The agent jar is appended to the boot class path as one quoted option after the
        // profiling parameters.
        jvmOptions += " \"-Xbootclasspath/a:" + agentJarPath() + "\"";

        return true;
    }

    private void reportError(String message) {
        handler.getAddin().showError(message, null);
    }

    private String agentJarPath() {
        return profilerHomeDir() + File.separator + "agent.jar";
    }

    private String nativeLibraryPath() {
        // The platform directory depends on whether jvmOptions carry a 64-bit flag, so this must
        // run after prepareJvmOptions.
        return profilerHomeDir() + File.separator
                + ZendeNoUtils.getPlatformDirName(ZendeNoUtils.has64BitFlag(jvmOptions));
    }

    private String profilerHomeDir() {
        return ZendeNoUtils.getInstallDir(handler.getAddin().getConnector().getZendenoExecutable());
    }

    private String[] buildEnvironment(String[] originalEnvironment) {
        ArrayList list = new ArrayList();
        // Without an inherited environment array, one is built from the helper's variable map as
        // key=value strings.
        if (originalEnvironment == null) {
            for (Iterator iter = ZendeNoUtils.getEnvironment().entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                list.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        else {
            list.addAll(Arrays.asList(originalEnvironment));
        }

        // insert the new library path
        String libraryPath = extractLibraryPath(list);
        // The profiler directory goes first, joined by the platform path separator; e.g. an
        // existing value /usr/lib becomes "<native dir>:/usr/lib" on Unix, and with no existing
        // entry only the native directory is set.
        String pathList = nativeLibraryPath() + (libraryPath != null ? File.pathSeparator + libraryPath : "");
        String pathVariable = ZendeNoUtils.getLibraryPathVariable();
        list.add(pathVariable + "=" + pathList);

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Removes and returns the value of the first entry for the library path variable so it can be
     * re-added with the profiler directory in front; later duplicates stay in the list, and null
     * means no entry matched.
     */
    private String extractLibraryPath(ArrayList list) {
        String prefix = ZendeNoUtils.getLibraryPathVariable() + "=";
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            String item = (String) iter.next();
            if (item.startsWith(prefix)) {
                iter.remove();
                return item.substring(prefix.length());
            }
        }
        return null;
    }
}
