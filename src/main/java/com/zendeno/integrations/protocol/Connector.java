/*
 * Launches a ZendeNo process and exchanges serialized objects with it over a loopback socket, and
 * separately runs an arguments helper to obtain VM parameters. For the first profiling request it
 * picks a free local port and starts ZendeNo with -connect and that port. A background thread then
 * accepts the connection back, performs a version handshake, sends the request and keeps reading
 * navigation and cancel requests, which it forwards to the optional handlers. Later requests are
 * written on the caller's thread over the same socket, and a failed write drops the socket so that
 * the next send launches a new process.
 */
package com.zendeno.integrations.protocol;

import com.zendeno.integrations.launcher.ZendeNoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Manages ZendeNo process launching and communication.
 */
public class Connector {
    /**
     * Protocol version sent to ZendeNo when a connection is established.
     */
    public static int PROTOCOL_VERSION = 5;
    /**
     * Command line parameter that makes a newly launched ZendeNo connect back
     * to the given port.
     */
    public static final String CONNECT_PARAMETER = "-connect";
    /**
     * Beginning of port number availability check range.
     */
    private static final int PORT_RANGE_START = 31000;
    /**
     * End of port number availability check range.
     */
    private static final int PORT_RANGE_END = 32999;
    /**
     * Beginning of external port number availability check range.
     */
    private static final int PORT_RANGE_START_EXTERNAL = 33000;
    /**
     * End of external port number availability check range.
     */
    private static final int PORT_RANGE_END_EXTERNAL = 34999;
    /**
     * Output line marker for VM parameters.
     */
    private static final String VMARGS_MARKER = "VMARGS: ";
    /**
     * The Unix shell executable.
     */
    private static final String SHELL_EXECUTABLE = "/bin/sh";
    /**
     * Name of the arguments helper executable.
     */
    private static final String ARGUMENTS_EXECUTABLE_NAME = "arguments";
    /**
     * Used for randomized port scan.
     */
    private static final Random portRandom = new Random(System.currentTimeMillis());

    /**
     * Uses the external range. The internal range is kept for the port that a launched ZendeNo
     * connects back to.
     */
    public static int findUnusedPort() {
        return findUnusedPort(true);
    }

