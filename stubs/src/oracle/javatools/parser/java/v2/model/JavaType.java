// Stand-in for JDeveloper's JavaType: a type, by qualified name.
package oracle.javatools.parser.java.v2.model;

public class JavaType {
    private final String qualifiedName;

    public JavaType(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }
}
