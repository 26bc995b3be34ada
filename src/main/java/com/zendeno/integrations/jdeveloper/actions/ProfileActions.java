/*
 * Adds the ZendeNo profiling commands to JDeveloper and keeps their enabled state and labels
 * current. registerActions creates three command actions and a key-stroke context. The Run menu
 * items are added the first time that menu is opened, and the toolbar button and listeners are
 * wired once the main window opens. View changes, selection changes, build start and end, and
 * active-project changes all end in refreshActions, which recomputes state through update.
 * handleEvent sends every command to the addin's startProfiling: the project command with a null
 * context, the others with the current one.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.jdeveloper.ZendeNoAddin;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.compiler.BuildSystemListener;
import oracle.ide.compiler.Compiler;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.runner.RunProcess;
import oracle.ide.runner.RunnableItem;
import oracle.ide.runner.Runner;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.jdeveloper.JDeveloperMenuConstants;
import oracle.jdeveloper.runner.JStarterFactory;
import oracle.jdeveloper.uieditor.UIEditor;

public class ProfileActions implements MenuListener, IdeListener, BuildSystemListener, ContextMenuListener,
                                       Controller, Observer, ActiveViewListener, ViewSelectionListener {
    /**
     * Command IDs are looked up or created by name, so the same strings always map to the same IDs
     * within the IDE.
     */
    private static final int profileProjectCmdId = Ide.findOrCreateCmdID("ZendeNo.PROFILE_PROJECT");
    private static final int profileFileCmdId = Ide.findOrCreateCmdID("ZendeNo.PROFILE_FILE");
    private static final int profileContextCmdId = Ide.findOrCreateCmdID("ZendeNo.PROFILE_CONTEXT_MENU");

    private static final String profileProjectLabel = "Profile Project with ZendeNo";
    private static final String profileFileLabel = "Profile File with ZendeNo";
    private static final String profileLabel = "Profile with ZendeNo";

    /**
     * One weight, derived from the Run File weight, is shared by both Run menu items and the
     * context menu item.
     */
    private static final float runMenuWeight = MenuConstants.increment(JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE);

    private ZendeNoAddin addin;

    /**
     * Package-visible so that ProfileKeyStrokeContext can expose these actions to key bindings.
     */
    IdeAction profileProjectAction;
    IdeAction profileFileAction;
    private IdeAction profileContextAction;
    private View activeView;

    public ProfileActions(ZendeNoAddin addin) {
        this.addin = addin;
    }

    /**
     * Must run before the main window opens: it registers the IDE listener that mainWindowOpened
     * needs, and it creates the actions that the menu, the toolbar and the key context all use.
     */
    public void registerActions() {
        String runMenuLabel = Runner.getRunner().getRunMenu().getText();

        // profile project menu

        profileProjectAction = IdeAction.get(profileProjectCmdId, null, profileProjectLabel, runMenuLabel, null, ZendeNoAddin.ICON_PROFILE, null, false);
        profileProjectAction.putValue("NoCtxName", profileProjectLabel);
        profileProjectAction.addController(this);

        // profile file menu

        profileFileAction = IdeAction.get(profileFileCmdId, null, profileFileLabel, runMenuLabel, null, null, null, false);
        profileFileAction.putValue("NoCtxName", profileFileLabel);
        profileFileAction.addController(this);

        // profile context menu

        profileContextAction = IdeAction.get(profileContextCmdId, profileLabel, (Integer) null);
        profileContextAction.addController(this);

        // hook on run menu and register ide listeners

        Ide.getKeyStrokeContextRegistry().addContext(new ProfileKeyStrokeContext(this, "zendeno"));
        Runner.getRunner().getRunMenu().addMenuListener(this);
        Ide.addIdeListener(this);
    }

    public void menuCanceled(MenuEvent e) {
    }

    public void menuDeselected(MenuEvent e) {
    }

    /**
     * Adds the project and file items on the first Run menu selection and then removes this
     * listener, so the items are inserted only once.
     */
    public void menuSelected(MenuEvent e) {
        JMenu runMenu = Runner.getRunner().getRunMenu();
        if (e.getSource() == runMenu) {
            runMenu.removeMenuListener(this);
            Menubar mb = Ide.getMenubar();
            JMenuItem profileProjectMenuItem = mb.createMenuItem(profileProjectAction, runMenuWeight);
            mb.add(profileProjectMenuItem, runMenu, runMenuWeight);
            JMenuItem profileFileMenuItem = mb.createMenuItem(profileFileAction, runMenuWeight);
            mb.add(profileFileMenuItem, runMenu, runMenuWeight);
        }
    }

    public void addinsLoaded(IdeEvent ideEvent) {
        
    }

    /**
     * Runs once: the IDE listener is removed first. It attaches the observer and the view, build
     * and context-menu listeners, and then adds the toolbar button.
     */
    public void mainWindowOpened(IdeEvent ideEvent) {
        Ide.removeIdeListener(this);
        activeViewChanged(null);
        refreshActions();
        Ide.getSystem().attach(this);
        Ide.getMainWindow().addActiveViewListener(this);
        Compiler.getCompiler().addBuildSystemListener(this);
        NavigatorManager.getWorkspaceNavigatorManager().addContextMenuListener(this, null);
        EditorManager.getEditorManager().getContextMenu().addContextMenuListener(this);
        Toolbar toolbar = Ide.getToolbar();
        // From IDE version 11.11 on, the separator and button are inserted before the last two
        // toolbar components. Older versions append them at the end.
        if (Ide.getVersion() >= 11.11f) {
            ToolButton profileButton = new ToolButton(profileProjectAction);
            toolbar.add(toolbar.newSeparator(), toolbar, toolbar.getComponentCount() - 2);
            toolbar.add(profileButton, toolbar, toolbar.getComponentCount() - 2);
        }
        else {
            toolbar.addSeparator();
            toolbar.add(profileProjectAction);
        }
    }

    /**
     * Detaches the listeners that mainWindowOpened attached. The toolbar button and the menu items
     * are left in place.
     */
    public void mainWindowClosing(IdeEvent ideEvent) {
        Ide.getSystem().detach(this);
        Ide.getMainWindow().removeActiveViewListener(this);
        Compiler.getCompiler().removeBuildSystemListener(this);
        NavigatorManager.getWorkspaceNavigatorManager().removeContextMenuListener(this);
        EditorManager.getEditorManager().getContextMenu().removeContextMenuListener(this);
    }

    /**
     * Moves the selection listener from the old view to the newly active one, so selection changes
     * are heard only from the current view.
     */
    public void activeViewChanged(ActiveViewEvent event) {
        if (activeView != null) {
            activeView.removeViewSelectionListener(this);
        }
        activeView = Ide.getMainWindow().getLastActiveView();
        if (activeView != null) {
            activeView.addViewSelectionListener(this);
        }
        refreshActions();
    }

    public void viewSelectionChanged(ViewSelectionEvent event) {
        refreshActions();
    }

    public void buildWillStart(Context context) {
        SwingUtilities.invokeLater(new RefreshActionsTask(this));
    }

    /**
     * Refreshing here directly would still see a busy compiler. A separate thread waits for the
     * build to end and then refreshes.
     */
    public void buildFinished(int i, int i1, int i2) {
        (new BuildWaitThread(this)).start();
    }

    /**
     * Observer callbacks may arrive on any thread. The task runs at once on the event dispatch
     * thread and is queued there otherwise.
     */
    public void update(Object observed, UpdateMessage updateMessage) {
        Runnable task = new ActiveProjectChangeTask(this, updateMessage, observed);
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        }
        else {
            SwingUtilities.invokeLater(task);
        }
    }

    public boolean handleDefaultAction(Context context) {
        return false;
    }

    public void menuWillShow(ContextMenu contextMenu) {
        if (isProfilableMenu(contextMenu)) {
            addProfileMenuItem(contextMenu);
        }
    }

    public void menuWillHide(ContextMenu contextMenu) {
        // Clears RunnableItem state when a context menu closes.
        RunnableItem.reset();
    }

    public boolean handleEvent(IdeAction ideAction, Context context) {
        int cmdId = ideAction.getCommandId();
        if (cmdId == profileProjectCmdId) {
            addin.startProfiling(null);
        }
        else if (cmdId == profileFileCmdId) {
            addin.startProfiling(context);
        }
        else if (cmdId == profileContextCmdId) {
            addin.startProfiling(context);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Shares its name with the Observer update, but this overload is the Controller hook for
     * action state. It returns false for command IDs that belong to other controllers.
     */
    public boolean update(IdeAction ideAction, Context context) {
        int cmdId = ideAction.getCommandId();
        if (cmdId == profileProjectCmdId) {
            updateProfileProjectAction(ideAction);
        }
        else if (cmdId == profileFileCmdId) {
            updateProfileFileAction(ideAction, context);
        }
        else if (cmdId == profileContextCmdId) {
            updateProfileContextAction(ideAction, context);
        }
        else {
            return false;
        }
        return true;
    }

    private void updateProfileProjectAction(IdeAction ideAction) {
        ideAction.setEnabled(canProfile(null));
        Project activeProject = Ide.getActiveProject();
        String label;
        if (activeProject != null) {
            label = "Profile " + activeProject.getShortLabel() + " with ZendeNo";
        }
        else {
            label = profileProjectLabel;
        }
        ideAction.putValue("Name", label);
    }

    private void updateProfileFileAction(IdeAction ideAction, Context context) {
        Node node = RunProcess.getContextNodeForRun(context);
        // Project nodes are left to the project command, so the file action is disabled and shows
        // its generic label for them.
        if (node instanceof Project) {
            ideAction.setEnabled(false);
            ideAction.putValue("Name", profileFileLabel);
        }
        else {
            ideAction.setEnabled(canProfile(context));
            String label;
            // The label names the node only when the node could be run by the Java starter.
            // Example: a runnable Main.java gives "Profile Main.java with ZendeNo".
            if (node != null && Runner.getRunner().couldNodeBeRunnable(node, JStarterFactory.class)) {
                label = "Profile " + node.getShortLabel() + " with ZendeNo";
            }
            else {
                label = profileFileLabel;
            }
            ideAction.putValue("Name", label);
        }
    }

    private void updateProfileContextAction(IdeAction ideAction, Context context) {
        ideAction.setEnabled(Runner.getRunner().enableRunDebugActions(context, JStarterFactory.class) &&
                             canProfile(context));
    }

    /**
     * False while the compiler is busy. A context whose run node is its own project counts as no
     * context. With no context, an active project is enough; without one, the last active view's
     * context, or an empty context, must be runnable.
     */
    private boolean canProfile(Context context) {
        if (Compiler.getCompiler().isBusy(null)) {
            return false;
        }
        if (context != null) {
            Node contextNode = RunProcess.getContextNodeForRun(context);
            if (contextNode instanceof Project && contextNode == context.getProject()) {
                context = null;
            }
        }
        if (context != null) {
            return isRunnableContext(context);
        }
        else if (Ide.getActiveProject() != null) {
            return true;
        }
        else {
            View view = Ide.getMainWindow().getLastActiveView();
            return isRunnableContext(view != null ? new Context(view.getContext()) : new Context());
        }
    }

    private static boolean isRunnableContext(Context context) {
        Node contextNode = RunProcess.getContextNodeForRun(context);
        return Runner.getRunner().couldNodeBeRunnable(contextNode, JStarterFactory.class);
    }

    /**
     * State is recomputed against this menu's own context before the item is added, and the item
     * is added only when that context can be profiled.
     */
    private void addProfileMenuItem(ContextMenu contextMenu) {
        update(profileContextAction, contextMenu.getContext());
        if (profileContextAction.isEnabled()) {
            JMenuItem menuItem = contextMenu.createMenuItem(profileContextAction, runMenuWeight);
            menuItem.setIcon(ZendeNoAddin.ICON_PROFILE);
            contextMenu.add(menuItem, JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
        }
    }

    /**
     * Uses the last active view's context, or an empty Context when no view is active. Only the
     * project and file actions are refreshed here; the context action is refreshed as each menu is
     * built.
     */
    final void refreshActions() {
        View view = Ide.getMainWindow().getLastActiveView();
        Context ctx = view != null ? view.getContext() : new Context();
        update(profileProjectAction, ctx);
        update(profileFileAction, ctx);
    }

    private boolean isProfilableMenu(ContextMenu contextMenu) {
        Context context = contextMenu.getContext();
        View view = context.getView();
        // Because && binds tighter than ||, any menu with an element qualifies. A menu with only a
        // node qualifies when its view is not a UIEditor.
        return context.getElement() != null || context.getNode() != null && !(view instanceof UIEditor);
    }
}
