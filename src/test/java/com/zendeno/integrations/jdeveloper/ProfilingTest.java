/*
 * Starts the IDE on one "demo" project with a profiler install made of two shell scripts, and
 * plays the profiler itself. It reads the port passed to the started script, connects, answers the
 * handshake and reads each RemoteProfilingRequest the IDE sends. Everything the IDE prints to
 * System.out is copied into a buffer, so tests can check the command line and library path of the
 * profiled run. The socket streams are static and opened by whichever test profiles first. Every
 * later profile() reuses them, so the profiler script is started only once.
 */
package com.zendeno.integrations.jdeveloper;

import static com.zendeno.integrations.jdeveloper.IdeTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendeno.integrations.launcher.ZendeNoUtils;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import com.zendeno.integrations.protocol.ShowErrorRequest;

import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.navigator.NavigatorManager;

/**
 * Profiling from the stand-in IDE with a ZendeNo install of the test's own, whose part the test plays (issue 4).
 */
public class ProfilingTest {
    /**
     * Navigation targets: two constructors, greet(String, int), main, and the nested Inner, which
     * inherits from Base.
     */
    private static final String HELLO = "package demo;\n\npublic class Hello {\n"
            + "    public Hello(String name) {\n    }\n\n    public Hello(int count, String name) {\n    }\n\n"
            + "    public String greet(String greeting, int times) {\n        return greeting;\n    }\n\n"
            + "    public static void main(String[] args) {\n    }\n\n"
            + "    static class Inner extends Base {\n    }\n}\n";
    /**
     * Holds everything printed since the last reset. log() and profile() lock on it, because
     * ByteArrayOutputStream's own methods synchronize on the same object.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private static File bin;
    private static File project;
    private static ObjectOutputStream toIde;
    private static ObjectInputStream fromIde;

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream console = System.out;
        // Copies each byte both to the real console and to log. The PrintStream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                log.write(b);
            }
        }, true));
        // The space in the directory name puts a space into every path handed to the scripts.
        File root = Files.createTempDirectory("profiling run").toFile();
        // Inside the Java literal, \\$ becomes \$ in the script, so the shell prints ${PARAM}
        // literally. The IDE then replaces it with port=<port>, giving for example
        // -agentpath:/z/lib.so=port=33123.
        bin = install(new File(root, "zendeno"), "echo \"VMARGS: -agentpath:/z/lib.so=\\${PARAM} -Djprofiler.64bit=true\"");
        // Base.java holds a commented copy of the inherited declaration ahead of the real one.
        // awaitCaretAt looks for "public void inherited", so only the real declaration matches.
        project = project(root, "demo", "demo/App.java", "package demo;\nclass App {\n    static void main(String[] a) {}\n}\n",
                "demo/Base.java", "package demo;\npublic class Base {\n    // void inherited(long value) {\n"
                        + "    public void inherited(long value) {\n    }\n}\n",
                "demo/Hello.java", HELLO);
        // Sets the library path variable to /old/lib, so the profiling test can check that the IDE
        // puts the platform directory in front of the old value.
        ZendeNoUtils.getEnvironment().put(ZendeNoUtils.getLibraryPathVariable(), "/old/lib");
        ZendeNoSettings.getInstance().setExecutable(new File(bin, "zendeno").getPath());
        // With the reuse policy the IDE asks nothing before profiling, so requests arrive with
        // newWindow false.
        ZendeNoSettings.getInstance().setOpenWindowPolicy(ZendeNoSettings.OPEN_WINDOW_REUSE);
        Ide.main(new String[] { project.getPath() });
    }

    /**
     * A ZendeNo install whose arguments helper logs its calls and prints the given line.
     */
    private static File install(File dir, String helperOutput) throws Exception {
        File binDir = new File(dir, "bin");
        binDir.mkdirs();
        // The fake executable appends its arguments to bin/started, so its line count is the
        // number of launches.
        Files.write(new File(binDir, "zendeno").toPath(), "echo \"$@\" >> \"$(dirname \"$0\")/started\"\n".getBytes());
        // The arguments helper appends its arguments to bin/asked and then runs the given lines,
        // which decide its output and exit code.
        Files.write(new File(binDir, "arguments").toPath(),
                ("echo \"$*\" >> \"$(dirname \"$0\")/asked\"\n" + helperOutput + "\n").getBytes());
        return binDir;
    }

