/*
 * Resolves navigation requests against the project's Java model and opens the matching class or
 * method in the editor. navigateTo resolves the class, then, if a method is named, its parameter
 * types and the method itself, and hands the result to an EditorOpener on the Swing event thread.
 * The handler also carries the addin, project, port and a session id, which the profiled run
 * process reads.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.jdeveloper.ZendeNoAddin;
import com.zendeno.integrations.protocol.NavigationRequest;

import javax.swing.SwingUtilities;

import oracle.ide.model.Project;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.jdeveloper.java.JavaManager;

/**
 * Navigates to methods/classes using the IDE.
 */
public class ProjectNavigationHandler {
    /**
     * Set from the construction time in milliseconds.
     */
    private String sessionId;

    private ZendeNoAddin addin;

    private Project project;

    private int port;

    public ProjectNavigationHandler(ZendeNoAddin addin, Project project, int port) {
        this.addin = addin;
        this.project = project;
        this.port = port;
        sessionId = String.valueOf(System.currentTimeMillis());
    }

    public String getSessionId() {
        return sessionId;
    }

    public ZendeNoAddin getAddin() {
        return addin;
    }

    public Project getProject() {
        return project;
    }

    public int getPort() {
        return port;
    }

    public boolean navigateTo(NavigationRequest request) {
        JavaManager javaManager = JavaManager.getJavaManager(project);
        String packageName = request.getPackageName();
        String className = request.getClassName();
        // An empty package means the default package, so no dot is added; a '$' in nested names
        // such as Outer$Inner becomes '.' for the lookup.
        String qualifiedName = packageName.length() == 0 ? className : (packageName + "." + className);
        JavaClass javaClass = javaManager.getClass(qualifiedName.replace('$', '.'));
        if (javaClass == null) {
            return false;
        }
        JavaMethod method = null;
        if (request.getMethodName() != null) {
            String[] parameters = request.getParameterTypes();
            JavaType[] parameterClasses = new JavaType[parameters.length];
            // If any parameter type cannot be resolved, the method lookup is skipped and the class
            // itself is opened.
            boolean ok = true;
            for (int i = 0; i < parameterClasses.length; i++) {
                parameterClasses[i] = javaManager.getClass(parameters[i]);
                if (parameterClasses[i] == null) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                method = findMethod(javaClass, request.getMethodName(), parameterClasses);
                if (method != null) {
                    // A method found through getMethod may be declared in another class, so the
                    // editor opens that class instead.
                    javaClass = method.getOwningClass();
                }
            }
        }
        // Returns true once the class is found; the editor opens later on the event thread.
        openInEditor(javaClass, method);
        return true;
    }

    private void openInEditor(JavaClass javaClass, JavaMethod method) {
        SwingUtilities.invokeLater(new EditorOpener(this, javaClass, method));
    }

    private JavaMethod findMethod(JavaClass javaClass, String methodName, JavaType[] arguments) {
        JavaMethod method;

        // The name <init> marks a constructor.
        if (methodName.equals("<init>")) {
            method = javaClass.getDeclaredConstructor(arguments);
        }
        else {
            // Methods declared on the class itself are tried first, then getMethod.
            method = javaClass.getDeclaredMethod(methodName, arguments);
            if (method == null) {
                method = javaClass.getMethod(methodName, arguments);
            }
        }
        return method;
    }
}
