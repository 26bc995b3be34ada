// Stand-in for JDeveloper's ChangeEventSource: settings that tell of their changes; nothing listens here.
package oracle.ide.config;

public class ChangeEventSource {
    public void fireChangeEvent() {
    }
}
