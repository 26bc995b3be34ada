// Stand-in for JDeveloper's JavaClass: a class read from the project's source text, or a type without source.
package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdeveloper.java.JavaManager;

public class JavaClass extends JavaType {
    private static final Pattern DECLARATION =
            Pattern.compile("(\\w+)\\s*\\(([^()]*)\\)\\s*(?:throws\\s+[\\w.,\\s]+)?\\{");
    private static final Pattern EXTENDS = Pattern.compile("\\bextends\\s+([\\w.]+)");

    private final URL url;
    private final String text;
    private final int start;
    private final int open;
    private final int close;
    private final JavaManager manager;

    /**
     * A type without source.
     */
    public JavaClass(String qualifiedName) {
        // In this stub a type without source has no methods, so every lookup on it gives null;
        // JDeveloper also reads the methods of compiled classes.
        this(qualifiedName, null, null, 0, 0, 0, null);
    }

    /**
     * @param text the file's text without comments and literals
     * @param start where the declaration starts
     * @param open the opening brace of the body
     * @param close the closing brace of the body
     */
    public JavaClass(String qualifiedName, URL url, String text, int start, int open, int close,
                     JavaManager manager) {
        super(qualifiedName);
        this.url = url;
        this.text = text;
        this.start = start;
        this.open = open;
        this.close = close;
        this.manager = manager;
    }

    public URL getURL() {
        return url;
    }

    public SourceElement getSourceElement() {
        return text == null ? null : new SourceElement(start);
    }

    public JavaMethod getDeclaredConstructor(JavaType[] parameters) {
        String name = getQualifiedName();
        return findDeclaration(name.substring(name.lastIndexOf('.') + 1), parameters);
    }

    public JavaMethod getDeclaredMethod(String name, JavaType[] parameters) {
        return findDeclaration(name, parameters);
    }

    /**
     * A declared method, or else one of the superclasses that the project's sources hold.
     */
    public JavaMethod getMethod(String name, JavaType[] parameters) {
        // Unlike JDeveloper, which also finds methods inherited from library classes, this stub
        // follows the extends clause only through the project's sources, so a method inherited
        // from a JDK superclass gives null.
        JavaMethod method = getDeclaredMethod(name, parameters);
        if (method != null || text == null) {
            return method;
        }
        Matcher matcher = EXTENDS.matcher(text).region(start, open);
        JavaClass superclass = matcher.find() ? manager.resolve(matcher.group(1), text) : null;
        return superclass == null ? null : superclass.getMethod(name, parameters);
    }

    private JavaMethod findDeclaration(String name, JavaType[] parameters) {
        if (text == null) {
            return null;
        }
        Matcher matcher = DECLARATION.matcher(text).region(open + 1, close);
        while (matcher.find()) {
            if (matcher.group(1).equals(name) && JavaManager.depth(text, open + 1, matcher.start()) == 0
                    && !text.substring(0, matcher.start()).trim().endsWith("new")
                    && parametersMatch(matcher.group(2), parameters)) {
                return new JavaMethod(this, JavaManager.lineStart(text, matcher.start()));
            }
        }
        return null;
    }

    /**
     * Compares declared parameter types with the given ones by simple name.
     */
    private static boolean parametersMatch(String declared, JavaType[] parameters) {
        String list = declared;
        for (String previous = null; !list.equals(previous);) {
            previous = list;
            list = list.replaceAll("<[^<>]*>", "");
        }
        list = list.replaceAll("@[\\w.]+|\\bfinal\\b", " ").replace("...", "[] ").trim();
        String[] declaredTypes = list.length() == 0 ? new String[0] : list.split(",");
        if (declaredTypes.length != parameters.length) {
            return false;
        }
        for (int i = 0; i < declaredTypes.length; i++) {
            String parameter = declaredTypes[i].trim();
            String type = parameter.substring(0, Math.max(parameter.lastIndexOf(' '), 0)).replace(" ", "");
            String given = parameters[i].getQualifiedName();
            if (!simpleName(type).equals(simpleName(given))) {
                return false;
            }
        }
        return true;
    }

    private static String simpleName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
