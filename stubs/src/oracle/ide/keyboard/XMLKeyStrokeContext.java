// Stand-in for JDeveloper's XMLKeyStrokeContext: a named set of actions that can get key strokes.
package oracle.ide.keyboard;

import java.util.HashSet;
import java.util.Set;

public class XMLKeyStrokeContext {
    public XMLKeyStrokeContext(String name) {
    }

    public Set getAllActions(boolean isRecording) {
        return new HashSet();
    }
}
