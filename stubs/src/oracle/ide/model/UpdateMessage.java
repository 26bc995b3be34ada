// Stand-in for JDeveloper's UpdateMessage: what changed, by id.
package oracle.ide.model;

public class UpdateMessage {
    private final int messageId;

    public UpdateMessage(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageID() {
        return messageId;
    }
}
