/*
 * Tests Connector over a real loopback socket. The nested Peer plays the profiler: it connects to
 * the port given to Connector.initCommunication and answers the handshake, while handler lambdas
 * record what Connector dispatches. The tests cover accepted and refused handshakes, the
 * listener's refusal of a non-loopback address, dispatch of requests read by readZendeNoRequests,
 * pings from isConnected, and queryProfilingParameters running the arguments script next to the
 * executable.
 */
package com.zendeno.integrations.protocol;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNotNull;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Synchronized lists, because the handlers run on Connector's threads while the test thread
     * reads them.
     */
    private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> handled = Collections.synchronizedList(new ArrayList<String>());
    private final ZendeNoErrorHandler errorHandler = (message, e) -> errors.add(message);
    /**
     * The navigation handler records every call but reports success only for the class "Found", so
     * any other class counts as not located.
     */
    private final NavigationHandler navigationHandler = request -> handled.add("source " + request.getClassName())
            && request.getClassName().equals("Found");

    /**
     * Plays ZendeNo: connects to the connector and answers the handshake.
     */
    private static class Peer {
        final ObjectOutputStream out;
        final ObjectInputStream in;
        final Socket socket;
        final Object version;
        Object mayNavigate;
        Object mayNavigateToBytecode;

        /**
         * Retries the connection up to 101 times, 20 ms apart, because initCommunication starts
         * listening on another thread and may not be ready yet. After the last attempt the failure
         * is rethrown.
         */
        Peer(int port, boolean accept) throws Exception {
            Socket connected = null;
            for (int i = 0; connected == null; i++) {
                try {
                    connected = new Socket("localhost", port);
                } catch (java.io.IOException e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(20);
                }
            }
            socket = connected;
            // The output stream is created before the input stream, because ObjectInputStream's
            // constructor blocks until it reads the other side's header.
            out = new ObjectOutputStream(socket.getOutputStream());
            in = new ObjectInputStream(socket.getInputStream());
            version = in.readObject();
            out.writeObject(Boolean.valueOf(accept));
            // Connector sends its two capability flags only after the handshake is accepted.
            if (accept) {
                mayNavigate = in.readObject();
                mayNavigateToBytecode = in.readObject();
            }
        }
    }

    private static Peer connect(final Connector connector, boolean accept) throws Exception {
        // Binding to port 0 yields a free port number. The probe is closed so the connector can
        // listen on that port.
        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        // initCommunication blocks until a peer connects and answers, so it runs on its own
        // thread. Its result is compared with the peer's answer.
        FutureTask<Boolean> init = new FutureTask<Boolean>(() -> connector.initCommunication(port));
        new Thread(init).start();
        Peer peer = new Peer(port, accept);
        assertEquals(accept, init.get());
        return peer;
    }

    @Test
    public void handshakeAcceptedThenProfilingRequestArrives() throws Exception {
        // Without a bytecode handler the connector reports bytecode navigation as unavailable.
        Connector connector = new Connector(errorHandler, navigationHandler);
        Peer peer = connect(connector, true);
        assertEquals(Integer.valueOf(5), peer.version);
        assertEquals(Boolean.TRUE, peer.mayNavigate);
        assertEquals(Boolean.FALSE, peer.mayNavigateToBytecode);

        RemoteProfilingRequest sent = new RemoteProfilingRequest(true, "app", null,
                new File[] { new File("/work/app/classes") }, "jdev_app", null, 33123);
        sent.setId("17");
        // writeRequest returns true once the request has been written. The peer then reads back
        // each field that was set.
        assertTrue(connector.writeRequest(sent, false));
        RemoteProfilingRequest received = (RemoteProfilingRequest) peer.in.readObject();
        assertEquals("17", received.getId());
        assertEquals("app", received.getName());
        assertEquals(33123, received.getPort());
        assertTrue(received.isNewWindow());
        assertEquals(new File("/work/app/classes"), received.getClassPath()[0]);
    }

    @Test
    public void onlyThisMachineCanConnect() throws Exception {
        InetAddress networkAddress = null;
        // Picks the last non-loopback IPv4 address. The test is skipped when the machine has none.
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    networkAddress = address;
                }
            }
        }
        assumeNotNull(networkAddress);
        Peer peer = connect(new Connector(errorHandler), true);
        try {
            // The connection attempt to that address on the connector's port must be refused.
            new Socket(networkAddress, peer.socket.getPort()).close();
            fail("the connector listens on " + networkAddress);
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void handshakeRefusedByZendeNoOfAnotherProtocolVersion() throws Exception {
        Peer peer = connect(new Connector(errorHandler), false);
        // The version sent before a refused handshake still equals Connector.PROTOCOL_VERSION.
        assertEquals(Integer.valueOf(Connector.PROTOCOL_VERSION), peer.version);
    }

    @Test
    public void requestsFromZendeNoReachTheirHandlersAndAFailureIsAnswered() throws Exception {
        // The four-argument constructor adds bytecode and cancel handlers, so bytecode navigation
        // is now offered. The bytecode lambda returns the result of add, which is true.
        final Connector connector = new Connector(errorHandler, navigationHandler,
                request -> handled.add("bytecode " + request.getClassName()), id -> handled.add("canceled " + id));
        Peer peer = connect(connector, true);
        assertEquals(Boolean.TRUE, peer.mayNavigateToBytecode);
        // readZendeNoRequests keeps reading, so it runs on its own thread.
        new Thread(() -> connector.readZendeNoRequests()).start();

        peer.out.writeObject(new NavigationRequest("17", "app", "Found", "run", new String[] { "int" }, false));
        peer.out.writeObject(new NavigationRequest("17", "app", "Code", null, new String[0], true));
        peer.out.writeObject(new CancelRequest("17"));
        peer.out.writeObject(new NavigationRequest("17", "app", "Missing", null, new String[0], false));
        // Requests are handled in the order sent. The one reply comes from the failed "Missing"
        // navigation, by which point all four handlers have run.
        ShowErrorRequest reply = (ShowErrorRequest) peer.in.readObject();
        assertEquals("The IDE could not locate the selected class.", reply.getMessage());
        assertEquals(4, handled.size());
        assertEquals("[source Found, bytecode Code, canceled 17, source Missing]", handled.toString());
        // No further object within 300 ms shows that the successful requests got no reply.
        peer.socket.setSoTimeout(300);
        try {
            peer.in.readObject();
            fail("only the failed navigation is answered");
        } catch (SocketTimeoutException expected) {
        }
        assertTrue(errors.isEmpty());
    }

    @Test
    public void bytecodeNavigationWithoutHandlerIsAnsweredAsFailure() throws Exception {
        final Connector connector = new Connector(errorHandler, navigationHandler);
        Peer peer = connect(connector, true);
        new Thread(() -> connector.readZendeNoRequests()).start();
        // A bytecode request with no bytecode handler is answered as a failure and never reaches
        // the source handler.
        peer.out.writeObject(new NavigationRequest("17", "app", "Found", null, new String[0], true));
        assertTrue(peer.in.readObject() instanceof ShowErrorRequest);
        assertTrue(handled.isEmpty());
    }

    @Test
    public void isConnectedPingsZendeNo() throws Exception {
        Connector connector = new Connector(errorHandler);
        // Before any connection isConnected is false. Once connected, isConnected sends a
        // PingRequest to check the link.
        assertFalse(connector.isConnected());
        Peer peer = connect(connector, true);
        assertTrue(connector.isConnected());
        assertTrue(peer.in.readObject() instanceof PingRequest);
    }

    private Connector install(String argumentsScript) throws Exception {
        File bin = temp.newFolder("bin");
        // An empty file is enough for the executable, since only the "arguments" script next to it
        // is run.
        File executable = new File(bin, "zendeno");
        executable.createNewFile();
        Files.write(new File(bin, "arguments").toPath(), argumentsScript.getBytes());
        Connector connector = new Connector(errorHandler);
        connector.setZendenoExecutable(executable.getPath());
        return connector;
    }

    @Test
    public void argumentsHelperIsAskedForLocalAndRemoteParameters() throws Exception {
        // The first output line is ignored. The result is the text after "VMARGS: ", here the
        // argument count and then the arguments.
        Connector connector = install("echo started\necho \"VMARGS: $# $*\"\n");
        assertEquals("4 local /opt/jdk false false", connector.queryProfilingParameters("/opt/jdk"));
        // Remote queries pass 8 arguments. The null password becomes an empty argument, which
        // shows as the double space after 8849 and is counted in $#.
        assertEquals("8 remote host 8849  true false false false",
                connector.queryProfilingParameters("host", "8849", null, true, false));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void argumentsHelperFailureShowsItsOutput() throws Exception {
        // The script writes to stderr and exits with 1. The query then returns null and reports
        // one error ending with that output.
        Connector connector = install("echo 'no java in /opt/jdk/bin' >&2\nexit 1\n");
        assertNull(connector.queryProfilingParameters("/opt/jdk"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).endsWith("no java in /opt/jdk/bin\n"));
    }
}
