// Stand-in for JDeveloper's SourceElement: where a declaration starts in its file.
package oracle.javatools.parser.java.v2.model;

public class SourceElement {
    private final int startOffset;

    public SourceElement(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }
}
