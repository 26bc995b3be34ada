// Stand-in for JDeveloper's KeyStrokeContextRegistry: the key stroke contexts, kept in a list.
package oracle.ide.keyboard;

import java.util.ArrayList;
import java.util.List;

public class KeyStrokeContextRegistry {
    private final List contexts = new ArrayList();

    public void addContext(XMLKeyStrokeContext context) {
        contexts.add(context);
    }
}
