// Stand-in for JDeveloper's JavaFile: a source file and the class named like it.
package oracle.javatools.parser.java.v2.model;

public class JavaFile {
    private final JavaClass primaryClass;

    public JavaFile(JavaClass primaryClass) {
        this.primaryClass = primaryClass;
    }

    public JavaClass getPrimaryClass() {
        return primaryClass;
    }
}
