// Stand-in for JDeveloper's MenuConstants: menu item weights.
package oracle.ide.controller;

public class MenuConstants {
    public static float increment(float weight) {
        return weight + 0.01f;
    }
}
