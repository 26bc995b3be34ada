// Stand-in for JDeveloper's ViewSelectionEvent: the selection in a view changed.
package oracle.ide.view;

import java.util.EventObject;

public class ViewSelectionEvent extends EventObject {
    public ViewSelectionEvent(View view) {
        super(view);
    }
}
