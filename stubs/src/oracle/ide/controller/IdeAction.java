// Stand-in for JDeveloper's IdeAction: one action per command id, performed by its controllers.
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.Ide;

public class IdeAction extends AbstractAction {
    private static final Map actions = new HashMap();

    private final int commandId;
    private final List controllers = new ArrayList();

    private IdeAction(int commandId, String name, Icon icon) {
        super(name, icon);
        this.commandId = commandId;
    }

    public static synchronized IdeAction get(int commandId, String commandClass, String name, String category,
                                             Integer mnemonic, Icon icon, Object data, boolean enabled) {
        IdeAction action = (IdeAction) actions.get(Integer.valueOf(commandId));
        if (action == null) {
            action = new IdeAction(commandId, name, icon);
            action.setEnabled(enabled);
            actions.put(Integer.valueOf(commandId), action);
        }
        return action;
    }

    public static IdeAction get(int commandId, String name, Integer mnemonic) {
        return get(commandId, null, name, null, mnemonic, null, null, true);
    }

    public void addController(Controller controller) {
        controllers.add(controller);
    }

    public int getCommandId() {
        return commandId;
    }

    /**
     * Asks the controllers to handle the action in the last active view's context.
     */
    public void actionPerformed(ActionEvent event) {
        Context context = new Context(Ide.getMainWindow().getLastActiveView().getContext());
        for (Iterator it = controllers.iterator(); it.hasNext();) {
            if (((Controller) it.next()).handleEvent(this, context)) {
                return;
            }
        }
    }
}
