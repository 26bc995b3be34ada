// Stand-in for JDeveloper's Editor: a view on one file.
package oracle.ide.editor;

import oracle.ide.view.View;

public abstract class Editor extends View {
}
