// Stand-in for JDeveloper's Copyable: settings that the Preferences dialog edits as a copy.
package oracle.ide.util;

public interface Copyable {
    /**
     * Copies this into the target, or into a new object when the target is null, and returns it.
     */
    Object copyTo(Object target);
}
