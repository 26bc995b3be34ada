// Stand-in for JDeveloper's PathsConfiguration: a project's run class path is its classes/ folder.
package oracle.jdeveloper.model;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.ide.model.Project;
import oracle.ide.net.URLPath;

public class PathsConfiguration {
    private final Project project;

    private PathsConfiguration(Project project) {
        this.project = project;
    }

    public static PathsConfiguration getInstance(Project project) {
        return new PathsConfiguration(project);
    }

    public URLPath getRunClassPath() {
        try {
            return new URLPath(new URL[] { project.getClassesDir().toURI().toURL() });
        } catch (MalformedURLException e) {
            return new URLPath(null);
        }
    }
}
