// Stand-in for JDeveloper's ViewSelectionListener: told when the selection in a view changes.
package oracle.ide.view;

public interface ViewSelectionListener {
    void viewSelectionChanged(ViewSelectionEvent event);
}
