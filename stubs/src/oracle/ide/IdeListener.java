// Stand-in for JDeveloper's IdeListener: told of the IDE's start and end.
package oracle.ide;

public interface IdeListener {
    void addinsLoaded(IdeEvent event);

    void mainWindowOpened(IdeEvent event);

    void mainWindowClosing(IdeEvent event);
}
