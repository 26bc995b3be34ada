// Stand-in for JDeveloper's ContextMenuListener: adds items before a context menu shows.
package oracle.ide.controller;

import oracle.ide.Context;

public interface ContextMenuListener {
    void menuWillShow(ContextMenu menu);

    void menuWillHide(ContextMenu menu);

    boolean handleDefaultAction(Context context);
}
