// Stand-in for the ZendeNo profiler: connects back to the add-in, lists its sessions, asks it to show source.
package standin.zendeno;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.zendeno.integrations.protocol.CancelRequest;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import com.zendeno.integrations.protocol.ShowErrorRequest;

public class ZendeNoStandIn extends JFrame {
    private static final int PROTOCOL_VERSION = 5;

    private final ObjectOutputStream out;
    private final DefaultListModel sessions = new DefaultListModel();
    private final JList sessionList = new JList(sessions);
    private final JTextField location = new JTextField("pkg.Class.method(int,java.lang.String)", 28);
    private final JCheckBox bytecode = new JCheckBox("bytecode");
    private final JLabel status = new JLabel(" ");

    private ZendeNoStandIn(ObjectOutputStream out, String handshake) {
        super("ZendeNo (stand-in)");
        this.out = out;
        JButton showSource = new JButton("Show source");
        showSource.addActionListener(e -> send(navigationRequest()));
        JButton cancel = new JButton("Cancel session");
        cancel.addActionListener(e -> send(new CancelRequest(selectedId())));
        JPanel controls = new JPanel();
        controls.add(new JLabel("Source location:"));
        controls.add(location);
        controls.add(bytecode);
        controls.add(showSource);
        controls.add(cancel);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(controls, BorderLayout.NORTH);
        bottom.add(status, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(sessionList), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        status.setText(handshake);
        setBounds(100, 380, 1050, 260);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    /**
     * Usage: <code>-connect PORT</code>
     */
    public static void main(String[] args) throws Exception {
        Socket socket = connect(Integer.parseInt(args[1]));
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        int version = ((Integer) in.readObject()).intValue();
        out.writeObject(Boolean.valueOf(version == PROTOCOL_VERSION));
        out.flush();
        if (version != PROTOCOL_VERSION) {
            System.err.println("The IDE speaks protocol version " + version + ", not " + PROTOCOL_VERSION);
            System.exit(1);
        }
        String handshake = "Connected on port " + args[1] + "; may navigate: " + in.readObject()
                + ", to bytecode: " + in.readObject();
        final ZendeNoStandIn window = new ZendeNoStandIn(out, handshake);
        SwingUtilities.invokeLater(() -> window.setVisible(true));
        try {
            while (true) {
                final Object request = in.readObject();
                SwingUtilities.invokeLater(() -> window.received(request));
            }
        } catch (IOException e) {
            System.exit(0);
        }
    }

    private static Socket connect(int port) throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                return new Socket("localhost", port);
            } catch (IOException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private void received(Object request) {
        if (request instanceof RemoteProfilingRequest) {
            RemoteProfilingRequest profiling = (RemoteProfilingRequest) request;
            sessions.addElement(profiling.getId() + "  " + profiling.getName() + "  port " + profiling.getPort()
                    + (profiling.isNewWindow() ? "  new window" : "  reuse window")
                    + "  class path " + Arrays.asList(profiling.getClassPath()));
            sessionList.setSelectedIndex(sessions.size() - 1);
        } else if (request instanceof ShowErrorRequest) {
            status.setText("Error from the IDE: " + ((ShowErrorRequest) request).getMessage());
        }
    }

    private String selectedId() {
        Object session = sessionList.getSelectedValue();
        return session == null ? null : String.valueOf(session).split(" ")[0];
    }

    /**
     * Reads <code>pkg.Class</code>, <code>pkg.Class.method(type,type)</code> or <code>pkg.Class.&lt;init&gt;(type)</code>.
     */
    private NavigationRequest navigationRequest() {
        String name = location.getText().trim();
        String methodName = null;
        String[] parameterTypes = new String[0];
        int parenthesis = name.indexOf('(');
        if (parenthesis >= 0) {
            String parameters = name.substring(parenthesis + 1, name.lastIndexOf(')')).trim();
            parameterTypes = parameters.length() == 0 ? new String[0] : parameters.split("\\s*,\\s*");
            name = name.substring(0, parenthesis);
            methodName = name.substring(name.lastIndexOf('.') + 1);
            name = name.substring(0, name.lastIndexOf('.'));
        }
        int dot = name.lastIndexOf('.');
        return new NavigationRequest(selectedId(), dot < 0 ? "" : name.substring(0, dot), name.substring(dot + 1),
                methodName, parameterTypes, bytecode.isSelected());
    }

    private void send(Object request) {
        try {
            status.setText("Sent " + request.getClass().getSimpleName());
            out.writeObject(request);
            out.flush();
        } catch (IOException e) {
            status.setText("Could not send: " + e);
        }
    }
}
