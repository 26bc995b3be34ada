// Stand-in for JDeveloper's UnifiedBuildSystem: waits for the running build.
package oracle.jdeveloper.compiler;

import oracle.ide.compiler.Compiler;

public class UnifiedBuildSystem {
    private static final UnifiedBuildSystem instance = new UnifiedBuildSystem();

    public static UnifiedBuildSystem getInstance() {
        return instance;
    }

    public void join(long millis) throws InterruptedException {
        Compiler.getCompiler().join(millis);
    }
}
