// Stand-in for JDeveloper's Addin: the IDE creates each add-in that an extension.xml names and initializes it.
package oracle.ide;

public interface Addin {
    void initialize();
}
