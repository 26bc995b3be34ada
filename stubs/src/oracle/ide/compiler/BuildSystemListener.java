// Stand-in for JDeveloper's BuildSystemListener: told when a build starts and ends.
package oracle.ide.compiler;

import oracle.ide.Context;

public interface BuildSystemListener {
    void buildWillStart(Context context);

    void buildFinished(int errors, int warnings, int files);
}
