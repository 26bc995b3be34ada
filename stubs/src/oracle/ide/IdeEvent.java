// Stand-in for JDeveloper's IdeEvent: handed to IdeListeners.
package oracle.ide;

public class IdeEvent {
}
