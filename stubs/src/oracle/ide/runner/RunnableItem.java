// Stand-in for JDeveloper's RunnableItem: keeps no state here, so reset has nothing to clear.
package oracle.ide.runner;

public class RunnableItem {
    public static void reset() {
    }
}
