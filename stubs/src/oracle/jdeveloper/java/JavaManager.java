// Stand-in for JDeveloper's JavaManager: finds classes in a project's source text under src/.
package oracle.jdeveloper.java;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.model.Project;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;

public class JavaManager {
    private static final Map managers = new HashMap();
    private static final Set PRIMITIVES = new HashSet(Arrays.asList(new String[] {
            "boolean", "byte", "char", "short", "int", "long", "float", "double" }));
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s+([\\w.]+)\\s*;");

    private final Project project;

    private JavaManager(Project project) {
        this.project = project;
    }

    public static synchronized JavaManager getJavaManager(Project project) {
        JavaManager manager = (JavaManager) managers.get(project);
        if (manager == null) {
            manager = new JavaManager(project);
            managers.put(project, manager);
        }
        return manager;
    }

    /**
     * @return the class of that name in the project's sources, a primitive or JDK type without source, or null
     */
    public JavaClass getClass(String name) {
        // This stub looks only under the project's src folder, then among primitives and the JDK
        // classes that the system class loader knows, whereas JDeveloper also searches the
        // libraries on the project's class path. Any name with a bracket skips the source search,
        // so an array of a project class, such as a Foo[] where Foo is defined under src, gives
        // null here.
        String[] parts = name.split("\\.");
        for (int i = parts.length; i > 0 && name.indexOf('[') < 0; i--) {
            File file = new File(project.getSourceDir(), String.join("/", Arrays.copyOf(parts, i)) + ".java");
            if (file.isFile()) {
                return findClass(name, file, Arrays.copyOfRange(parts, i - 1, parts.length));
            }
        }
        String type = name.replace("[]", "");
        return PRIMITIVES.contains(type) || isJdkClass(type) || isJdkClass("java.lang." + type)
                ? new JavaClass(name) : null;
    }

    /**
     * @return the class named like the file
     */
    public JavaFile getFile(URL url) {
        try {
            File file = new File(url.toURI());
            Matcher matcher = PACKAGE.matcher(blank(read(file)));
            String packagePrefix = matcher.find() ? matcher.group(1) + "." : "";
            return new JavaFile(getClass(packagePrefix + file.getName().replaceFirst("\\.java$", "")));
        } catch (URISyntaxException e) {
            return new JavaFile(null);
        }
    }

    /**
     * Resolves a name used in a source: in the source's package first, then as it stands.
     */
    public JavaClass resolve(String name, String sourceText) {
        Matcher matcher = PACKAGE.matcher(sourceText);
        JavaClass javaClass = matcher.find() ? getClass(matcher.group(1) + "." + name) : null;
        return javaClass != null ? javaClass : getClass(name);
    }

    private static boolean isJdkClass(String name) {
        try {
            return Class.forName(name, false, ClassLoader.getSystemClassLoader()).getName().startsWith("java");
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * Finds the top level class and the nested ones in it, each at the outer level of the one before.
     */
    private JavaClass findClass(String qualifiedName, File file, String[] names) {
        // This stub finds declarations with regular expressions and brace counts over the blanked
        // text, where JDeveloper parses the source with its Java parser.
        String text = blank(read(file));
        int start = 0;
        int open = -1;
        int close = text.length();
        for (int n = 0; n < names.length; n++) {
            Matcher matcher = Pattern.compile("\\b(?:class|interface|enum)\\s+" + names[n] + "\\b").matcher(text)
                    .region(open + 1, close);
            boolean found = false;
            while (!found && matcher.find()) {
                found = depth(text, open + 1, matcher.start()) == 0;
            }
            if (!found) {
                return null;
            }
            start = lineStart(text, matcher.start());
            open = text.indexOf('{', matcher.end());
            close = open;
            for (int depth = 0; close < text.length(); close++) {
                depth += text.charAt(close) == '{' ? 1 : text.charAt(close) == '}' ? -1 : 0;
                if (depth == 0) {
                    break;
                }
            }
        }
        try {
            return new JavaClass(qualifiedName, file.toURI().toURL(), text, start, open, close, this);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * @return the braces opened and not closed between the two offsets
     */
    public static int depth(String text, int from, int to) {
        int depth = 0;
        for (int i = from; i < to; i++) {
            depth += text.charAt(i) == '{' ? 1 : text.charAt(i) == '}' ? -1 : 0;
        }
        return depth;
    }

    /**
     * @return the offset of the first character that is not white space on the line of the offset
     */
    public static int lineStart(String text, int offset) {
        int start = text.lastIndexOf('\n', offset) + 1;
        while (start < offset && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        return start;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Blanks out comments and string and character literals, keeping every offset.
     */
    private static String blank(String source) {
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            char next = i + 1 < chars.length ? chars[i + 1] : 0;
            if (c == '/' && (next == '/' || next == '*')) {
                int end = next == '/' ? source.indexOf('\n', i) : source.indexOf("*/", i + 2) + 2;
                end = end < i + 2 ? chars.length : end;
                for (; i < end; i++) {
                    chars[i] = chars[i] == '\n' ? '\n' : ' ';
                }
                i--;
            } else if (c == '"' || c == '\'') {
                for (i++; i < chars.length && chars[i] != c && chars[i] != '\n'; i++) {
                    if (chars[i] == '\\' && i + 1 < chars.length) {
                        chars[i++] = ' ';
                    }
                    chars[i] = ' ';
                }
            }
        }
        return new String(chars);
    }
}
