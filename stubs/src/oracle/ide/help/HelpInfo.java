// Stand-in for JDeveloper's HelpInfo: a help topic id.
package oracle.ide.help;

public class HelpInfo {
    private final String topicId;

    public HelpInfo(String topicId) {
        this.topicId = topicId;
    }
}
