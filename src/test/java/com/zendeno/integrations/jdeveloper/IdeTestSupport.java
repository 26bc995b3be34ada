/*
 * Helpers shared by the IDE tests: writing project source trees, running code on the event thread,
 * looking up add-in actions by command name, polling with a timeout, and finding dialogs, buttons
 * and components in Swing component trees. The dialog helpers work from the test thread, while the
 * actions that open modal dialogs run later on the event thread.
 */
package com.zendeno.integrations.jdeveloper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * Starts the stand-in IDE on projects of the test's own and handles the dialogs the add-in shows.
 */
class IdeTestSupport {
    /**
     * Command names under which the add-in registers its actions. action() turns each one into the
     * IDE action.
     */
    static final String PROFILE_PROJECT = "ZendeNo.PROFILE_PROJECT";
    static final String PROFILE_FILE = "ZendeNo.PROFILE_FILE";
    static final String PROFILE_CONTEXT = "ZendeNo.PROFILE_CONTEXT_MENU";

    /**
     * Writes a project folder: pairs of source path under src/ and source text.
     */
    static File project(File parent, String name, String... sources) throws Exception {
        File dir = new File(parent, name);
        // Arguments come in pairs, so the array must have an even length. For example, project(p,
        // "tool", "Tool.java", text) writes p/tool/src/Tool.java.
        for (int i = 0; i < sources.length; i += 2) {
            File file = new File(dir, "src/" + sources[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), sources[i + 1].getBytes("UTF-8"));
        }
        return dir;
    }

    static void onEdt(Runnable task) throws Exception {
        // Blocks until the task has run. An empty task therefore waits for every event queued
        // before it. It must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(task);
    }

    static IdeAction action(String name) {
        // findOrCreateCmdID maps the command name to its numeric id, and IdeAction.get returns the
        // action registered for that id.
        return IdeAction.get(Ide.findOrCreateCmdID(name), null, (Integer) null);
    }

    /**
     * Performs the action later on the event thread, as a click does; it may show a modal dialog.
     */
    static void perform(final IdeAction action) {
        // A modal dialog opened by the action would block the caller, which is why the action is
        // only queued here.
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
    }

    static void waitFor(String what, Check check) throws Exception {
        // 200 checks 50 ms apart give roughly 10 seconds before the AssertionError names what was
        // awaited.
        for (int i = 0; i < 200; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Waits for a visible dialog with that title and returns it.
     */
    static JDialog dialog(final String title) throws Exception {
        // A one-element array lets the lambda hand back the dialog. If several showing dialogs
        // share the title, the last one in the window list is returned.
        final JDialog[] found = new JDialog[1];
        waitFor("the dialog " + title, () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    found[0] = (JDialog) window;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The message of the option pane in the dialog.
     */
    static String message(JDialog dialog) {
        Object message = find(dialog, JOptionPane.class).getMessage();
        // An option pane's message can be an array. In that case only its first element is used as
        // the text.
        return message instanceof Object[] ? String.valueOf(((Object[]) message)[0]) : String.valueOf(message);
    }

    static void click(JDialog dialog, String buttonText) throws Exception {
        final AbstractButton button = button(dialog, buttonText);
        // The click runs on the event thread, and the method returns only once the dialog is no
        // longer showing.
        onEdt(() -> button.doClick());
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    static AbstractButton button(Container container, String text) {
        // Depth-first search in component order that returns the first button whose text matches
        // exactly, or null. The container passed in is not itself checked.
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = button((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    static <T> T find(Container container, Class<T> type) {
        // Same depth-first search as button(), but it matches by type and returns the first
        // component that is an instance of it.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
