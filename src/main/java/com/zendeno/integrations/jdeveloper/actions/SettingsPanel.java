/*
 * Settings page with a path field plus a browse button, three mutually exclusive window-policy
 * radio buttons and a JRE options section. onEntry copies the stored settings into the controls
 * and onExit writes them back, both to a settings object found in the traversable context or, if
 * absent, the shared instance. Construction builds the components, then lays them out, then
 * attaches the browse listener, which reads and writes executableField directly.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.jdeveloper.ZendeNoSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

public class SettingsPanel extends DefaultTraversablePanel {
    /**
     * Package-private so BrowseListener can read and replace its text.
     */
    JTextField executableField;
    // browse button next to the executable field
    private JButton browseButton;
    private JRadioButton askRadio;
    private JRadioButton newWindowRadio;
    private JRadioButton reuseRadio;
    private ButtonGroup radioGroup;

    /**
     * Order matters: layout and listener registration use the components that createFields makes.
     */
    public SettingsPanel() {
        createFields();
        layoutPanel();
        registerListeners();
    }

    public void onEntry(TraversableContext value) {
        ZendeNoSettings settings = loadSettings(value);

        executableField.setText(settings.getExecutable());

        JRadioButton radio;
        // Any policy value other than the always and reuse constants selects the ask option.
        switch (settings.getOpenWindowPolicy()) {
            case ZendeNoSettings.OPEN_WINDOW_ALWAYS:
                radio = newWindowRadio;
                break;
            case ZendeNoSettings.OPEN_WINDOW_REUSE:
                radio = reuseRadio;
                break;
            default:
                radio = askRadio;
        }
        // Selecting one button deselects the others because all three share radioGroup.
        radio.setSelected(true);
    }

    public void onExit(TraversableContext context) {
        ZendeNoSettings settings = loadSettings(context);

        settings.setExecutable(executableField.getText());

        // If neither always nor reuse is selected, ask is stored, mirroring onEntry's default.
        int policy;
        if (newWindowRadio.isSelected()) {
            policy = ZendeNoSettings.OPEN_WINDOW_ALWAYS;
        }
        else if (reuseRadio.isSelected()) {
            policy = ZendeNoSettings.OPEN_WINDOW_REUSE;
        }
        else {
            policy = ZendeNoSettings.OPEN_WINDOW_ASK;
        }
        settings.setOpenWindowPolicy(policy);
    }

    private ZendeNoSettings loadSettings(TraversableContext value) {
        // Falls back to the shared instance when the context holds no settings under KEY.
        ZendeNoSettings settings = (ZendeNoSettings) value.find(ZendeNoSettings.KEY);
        if (settings == null) {
            settings = ZendeNoSettings.getInstance();
        }
        return settings;
    }

    /**
     * Sets up the swing components. This does not do layout or listener
     * registration.
     */
    private void createFields() {
        executableField = new JTextField("", 20);

        browseButton = new JButton("\u00b7\u00b7\u00b7");
        browseButton.setFont(browseButton.getFont().deriveFont(Font.BOLD));
        // The button keeps its preferred width but takes the text field's height so both line up
        // in the row.
        Dimension prefSize = browseButton.getPreferredSize();
        prefSize.height = executableField.getPreferredSize().height;
        browseButton.setPreferredSize(prefSize);
        browseButton.setMaximumSize(prefSize);

        askRadio = new JRadioButton("Ask each time ");
        newWindowRadio = new JRadioButton("Always new window ");
        reuseRadio = new JRadioButton("Reuse last window ");
        radioGroup = new ButtonGroup();
        radioGroup.add(askRadio);
        radioGroup.add(newWindowRadio);
        radioGroup.add(reuseRadio);
    }

    private void layoutPanel() {
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        // Each section row stretches horizontally; the later rows reuse this constraint object and
        // change only gridy.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.createExecutablePanel(), constraints);
        constraints.gridy++;
        this.add(this.createWindowPolicyPanel(), constraints);

        constraints.gridy++;
        this.add(this.createJrePanel(), constraints);

        constraints.gridy++;
        // A final empty panel takes all extra vertical space, keeping the sections packed at the
        // top.
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        this.add(new JPanel(), constraints);
    }

    private void registerListeners() {
        this.browseButton.addActionListener(new BrowseListener(this));
    }

    final Window getParentWindow() {
        // Returns null while the panel is not inside a window.
        return (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
    }

    private Component createExecutablePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("ZendeNo executable"));
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        // The field absorbs extra width, while the button, with weight 0 and no fill, keeps its
        // size on the right.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(executableField, constraints);

        constraints.gridx = 1;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        panel.add(browseButton, constraints);

        return panel;
    }

    private Component createWindowPolicyPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 3));
        panel.setBorder(BorderFactory.createTitledBorder("Open new window in ZendeNo"));
        panel.add(askRadio);
        panel.add(newWindowRadio);
        panel.add(reuseRadio);
        return panel;
    }

    private JPanel createJrePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("JRE options"));
        return panel;
    }

}
