// Stand-in for JDeveloper's IdeConstants: the update message ids the system node sends.
package oracle.ide;

public interface IdeConstants {
    int ACTIVE_PROJECT_CHANGED = 1;
}