    private static int findUnusedPort(boolean external) {
        int rangeStart, rangeEnd;
        if (external) {
            rangeStart = PORT_RANGE_START_EXTERNAL;
            rangeEnd = PORT_RANGE_END_EXTERNAL;
        } else {
            rangeStart = PORT_RANGE_START;
            rangeEnd = PORT_RANGE_END;
        }
        // Tries up to 100 random ports and keeps the first one that binds, so one occupied port
        // does not end the search.
        for (int i = 0; i < 100; i++) {
            ServerSocket socket = null;
            // nextFloat is below 1, so the offset stays under rangeEnd - rangeStart. For example,
            // 0.5 in the internal range gives 31000 + (int) 999.5 = 31999, and the highest
            // possible port is 32998.
            int port = rangeStart + (int) (portRandom.nextFloat() * (rangeEnd - rangeStart));
            try {
                if (ZendeNoUtils.isWindows()) {
                    // only on Windows the port is checked by binding to the loopback address
                    socket = new ServerSocket();
                    socket.bind(new InetSocketAddress("127.0.0.1", port));
                    socket.setReuseAddress(true);
                    // The finally block still closes the socket after this value is computed, so
                    // the caller gets a port that was free a moment ago but is no longer bound.
                    return socket.getLocalPort();
                } else {
                    socket = new ServerSocket(port);
                    return port;
                }
            } catch (IOException e) {
                // ignore and go on
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    // oh well
                }
            }
        }
        // Signals that all 100 attempts failed to bind; sendProfilingRequest checks for -1 before
        // launching ZendeNo.
        return -1;
    }

    private String zendenoExecutable;
    /**
     * Derived from zendenoExecutable in setZendenoExecutable and never set on its own, so it is
     * null exactly when zendenoExecutable is null.
     */
    private String argumentsExecutable;

    /**
     * Used for displaying errors.
     */
    private ZendeNoErrorHandler errorHandler;

    // communication
    // -------------

    private Socket socket;
    /**
     * Both streams are set only by connect, and they are used after initCommunication has
     * completed the handshake on them.
     */
    private ObjectInputStream socketIn;
    private ObjectOutputStream socketOut;

    // -------------

    private Process process;
    /**
     * Null handlers are allowed; initCommunication tells ZendeNo whether each navigation handler
     * is present, and requests that arrive without a handler fail or are ignored.
     */
    private NavigationHandler navigationHandler;
    private BytecodeNavigationHandler bytecodeNavigationHandler;
    private CancelHandler cancelHandler;

    public Connector(ZendeNoErrorHandler errorHandler, NavigationHandler navigationHandler) {
        this(errorHandler, navigationHandler, null, null);
    }

    public Connector(ZendeNoErrorHandler errorHandler) {
        this(errorHandler, null, null, null);
    }

    /**
     * The error handler is the only required collaborator, because setErrorHandler rejects null
     * and showError calls it without a null check.
     */
    public Connector(ZendeNoErrorHandler errorHandler, NavigationHandler navigationHandler, BytecodeNavigationHandler bytecodeNavigationHandler, CancelHandler cancelHandler) {
        setErrorHandler(errorHandler);
        setNavigationHandler(navigationHandler);
        setBytecodeNavigationHandler(bytecodeNavigationHandler);
        setCancelHandler(cancelHandler);
    }

    public String getZendenoExecutable() {
        return zendenoExecutable;
    }

    /**
     * Also places the arguments helper next to the ZendeNo executable and keeps its .exe suffix.
     * For example, C:\z\bin\zendeno.exe gives C:\z\bin\arguments.exe.
     */
    public void setZendenoExecutable(String zendenoExecutable) {
        this.zendenoExecutable = zendenoExecutable;
        if (zendenoExecutable == null) {
            this.argumentsExecutable = null;
        } else {
            String suffix;
            if (zendenoExecutable.trim().toLowerCase().endsWith(".exe")) {
                suffix = ".exe";
            } else {
                suffix = "";
            }
            File zendenoExecutableFile = new File(zendenoExecutable);
            File binDir = zendenoExecutableFile.getParentFile();
            // On macOS the helper lies one directory higher. For example,
            // /A/Contents/MacOS/zendeno gives /A/Contents/arguments.
            if (ZendeNoUtils.isMac())
                binDir = binDir.getParentFile();
            File argumentsExecutableFile = new File(binDir, ARGUMENTS_EXECUTABLE_NAME + suffix);
            this.argumentsExecutable = argumentsExecutableFile.getPath();
        }
    }

    public ZendeNoErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ZendeNoErrorHandler errorHandler) {
        if (errorHandler == null)
            throw new IllegalArgumentException("errorHandler must not be null");
        this.errorHandler = errorHandler;
    }

    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    public void setNavigationHandler(NavigationHandler navigationHandler) {
        this.navigationHandler = navigationHandler;
    }

    public BytecodeNavigationHandler getBytecodeNavigationHandler() {
        return bytecodeNavigationHandler;
    }

    public void setBytecodeNavigationHandler(BytecodeNavigationHandler bytecodeNavigationHandler) {
        this.bytecodeNavigationHandler = bytecodeNavigationHandler;
    }

    public CancelHandler getCancelHandler() {
        return cancelHandler;
    }

    public void setCancelHandler(CancelHandler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    public Process getProcess() {
        return process;
    }

    /**
     * Sends a fire & forget profiling request.
     *
     * @param request profiling request
     */
    public void sendProfilingRequest(AbstractProfilingRequest request) {
        sendProfilingRequest(request, true);
    }

    /**
     * Probes the link by writing a PingRequest, so a broken connection shows up as an IOException.
     * Calling this also sends an object to ZendeNo.
     */
    public boolean isConnected() {
        boolean ret = true;
        if (socket == null)
            ret = false;
        else {
            try {
                socketOut.writeObject(new PingRequest());
            } catch (IOException e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Invokes <code>arguments.exe</code> (<code>arguments</code> on *ix systems) to
     * determine VM parameters in the local case.
     *
     * @param remoteSpec        remote spec
     * @return VM parameters or <code>null</code> in case of error
     */
    public String queryProfilingParameters(String remoteSpec) {
        // Asks the helper in local mode with the given spec; the trailing "false" flags are passed
        // to it as they stand.
        return invokeArgumentsHelper(new String[] { "local", remoteSpec, "false", "false" });
    }

    /**
     * Invokes <code>arguments.exe</code> (<code>arguments</code> on *ix systems) to
     * determine VM parameters in the remote case.
     *
     * @param host host name
     * @param port port
     * @param password password or <code>null</code>
     * @param ssl SSL enabled
     * @param compress compression enabled
     * @return VM parameters or <code>null</code> in case of error
     */
    public String queryProfilingParameters(String host, String port, String password, boolean ssl, boolean compress) {
        // A null password is passed as an empty string, and ssl and compress are passed as the
        // words "true" or "false", because every command-line argument must be a string.
        return invokeArgumentsHelper(new String[] { "remote", host, port, password == null ? "" : password, getBooleanString(ssl), getBooleanString(compress), "false", "false" });
    }

    private String invokeArgumentsHelper(String[] args) {
        if (!checkZendeNoExecutable())
            return null;
        // Stores the helper in the shared process field, replacing any ZendeNo process reference
        // held there.
        process = startProcess(argumentsExecutable, args, "ZendeNo VM parameters helper");
        if (process == null)
            return null;
        List outputLines = new ArrayList();
        List errorLines = new ArrayList();
        // Both streams are drained on their own threads before waitFor, so the helper cannot stall
        // on a full pipe. The joins below ensure that every line has been collected before the
        // lists are read.
        Thread errorThread = redirectOutput(errorLines, process.getErrorStream());
        Thread outputThread = redirectOutput(outputLines, process.getInputStream());
        try {
            process.waitFor();
            outputThread.join();
            errorThread.join();
        } catch (InterruptedException e) {
        }
        // On a nonzero exit, the helper's standard output and error output are both shown to the
        // user.
        if (process.exitValue() != 0) {
            StringBuffer buffer = new StringBuffer("An error occurred when trying to obtain information about the selected JVM:\n");
            appendLines(outputLines, buffer);
            appendLines(errorLines, buffer);
            showError(buffer.toString(), null);
            return null;
        }
        // Returns the text after the marker on the first matching line. For example, "VMARGS:
        // -Xfoo" yields "-Xfoo".
        Iterator iterator = outputLines.iterator();
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (line.startsWith(VMARGS_MARKER)) {
                return line.substring(VMARGS_MARKER.length());
            }
        }
        // Reached when the helper exits with 0 but prints no line with the marker.
        showError("Error when reading output of ZendeNo VM parameters helper", new Exception());
        return null;
    }

    private void appendLines(List errorLines, StringBuffer buffer) {
        // Puts a blank line before each non-empty block so that output and error text stay apart
        // in the message; an empty list adds nothing.
        if (!errorLines.isEmpty()) {
            buffer.append('\n');
            Iterator iterator = errorLines.iterator();
            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                buffer.append(line);
                buffer.append('\n');
            }
        }
    }

    /**
     * With a null list, the lines are read and discarded. This only keeps the child's pipe
     * drained, and the thread ends when the stream closes.
     */
    private Thread redirectOutput(List lines, final InputStream stream) {
        Thread thread = new Thread() {
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        if (lines != null) {
                            lines.add(line);
                        }
                    }
                } catch (IOException e) {
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Without a socket, a ZendeNo is launched on an internal-range port and the request is sent
     * from the background thread once the handshake is done. With a socket, it is written right
     * away on the caller's thread.
     */
    private void sendProfilingRequest(final AbstractProfilingRequest request, final boolean retry) {
        if (socket == null) {
            int port = findUnusedPort(false);
            if (port == -1) {
                showError("Could not find an unused local port", new Exception());
                return;
            }
            if (!startZendeNo(port))
                return;
            // Returns at once. Accepting the connection, the handshake and reading replies all
            // happen on the new thread, so any failure there reaches the caller only through the
            // error handler.
            startCommunicationLoop(request, retry, port);
        } else
            writeRequest(request, retry);
    }

    /**
     * The thread owns every socket read. It reads ZendeNo's requests only if the handshake
     * succeeded and the first request was written.
     */
    private void startCommunicationLoop(final AbstractProfilingRequest request, final boolean retry, final int port) {
        new Thread() {

            public void run() {
                if (!initCommunication(port))
                    return;
                if (writeRequest(request, retry)) {
                    readZendeNoRequests();
                }
            }
        }.start();
    }

    /**
     * Checks that the executable is set and exists before any launch, so startProcess can assume a
     * non-null path.
     */
    private boolean checkZendeNoExecutable() {
        if (zendenoExecutable == null) {
            showError("ZendeNo executable is null", new NullPointerException());
            return false;
        }
        if (!new File(zendenoExecutable).exists()) {
            showError("ZendeNo executable not found.", new FileNotFoundException(zendenoExecutable));
            return false;
        }
        return true;
    }

    /**
     * A path ending in .exe runs directly; anything else runs through /bin/sh. For example,
     * /opt/z/bin/zendeno with -connect 31999 becomes /bin/sh /opt/z/bin/zendeno -connect 31999.
     */
    private Process startProcess(String executable, String[] args, String description) {
        String[] commandLine;
        if (executable.endsWith(".exe")) {
            commandLine = new String[args.length + 1];
            commandLine[0] = executable;
            System.arraycopy(args, 0, commandLine, 1, args.length);
        } else {
            if (!new File(SHELL_EXECUTABLE).exists()) {
                showError("Shell executable not found.", new FileNotFoundException(SHELL_EXECUTABLE));
                return null;
            }
            commandLine = new String[args.length + 2];
            commandLine[0] = SHELL_EXECUTABLE;
            commandLine[1] = executable;
            System.arraycopy(args, 0, commandLine, 2, args.length);
        }
        // Runs the child in the executable's own directory. The null environment makes
        // Runtime.exec pass on the current process's environment.
        File workingDirectory = new File(executable).getParentFile();
        String[] environment = null;
        try {
            return Runtime.getRuntime().exec(commandLine, environment, workingDirectory);
        } catch (IOException e) {
            showError("Could not start " + description, e);
            return null;
        }
    }

    private boolean startZendeNo(int port) {
        if (!checkZendeNoExecutable())
            return false;
        // ZendeNo is told which port to connect back to; connect later listens on this same port.
        process = startProcess(zendenoExecutable, new String[] { Connector.CONNECT_PARAMETER, String.valueOf(port) }, "ZendeNo");
        if (process == null)
            return false;
        // Both outputs are drained and discarded so that ZendeNo never blocks on a full pipe.
        redirectOutput(null, process.getInputStream());
        redirectOutput(null, process.getErrorStream());
        return process != null;
    }

    /**
     * Listens only on the loopback address and accepts a single connection, so this blocks until
     * the launched ZendeNo connects back.
     */
    private boolean connect(int port) {
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            showError("Could not create server socket on port " + port, e);
            return false;
        }

        try {
            socket = serverSocket.accept();
            // The output stream is created first because the ObjectInputStream constructor blocks
            // until it reads the peer's stream header. If both ends did the reverse, each would
            // wait for the other.
            socketOut = new ObjectOutputStream(socket.getOutputStream());
            socketIn = new ObjectInputStream(socket.getInputStream());
            return true;
        } catch (IOException e) {
            showError("Error accepting socket", e);
            return false;
        }
    }

    /**
     * The handshake order must match ZendeNo's side: the protocol version goes out, a Boolean
     * acceptance comes back, and then come two Booleans for plain and bytecode navigation support.
     */
    final boolean initCommunication(int port) {
        if (!connect(port)) {
            return false;
        }
        try {
            socketOut.writeObject(new Integer(PROTOCOL_VERSION));
            Boolean accept = (Boolean) socketIn.readObject();
            // A refusal returns false without any message, so the background thread simply stops.
            if (!accept.booleanValue()) {
                return false;
            }
            socketOut.writeObject(navigationHandler != null ? Boolean.TRUE : Boolean.FALSE); // may navigate
            socketOut.writeObject(bytecodeNavigationHandler != null ? Boolean.TRUE : Boolean.FALSE);
            return true;
        } catch (Exception e) {
            showError("Could not connect to ZendeNo", e);
            return false;
        }
    }

    /**
     * On a write failure the socket is closed and cleared so that the next send relaunches
     * ZendeNo. With retry set, that relaunch happens here once; the recursive call passes false,
     * which stops further retries.
     */
    final boolean writeRequest(AbstractProfilingRequest request, boolean retry) {
        try {
            socketOut.writeObject(request);
            return true;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e1) {
                // oh well
            }
            socket = null;
            if (retry) {
                sendProfilingRequest(request, false);
            } else
                showError("Could not connect to ZendeNo", e);
            return false;
        }
    }

    /**
     * Loops until the stream fails or closes, which is the normal way this thread ends. Objects of
     * any other type are read and ignored.
     */
    final void readZendeNoRequests() {
        try {
            while (true) {
                Object obj = socketIn.readObject();
                if (obj instanceof NavigationRequest) {
                    NavigationRequest navigationRequest = (NavigationRequest) obj;
                    boolean success;
                    if (navigationRequest.isBytecode())
                        success = navigateToBytecode(navigationRequest);
                    else
                        success = navigateTo(navigationRequest);
                    if (!success) {
                        // The reply is written from this reading thread; ZendeNo is told that
                        // navigation failed, whether no handler was set or the handler returned
                        // false or threw.
                        socketOut.writeObject(new ShowErrorRequest("The IDE could not locate the selected class."));
                    }

                } else if (obj instanceof CancelRequest) {
                    cancel((CancelRequest) obj);
                }
            }
        } catch (InvalidClassException e) {
            showError("ZendeNo version does not match plugin version", e);
        } catch (ClassNotFoundException e) {
            showError("Could not deserialize request class", e);
        } catch (IOException e) {
            // stream closed
        }
    }

    /**
     * Swallows any exception from the handler so that reporting an error can never break the
     * reading thread or the caller.
     */
    private void showError(String message, Exception exception) {
        try {
            errorHandler.showError(message, exception);
        } catch (Exception e) {
            // oh well
        }
    }

    /**
     * Returns false when no handler is set or when the handler throws, and in both cases the
     * caller sends the error reply.
     */
    private boolean navigateTo(NavigationRequest request) {
        boolean success = false;
        if (navigationHandler != null) {
            try {
                success = navigationHandler.navigateTo(request);
            } catch (Exception e) {
                showError("Internal error", e);
            }
        }
        return success;
    }

    private boolean navigateToBytecode(NavigationRequest navigationRequest) {
        boolean success = false;
        if (bytecodeNavigationHandler != null) {
            try {
                success = bytecodeNavigationHandler.navigateToBytecode(navigationRequest);
            } catch (Exception e) {
                showError("Internal error", e);
            }
        }
        return success;
    }

    /**
     * Passes only the id of the profiling request to cancel; does nothing if no cancel handler is
     * set.
     */
    private void cancel(CancelRequest request) {
        if (cancelHandler != null) {
            try {
                cancelHandler.canceled(request.getProfilingRequestId());
            } catch (Exception e) {
                showError("Internal error", e);
            }
        }
    }

    /**
     * Produces the literal words the helper receives for boolean options.
     */
    private String getBooleanString(boolean value) {
        return value ? "true" : "false";
    }
}
