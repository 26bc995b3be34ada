/*
 * Starts the IDE once for the whole class on two generated projects, after writing a properties
 * file that the add-in reads its executable path and timestamp from. The project "app" holds Main,
 * which has a public main method, and Util, which has no main method. The project "tool" holds
 * Tool, whose main method is not public. The tests then check the Run menu, the toolbar, the
 * context menus and the preferences page, and how the profile actions rename and enable themselves
 * as the navigator selection changes and a build runs. All tests share the one IDE and the
 * ZendeNoSettings singleton, so a value one test sets stays visible to the tests after it.
 */
package com.zendeno.integrations.jdeveloper;

import static com.zendeno.integrations.jdeveloper.IdeTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zendeno.integrations.jdeveloper.actions.SettingsPanel;
import com.zendeno.integrations.launcher.ZendeNoUtils;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.compiler.BuildSystemListener;
import oracle.ide.compiler.Compiler;
import oracle.ide.config.IdeSettings;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.runner.Runner;

/**
 * The add-in as the stand-in IDE loads it from its manifest (issue 3).
 */
public class AddinStartTest {
    /**
     * Each test gets its own folder, deleted after it, for the executable files it creates.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Deleted in cleanUp so a later run does not pick up these settings by accident.
     */
    private static File properties;
    private static File projects;
    /**
     * Read straight after startup, because settingsPageStoresOnOkAndKeepsOnCancel and
     * profilingChecksTheExecutableFirst change the executable and JUnit may run them first.
     */
    private static String loadedExecutable;

    @BeforeClass
    public static void start() throws Exception {
        // The file goes in the parent of the location ZendeNoUtils was loaded from, under
        // ZendeNoUtils.PROPERTIES_FILE. The timestamp assertion in
        // addinTakesTheInstallersSettingsAndRegistersItsActions shows the add-in read it from
        // there.
        File classes = ZendeNoUtils.getClassLocation(ZendeNoUtils.class);
        properties = new File(classes.getParentFile(), ZendeNoUtils.PROPERTIES_FILE);
        Files.write(properties.toPath(), "zendenoExecutable=/opt/zendeno/bin/zendeno\ntimestamp=42\n".getBytes());
        projects = Files.createTempDirectory("projects").toFile();
        // Writes app/src/app/Main.java and app/src/app/Util.java. Util has no main method, so the
        // file action must stay disabled for it.
        File app = project(projects, "app",
                "app/Main.java", "package app;\npublic class Main {\n    public static void main(String[] args) {\n    }\n}\n",
                "app/Util.java", "package app;\npublic class Util {\n}\n");
        // Tool sits in the default package and its main method is not public.
        File tool = project(projects, "tool", "Tool.java", "public class Tool {\n    static void main(String[] a) {}\n}\n");
        // The paths become the workspace navigator's projects. The list indices that select() uses
        // depend on this order and on the files inside each project.
        Ide.main(new String[] { app.getPath(), tool.getPath() });
        loadedExecutable = ZendeNoSettings.getInstance().getExecutable();
    }

    @AfterClass
    public static void cleanUp() {
        properties.delete();
    }

    /**
     * Focuses the navigator and makes its view the last active one before selecting, so the IDE's
     * current context, which the actions update from, is this selection. All three steps run on
     * the event thread and complete before the method returns.
     */
    private static void select(final int index) throws Exception {
        onEdt(() -> {
            NavigatorManager.getWorkspaceNavigatorManager().getList().requestFocusInWindow();
            Ide.getMainWindow().setLastActiveView(NavigatorManager.getWorkspaceNavigatorManager().getView());
            NavigatorManager.getWorkspaceNavigatorManager().getList().setSelectedIndex(index);
        });
    }

    private static String name(IdeAction action) {
        return (String) action.getValue(IdeAction.NAME);
    }

    @Test
    public void addinTakesTheInstallersSettingsAndRegistersItsActions() {
        // "42" and the path are exactly what start() wrote into the properties file.
        assertEquals("42", ZendeNoSettings.getInstance().getTimestamp());
        assertEquals("/opt/zendeno/bin/zendeno", loadedExecutable);
        assertTrue(action(PROFILE_PROJECT).isEnabled());
    }

