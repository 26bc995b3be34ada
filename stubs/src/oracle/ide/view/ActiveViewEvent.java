// Stand-in for JDeveloper's ActiveViewEvent: another view became active.
package oracle.ide.view;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {
    public ActiveViewEvent(View view) {
        super(view);
    }
}