    /**
     * What the IDE logged since the last profiling started.
     */
    private static String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    /**
     * Performs the action and reads the request that ZendeNo gets, connecting as ZendeNo the first time.
     */
    private static RemoteProfilingRequest profile(String action) throws Exception {
        // The log is cleared first, so it holds only output from this run.
        synchronized (log) {
            log.reset();
        }
        perform(action(action));
        // The first time, the port is read from the "-connect <port>" line the IDE passed to the
        // started script.
        if (fromIde == null) {
            final File started = new File(bin, "started");
            waitFor("ZendeNo to be started", () -> started.length() > 0);
            String[] arguments = new String(Files.readAllBytes(started.toPath())).trim().split(" ");
            assertEquals("-connect", arguments[0]);
            Socket socket = new Socket("localhost", Integer.parseInt(arguments[1]));
            // The 10-second timeout makes a missing request fail the read instead of hanging the
            // test.
            socket.setSoTimeout(10000);
            // The output stream is created first. ObjectInputStream's constructor waits for the
            // other side's stream header, so opening the input first on both ends would block each
            // other.
            toIde = new ObjectOutputStream(socket.getOutputStream());
            fromIde = new ObjectInputStream(socket.getInputStream());
            // Handshake: the IDE sends protocol version 5, the test accepts with TRUE, then the
            // IDE reports source navigation as supported (TRUE) and bytecode navigation as
            // unsupported (FALSE).
            assertEquals(Integer.valueOf(5), fromIde.readObject());
            toIde.writeObject(Boolean.TRUE);
            assertEquals(Boolean.TRUE, fromIde.readObject());
            assertEquals(Boolean.FALSE, fromIde.readObject());
        }
        RemoteProfilingRequest request = (RemoteProfilingRequest) fromIde.readObject();
        // Flushes the event queue, so that work the IDE does on the event thread around sending
        // has finished before the log is read.
        onEdt(() -> { });
        return request;
    }

    @Test
    public void profilingTheProjectHandsZendeNoTheSessionAndRunsWithTheAgent() throws Exception {
        RemoteProfilingRequest request = profile(PROFILE_PROJECT);
        assertEquals("demo", request.getName());
        assertFalse(request.isNewWindow());
        // The single class path entry is the project's classes folder.
        assertEquals(1, request.getClassPath().length);
        assertEquals(new File(project, "classes"), request.getClassPath()[0]);
        String run = log();
        // The logged command ends with the main class demo.App. Its VM options contain the
        // helper's options with ${PARAM} replaced by port=<port>, the agent jar from bin, and then
        // -classpath.
        assertTrue(run, run.contains(", demo.App]"));
        assertTrue(run, run.contains(", -client, -agentpath:/z/lib.so=port=" + request.getPort()
                + ", -Djprofiler.64bit=true, -Xbootclasspath/a:" + bin + File.separator + "agent.jar, -classpath, "));
        // The platform directory under bin comes first, followed by the path separator and the
        // /old/lib value set in start().
        assertTrue(run, run.contains("LD_LIBRARY_PATH=" + bin + File.separator + ZendeNoUtils.getPlatformDirName(true)
                + File.pathSeparator + "/old/lib"));
        assertEquals("demo", profile(PROFILE_PROJECT).getName());
        // A second profile still leaves one line in started, so the running profiler is reused
        // rather than started again.
        assertEquals(1, Files.readAllLines(new File(bin, "started").toPath()).size());
    }

    @Test
    public void profilingAFileRunsItsClassAndNeedsARunnableNode() throws Exception {
        final NavigatorManager navigator = NavigatorManager.getWorkspaceNavigatorManager();
        onEdt(() -> {
            Ide.getMainWindow().setLastActiveView(navigator.getView());
            // Index 3 in the navigator is Hello.java, as the logged "Hello.java: command:" line
            // shows.
            navigator.getList().setSelectedIndex(3);
        });
        assertEquals("demo", profile(PROFILE_FILE).getName());
        assertTrue(log(), log().contains("Hello.java: command: [") && log().contains(", demo.Hello]"));

        // With nothing selected, the context-menu action fails with "not runnable" and nothing is
        // sent to the profiler.
        onEdt(() -> navigator.getList().clearSelection());
        perform(action(PROFILE_CONTEXT));
        JDialog error = dialog("Error starting ZendeNo");
        assertEquals("The selected node is not runnable.", message(error));
        click(error, "Ok");
    }

    private static void showSource(String id, String className, String method, String[] types) throws Exception {
        // A NavigationRequest with bytecode false asks for the source view. The IDE handles it on
        // its own reader thread.
        toIde.writeObject(new NavigationRequest(id, "demo", className, method, types, false));
    }

    private static void awaitCaretAt(final String fileName, final String declaration) throws Exception {
        // Polls until the last active view is a code editor on fileName whose caret sits at the
        // first occurrence of the declaration in its text.
        waitFor(declaration, () -> Ide.getMainWindow().getLastActiveView() instanceof CodeEditor
                && ((CodeEditor) Ide.getMainWindow().getLastActiveView()).getContext().getNode().getShortLabel().equals(fileName)
                && ((CodeEditor) Ide.getMainWindow().getLastActiveView()).getTextArea().getCaretPosition()
                == ((CodeEditor) Ide.getMainWindow().getLastActiveView()).getTextArea().getText().indexOf(declaration));
    }

