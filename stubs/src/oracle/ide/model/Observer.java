// Stand-in for JDeveloper's model Observer: told of a node's updates.
package oracle.ide.model;

public interface Observer {
    void update(Object observed, UpdateMessage message);
}
