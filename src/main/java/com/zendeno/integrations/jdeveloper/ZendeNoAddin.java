/*
 * Connects JDeveloper to the ZendeNo profiler. The IDE calls initialize, which syncs the settings
 * from the launcher's stored values and registers the profile actions. When an action fires,
 * startProfiling picks a project, checks the configured executable and builds a
 * ProfiledRunProcess. It sends a RemoteProfilingRequest through the Connector and starts the run
 * only once that request has been sent. Each run's ProjectNavigationHandler is kept in
 * pendingRequests under its session id, so later navigation requests from the profiler can be
 * routed back to the right project. JVM arguments are cached per command line in the shared
 * settings.
 */
package com.zendeno.integrations.jdeveloper;

import com.zendeno.integrations.jdeveloper.actions.ProfileActions;
import com.zendeno.integrations.jdeveloper.actions.ProfiledRunProcess;
import com.zendeno.integrations.jdeveloper.actions.ProjectNavigationHandler;
import com.zendeno.integrations.launcher.DontAskAgainDialog;
import com.zendeno.integrations.launcher.ZendeNoUtils;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ZendeNoErrorHandler;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.runner.RunProcess;
import oracle.jdeveloper.model.PathsConfiguration;

public class ZendeNoAddin implements ZendeNoErrorHandler, NavigationHandler, Addin {
    /**
     * Loaded from the classpath next to this class, and reused by the toolbar button, the Run menu
     * action and the context menu item.
     */
    public static final Icon ICON_PROFILE = new ImageIcon(ZendeNoAddin.class.getResource("zendeno.png"));

    private static final String[] okButtons = new String[] {"Ok"};
    private static final String[] promptButtons = new String[] {"Yes", "No", "Cancel" };

    private ProfileActions profileActions;
    private Connector connector;
    /**
     * Maps a ProjectNavigationHandler's session id to that handler. Entries are added in
     * startProfiling and read in navigateTo.
     */
    private Map pendingRequests = new HashMap();

    public ZendeNoAddin() {
        // The connector gets this object both as its error handler and as its navigation handler,
        // so its failures surface through showError and incoming navigation goes through
        // navigateTo.
        connector = new Connector(this, this);
        profileActions = new ProfileActions(this);
        ZendeNoSettings.registerSettingsPanel();
    }

    public Connector getConnector() {
        return connector;
    }

    public void showError(String errorTitle, Exception e) {
        JOptionPane.showOptionDialog(Ide.getMainWindow(), errorTitle + (e == null? "" : ":\n" + e.getMessage()),
                "Error starting ZendeNo", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, okButtons, okButtons[0]);
    }

    /**
     * Looks up the handler by the request's profiling request id. It returns false for an unknown
     * id, and otherwise returns whatever the handler reports.
     */
    public boolean navigateTo(NavigationRequest navigationRequest) {
        ProjectNavigationHandler nh = (ProjectNavigationHandler) pendingRequests.get(navigationRequest.getProfilingRequestId());
        return nh != null && nh.navigateTo(navigationRequest);
    }

    /**
     * Returns cached JVM arguments for a command line, asking the connector only on a miss. A null
     * answer is not cached, so it is queried again next time.
     */
    public String queryProfilingParameters(String commandLine) {
        ZendeNoSettings settings = ZendeNoSettings.getInstance();
        Map cache = settings.getJvmCache();
        String cacheTimestamp = settings.getCacheTimestamp();
        // The cache is keyed to the executable's modification time. The stored timestamp starts as
        // "", so the first call always clears the cache; a later rebuild of the executable changes
        // the value and clears it again. A missing file gives lastModified 0, which becomes "0".
        String currentTimestamp = String.valueOf(new File(connector.getZendenoExecutable()).lastModified());
        if (!currentTimestamp.equals(cacheTimestamp)) {
            cache.clear();
            settings.setCacheTimestamp(currentTimestamp);
            settings.save();
        }
        String jvmArgs = (String) cache.get(commandLine);
        if (jvmArgs == null) {
            jvmArgs = connector.queryProfilingParameters(commandLine);
            if (jvmArgs != null) {
                cache.put(commandLine, jvmArgs);
                settings.save();
            }
        }
        return jvmArgs;
    }

    /**
     * Copies the executable path from the launcher's stored settings, but only when both values
     * exist and the timestamp differs from the one already saved. Because the default timestamp is
     * "", the first run with stored values always copies them.
     */
    public void initialize() {
        String timestamp = ZendeNoUtils.getSetting(ZendeNoUtils.TIMESTAMP_KEY);
        String executable = ZendeNoUtils.getSetting(ZendeNoUtils.EXECUTABLE_KEY);
        if (timestamp != null && executable != null) {
            ZendeNoSettings settings = ZendeNoSettings.getInstance();
            if (!settings.getTimestamp().equals(timestamp)) {
                settings.setTimestamp(timestamp);
                settings.setExecutable(executable);
                settings.save();
            }
        }
        profileActions.registerActions();
    }