    @Test
    public void runMenuGainsTheProfileItemsWhenFirstOpened() throws Exception {
        // The add-in fills the Run menu lazily: it has no items until the menu is first selected.
        final JMenu runMenu = Runner.getRunner().getRunMenu();
        assertEquals(0, runMenu.getItemCount());
        // Selecting the menu fires the menu-selection event, which adds the items. invokeAndWait
        // makes sure the event has been handled before the count is checked.
        onEdt(() -> runMenu.setSelected(true));
        assertEquals(2, runMenu.getItemCount());
        assertSame(action(PROFILE_PROJECT), runMenu.getItem(0).getAction());
        assertSame(action(PROFILE_FILE), runMenu.getItem(1).getAction());
    }

    @Test
    public void toolbarHoldsTheProfileButtonAfterASeparator() {
        // The add-in appends a separator and then its button, so the button is at index 1.
        Component[] components = Ide.getToolbar().getComponents();
        assertTrue(components[0] instanceof JToolBar.Separator);
        assertSame(action(PROFILE_PROJECT), ((ToolButton) components[1]).getAction());
    }

    @Test
    public void actionStateFollowsSelectionActiveProjectAndBuild() throws Exception {
        IdeAction project = action(PROFILE_PROJECT);
        IdeAction file = action(PROFILE_FILE);
        // Index 1 is Main.java: the file action takes the file's name and is enabled because Main
        // has a runnable main method.
        select(1);
        assertEquals("Profile Main.java with ZendeNo", name(file));
        assertTrue(file.isEnabled());
        // Index 2 is Util.java: the name falls back to the generic text and the action is
        // disabled.
        select(2);
        assertEquals("Profile File with ZendeNo", name(file));
        assertFalse(file.isEnabled());
        // Index 0 is the app project node itself, so there is no file to profile, while the
        // project action names the active project.
        select(0);
        assertFalse(file.isEnabled());
        assertEquals("Profile app with ZendeNo", name(project));
        // Index 4 lies in the second project, which makes tool the active project.
        select(4);
        assertEquals("Profile tool with ZendeNo", name(project));

        // building tells the test that the build has started. release holds the build thread
        // inside buildWillStart, so the actions can be observed while the build is still running.
        final CountDownLatch building = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Compiler.getCompiler().addBuildSystemListener(new BuildSystemListener() {
            public void buildWillStart(Context context) {
                building.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // The listener method cannot throw checked exceptions, so an interruption is
                    // wrapped in an unchecked one.
                    throw new IllegalStateException(e);
                }
            }

            public void buildFinished(int errors, int warnings, int files) {
            }
        });
        // make runs asynchronously. building.await() returns once the build has reached
        // buildWillStart.
        Compiler.getCompiler().make(new Context());
        building.await();
        // Running an empty task on the event thread flushes the action updates queued when the
        // build started, before the assertions read the enabled state.
        onEdt(() -> { });
        assertFalse(project.isEnabled());
        assertFalse(file.isEnabled());
        release.countDown();
        // Polls for up to about 10 seconds for both actions to be enabled again once the build is
        // allowed to finish.
        waitFor("the actions after the build", () -> project.isEnabled() && file.isEnabled());
        // The build compiled the tool project into tool/classes.
        assertTrue(new File(projects, "tool/classes/Tool.class").exists());
    }

    /**
     * Shows the context menu at (5, 5) over the invoker for the last active view's context, so the
     * add-in's menu listener adds its items. Then it hides the menu and returns its popup so the
     * items can be inspected.
     */
    private static JPopupMenu popUp(final ContextMenu menu, final Component invoker) throws Exception {
        onEdt(() -> menu.show(Ide.getMainWindow().getLastActiveView().getContext(), invoker, 5, 5));
        JPopupMenu popup = menu.getGUI();
        onEdt(() -> popup.setVisible(false));
        return popup;
    }

    @Test
    public void contextMenusOfferProfilingForRunnableFilesOnly() throws Exception {
        final NavigatorManager navigator = NavigatorManager.getWorkspaceNavigatorManager();
        select(1);
        // With Main.java selected, the add-in's entry is the first menu item and carries the
        // add-in's profile icon.
        JMenuItem item = (JMenuItem) popUp(navigator.getContextMenu(), navigator.getList()).getComponent(0);
        assertEquals("Profile with ZendeNo", item.getText());
        assertSame(ZendeNoAddin.ICON_PROFILE, item.getIcon());
        select(2);
        // For Util.java the add-in adds no entry, so some other item comes first.
        item = (JMenuItem) popUp(navigator.getContextMenu(), navigator.getList()).getComponent(0);
        assertNotEquals("Profile with ZendeNo", item.getText());
        select(1);
        // Opening Main.java in an editor makes the editor the last active view, so the next popUp
        // builds the editor's context menu for that file.
        onEdt(() -> EditorManager.getEditorManager().openDefaultEditorInFrame(
                ((Node) navigator.getList().getSelectedValue()).getURL()));
        EditorManager editors = EditorManager.getEditorManager();
        item = (JMenuItem) popUp(editors.getContextMenu(), editors.getGUI()).getComponent(0);
        assertEquals("Profile with ZendeNo", item.getText());
    }

    @Test
    public void settingsPageStoresOnOkAndKeepsOnCancel() throws Exception {
        ZendeNoSettings settings = ZendeNoSettings.getInstance();
        // An empty file created here serves as the new executable path.
        String executable = temp.newFile("zendeno").getPath();
        final JDialog preferences = openPreferences();
        final JTextField field = find(preferences, JTextField.class);
        assertEquals(settings.getExecutable(), field.getText());
        // The button is clicked from a later event-thread task, because the file chooser is modal
        // and would block onEdt until it closed.
        SwingUtilities.invokeLater(() -> button(preferences, "\u00b7\u00b7\u00b7").doClick(0));
        final JDialog chooser = dialog("Choose ZendeNo executable");
        assertEquals("ZendeNo executables (zendeno)", find(chooser, JFileChooser.class).getFileFilter().getDescription());
        // Cancelling the chooser must leave the text field as it was.
        onEdt(() -> find(chooser, JFileChooser.class).cancelSelection());
        onEdt(() -> {
            field.setText(executable);
            // The radio button's text ends with a space and must match exactly for button() to
            // find it.
            button(preferences, "Always new window ").setSelected(true);
        });
        // click waits until the dialog has closed, so the stored settings can be read right after.
        click(preferences, "OK");
        assertEquals(executable, settings.getExecutable());
        assertEquals(ZendeNoSettings.OPEN_WINDOW_ALWAYS, settings.getOpenWindowPolicy());

        JDialog again = openPreferences();
        // The text field is looked up inside SettingsPanel, so that the search cannot stop at a
        // text field on another part of the preferences dialog.
        final JTextField second = find(find(again, SettingsPanel.class), JTextField.class);
        onEdt(() -> second.setText("/elsewhere"));
        click(again, "Cancel");
        // Cancel drops the edit to "/elsewhere" and keeps the value stored by OK.
        assertEquals(executable, settings.getExecutable());
    }

    private static JDialog openPreferences() throws Exception {
        // showPreferences opens a modal dialog and does not return until it closes, so it is
        // queued rather than waited for.
        SwingUtilities.invokeLater(() -> IdeSettings.showPreferences(Ide.getMainWindow()));
        return dialog("Preferences");
    }

    @Test
    public void profilingChecksTheExecutableFirst() throws Exception {
        // An empty path gives the "not set" message. A path to a missing file gives the "does not
        // exist" message. Both are shown before anything is started.
        ZendeNoSettings.getInstance().setExecutable("");
        perform(action(PROFILE_PROJECT));
        JDialog error = dialog("Error starting ZendeNo");
        assertTrue(message(error).startsWith("The ZendeNo executable has not been set."));
        click(error, "Ok");
        // The executable is left pointing at the missing file. Tests that need a valid executable
        // have to set one.
        ZendeNoSettings.getInstance().setExecutable(new File(temp.getRoot(), "missing").getPath());
        perform(action(PROFILE_PROJECT));
        error = dialog("Error starting ZendeNo");
        assertTrue(message(error).startsWith("The specified ZendeNo executable does not exist."));
        click(error, "Ok");
    }
}