    @Test
    public void showSourceOpensTheClassMethodOrConstructor() throws Exception {
        String id = profile(PROFILE_PROJECT).getId();
        // A fully qualified parameter type matches the declared String.
        showSource(id, "Hello", "greet", new String[] { "java.lang.String", "int" });
        awaitCaretAt("Hello.java", "public String greet");
        // "<init>" names a constructor. The types (int, String) choose the second constructor even
        // though String is not qualified here.
        showSource(id, "Hello", "<init>", new String[] { "int", "String" });
        awaitCaretAt("Hello.java", "public Hello(int count");
        // Inner does not declare inherited itself, so navigation ends in Base.java, the class
        // Inner extends.
        showSource(id, "Hello$Inner", "inherited", new String[] { "long" });
        awaitCaretAt("Base.java", "public void inherited");
        // An unknown parameter type matches no method, so only the class declaration is shown.
        showSource(id, "Hello", "greet", new String[] { "demo.Unknown", "int" });
        awaitCaretAt("Hello.java", "public class Hello");
        // An unknown class opens nothing. The IDE answers on the same stream with a
        // ShowErrorRequest.
        showSource(id, "Nope", null, null);
        assertEquals("The IDE could not locate the selected class.", ((ShowErrorRequest) fromIde.readObject()).getMessage());
    }

    @Test
    public void helperErrorIsShownAndNothingStarts() throws Exception {
        // bin's grandparent is the temp root, so the broken install sits next to the working one.
        // Its helper writes to stderr and exits with 1.
        File failing = install(new File(bin.getParentFile().getParentFile(), "broken"), "echo 'no JVM here' >&2\nexit 1");
        ZendeNoSettings.getInstance().setExecutable(new File(failing, "zendeno").getPath());
        try {
            onEdt(() -> log.reset());
            perform(action(PROFILE_PROJECT));
            JDialog error = dialog("Error starting ZendeNo");
            // The dialog's message must include the helper's stderr output.
            assertTrue(message(error).startsWith("An error occurred when trying to obtain information about the selected JVM:"));
            assertTrue(message(error).contains("no JVM here"));
            click(error, "Ok");
            // No started file and no logged command show that neither the profiler nor the
            // profiled program was launched.
            assertFalse(new File(failing, "started").exists());
            assertFalse(log().contains(": command: ["));
        } finally {
            // The working executable is restored even if an assertion fails, since the tests share
            // the settings.
            ZendeNoSettings.getInstance().setExecutable(new File(bin, "zendeno").getPath());
        }
    }

    private static int helperCalls() throws Exception {
        // Each helper call appends one line to asked, so the line count is the number of calls.
        return Files.readAllLines(new File(bin, "asked").toPath()).size();
    }

    @Test
    public void vmOptionsAreCachedPerJvmUntilTheExecutableChanges() throws Exception {
        File executable = new File(bin, "zendeno");
        // Moving the modification time changes the executable as the IDE sees it, so any VM
        // options cached by earlier tests are treated as stale.
        executable.setLastModified(executable.lastModified() - 60000);
        profile(PROFILE_PROJECT);
        int calls = helperCalls();
        // For the local JVM the helper gets "local", the running java.home and two false flags.
        assertEquals("local " + System.getProperty("java.home") + " false false",
                Files.readAllLines(new File(bin, "asked").toPath()).get(calls - 1));
        profile(PROFILE_PROJECT);
        // The same JVM and an unchanged executable reuse the cached options, so the helper is not
        // called again.
        assertEquals(calls, helperCalls());
        // Changing the modification time again invalidates the cache, and exactly one new helper
        // call follows.
        executable.setLastModified(executable.lastModified() - 60000);
        profile(PROFILE_PROJECT);
        assertEquals(calls + 1, helperCalls());
    }

    @Test
    public void askingForTheWindowPolicyCanCancelOrRememberTheAnswer() throws Exception {
        ZendeNoSettings settings = ZendeNoSettings.getInstance();
        // The ask policy makes the IDE show a question before profiling. Cancelling the first
        // question leaves the policy unchanged.
        settings.setOpenWindowPolicy(ZendeNoSettings.OPEN_WINDOW_ASK);
        perform(action(PROFILE_PROJECT));
        click(dialog("ZendeNo"), "Cancel");
        // profile() blocks on the socket until a request arrives, so the second question is
        // answered from another thread. Ticking the check box asks the IDE to remember the answer.
        new Thread(() -> {
            try {
                final JDialog question = dialog("ZendeNo");
                assertEquals("Do you want to open a new window in ZendeNo?", message(question));
                onEdt(() -> find(question, JCheckBox.class).setSelected(true));
                click(question, "Yes");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        assertTrue(profile(PROFILE_PROJECT).isNewWindow());
        // Answering Yes with the box ticked stores the always-new-window policy. The reuse policy
        // is restored afterwards for the other tests.
        assertEquals(ZendeNoSettings.OPEN_WINDOW_ALWAYS, settings.getOpenWindowPolicy());
        settings.setOpenWindowPolicy(ZendeNoSettings.OPEN_WINDOW_REUSE);
    }
}