    /**
     * A null ctx means the project-level command and profiles the active project. Otherwise the
     * context's run node must exist, and its project is used.
     */
    public void startProfiling(Context ctx) {
        Project project;
        if (ctx != null) {
            Node contextNode = RunProcess.getContextNodeForRun(ctx);
            if (contextNode == null) {
                showError("The selected node is not runnable.", null);
                return;
            }
            project = RunProcess.getProject(ctx);
        } else {
            project = Ide.getActiveProject();
        }
        String projectShortLabel = project.getShortLabel();
        int port = Connector.findUnusedPort();
        ProjectNavigationHandler nh = new ProjectNavigationHandler(this, project, port);
        // The handler is registered under its session id before the request is sent, so navigation
        // requests that carry that id can be found in navigateTo.
        pendingRequests.put(nh.getSessionId(), nh);
        String executable = ZendeNoSettings.getInstance().getExecutable();
        // An empty or missing executable path stops the run here, before any launcher is created
        // or any request is sent.
        if (executable == null || executable.length() == 0) {
            showError("The ZendeNo executable has not been set.\nPlease define it in the ZendeNo settings.", null);
            return;
        } else if (!new File(executable).exists()) {
            showError("The specified ZendeNo executable does not exist.\nPlease change it in the ZendeNo settings.", null);
            return;
        }
        connector.setZendenoExecutable(executable);
        ProfiledRunProcess runtime = createLauncher(ctx, nh);
        boolean prepareOk = runtime.prepareJvmOptions();
        // Short-circuit order matters. The request is sent only if the JVM options were prepared,
        // and the process starts only after the request was sent, that is, when the user did not
        // cancel the window prompt.
        if (prepareOk && sendRemoteProfilingRequest(port, projectShortLabel, nh)) {
            runtime.start();
        }
    }

    /**
     * Returns false when the user cancels the window prompt. Otherwise it converts the project's
     * run classpath to files and sends one request, tagged with the handler's session id.
     */
    private boolean sendRemoteProfilingRequest(int port, String projectShortLabel, ProjectNavigationHandler nh) {
        int openWindowPolicy = askOpenWindowPolicy();
        if (openWindowPolicy < 0) {
            return false;
        }
        boolean newSession = openWindowPolicy == ZendeNoSettings.OPEN_WINDOW_ALWAYS;

        URL[] rp = PathsConfiguration.getInstance(nh.getProject()).getRunClassPath().getEntries();
        if (rp == null) {
            rp = new URL[0];
        }
        File[] paths = new File[rp.length];
        for (int i = 0; i < paths.length; i++) {
            String p = rp[i].getFile();
            // Turns a URL's file part into a local path. Example: jar:file:/a/b.jar!/ gives
            // "file:/a/b.jar!/", which is cut at '!' to "file:/a/b.jar", then stripped to
            // "/a/b.jar", then read as the URI file:/a/b.jar. A directory URL file:/a/classes/
            // gives "/a/classes/" directly.
            if (p.indexOf('!') > -1) {
                p = p.substring(0, p.indexOf('!'));
            }
            if (p.startsWith("file:/")) {
                p = p.substring(5);
            }
            try {
                paths[i] = new File(new URI("file:" + p));
            } catch (URISyntaxException e) {
                paths[i] = new File(p); // not URL encoded
            }
        }
        RemoteProfilingRequest profilingRequest = new RemoteProfilingRequest(newSession,
                projectShortLabel, null, paths, "jdev_" + projectShortLabel, null, port);
        profilingRequest.setId(nh.getSessionId());
        connector.sendProfilingRequest(profilingRequest);
        return true;
    }

    /**
     * Returns the stored policy, or asks the user when it is OPEN_WINDOW_ASK. Yes maps to
     * OPEN_WINDOW_ALWAYS and No maps to OPEN_WINDOW_REUSE. A closed dialog or Cancel returns -1.
     * The answer is stored only if "don't ask again" was checked.
     */
    private int askOpenWindowPolicy() {
        ZendeNoSettings settings = ZendeNoSettings.getInstance();
        int openWindowPolicy = settings.getOpenWindowPolicy();
        if (openWindowPolicy == ZendeNoSettings.OPEN_WINDOW_ASK) {
            int result = DontAskAgainDialog.showOptions(Ide.getMainWindow(), "Do you want to open a new window in ZendeNo?",
                    "ZendeNo", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, promptButtons, promptButtons[0]);
            if (result == -1 || result == JOptionPane.CANCEL_OPTION) {
                return -1;
            }
            boolean newWindow = result == JOptionPane.YES_OPTION;
            openWindowPolicy = newWindow? ZendeNoSettings.OPEN_WINDOW_ALWAYS : ZendeNoSettings.OPEN_WINDOW_REUSE;
            if (DontAskAgainDialog.isDontAskAgainChecked()) {
                settings.setOpenWindowPolicy(openWindowPolicy);
            }
        }
        return openWindowPolicy;
    }

    private ProfiledRunProcess createLauncher(Context ctx, ProjectNavigationHandler nh) {
        // A context whose run node is the active project itself is turned into null, the same
        // input the project-level command gives.
        if (isActiveProjectContext(ctx)) {
            ctx = null;
        }
        if (ctx != null) {
            fillContextProject(ctx);
        }
        return new ProfiledRunProcess(ctx, nh);
    }

    private boolean isActiveProjectContext(Context oCtx) {
        Project activeProject = Ide.getActiveProject();
        return activeProject != null && oCtx != null &&
               RunProcess.getContextNodeForRun(oCtx) == activeProject;
    }

    /**
     * Fills in the active workspace and project when the context lacks either of them. Both values
     * are replaced together, so the pair always stays consistent.
     */
    private void fillContextProject(Context ctx) {
        Project activeProject = Ide.getActiveProject();
        Workspace ctxWs = ctx.getWorkspace();
        Project ctxProject = ctx.getProject();
        if (ctxWs == null || ctxProject == null) {
            ctxWs = Ide.getActiveWorkspace();
            ctxProject = activeProject;
        }
        ctx.setWorkspace(ctxWs);
        ctx.setProject(ctxProject);
    }
}
