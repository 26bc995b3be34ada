// Stand-in for JDeveloper's IdeSettings: the settings pages and the Tools > Preferences dialog.
package oracle.ide.config;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.Navigable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Copyable;

public class IdeSettings {
    private static final List pages = new ArrayList();

    public static void registerUI(Navigable page) {
        pages.add(page);
    }

    /**
     * Shows the pages on copies of the settings; OK copies them back.
     */
    public static void showPreferences(Frame owner) {
        final Map originals = new HashMap();
        final Map copies = new HashMap();
        for (Iterator it = ClientSetting.settings.values().iterator(); it.hasNext();) {
            Map data = ((ClientSetting) it.next()).data;
            for (Iterator keys = data.keySet().iterator(); keys.hasNext();) {
                Object key = keys.next();
                if (data.get(key) instanceof Copyable) {
                    originals.put(key, data.get(key));
                    copies.put(key, ((Copyable) data.get(key)).copyTo(null));
                }
            }
        }
        final TraversableContext context = new TraversableContext(copies);
        final JDialog dialog = new JDialog(owner, "Preferences", true);
        final CardLayout cards = new CardLayout();
        final JPanel pagePanel = new JPanel(cards);
        final List panels = new ArrayList();
        String[] labels = new String[pages.size()];
        for (int i = 0; i < labels.length; i++) {
            Navigable page = (Navigable) pages.get(i);
            labels[i] = page.getLabel();
            try {
                DefaultTraversablePanel panel = (DefaultTraversablePanel) page.getPanelClass().newInstance();
                panel.onEntry(context);
                panels.add(panel);
                pagePanel.add(panel, labels[i]);
            } catch (Exception e) {
                throw new RuntimeException("Could not create the page " + labels[i], e);
            }
        }
        final JList list = new JList(labels);
        list.addListSelectionListener(e -> cards.show(pagePanel, String.valueOf(list.getSelectedValue())));
        list.setSelectedIndex(0);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            for (Iterator it = panels.iterator(); it.hasNext();) {
                ((DefaultTraversablePanel) it.next()).onExit(context);
            }
            for (Iterator it = copies.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                ((Copyable) copies.get(key)).copyTo(originals.get(key));
            }
            dialog.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
        dialog.getContentPane().add(pagePanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
