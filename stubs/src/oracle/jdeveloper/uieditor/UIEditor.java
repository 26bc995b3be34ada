// Stand-in for JDeveloper's UIEditor (the visual Swing designer): never opened here.
package oracle.jdeveloper.uieditor;

import oracle.ide.editor.Editor;

public abstract class UIEditor extends Editor {
}
