// Stand-in for JDeveloper's JavaMethod: a method or constructor declared in a source file.
package oracle.javatools.parser.java.v2.model;

public class JavaMethod {
    private final JavaClass owningClass;
    private final int startOffset;

    public JavaMethod(JavaClass owningClass, int startOffset) {
        this.owningClass = owningClass;
        this.startOffset = startOffset;
    }

    public SourceElement getSourceElement() {
        return new SourceElement(startOffset);
    }

    public JavaClass getOwningClass() {
        return owningClass;
    }
}
