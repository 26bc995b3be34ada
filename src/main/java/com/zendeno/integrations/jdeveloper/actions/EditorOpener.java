/*
 * Runnable that opens a class's source in its default editor frame, moves the caret to the
 * method's start (or the class's start when no method is given), and then brings the IDE main
 * window to the front; the navigation handler posts it to the Swing event thread.
 */
package com.zendeno.integrations.jdeveloper.actions;

import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaMethod;

class EditorOpener implements Runnable {
    final JavaClass classToOpen;
    final JavaMethod methodToOpen;
    final ProjectNavigationHandler handler;

    EditorOpener(ProjectNavigationHandler handler, JavaClass javaClass, JavaMethod method) {
        this.handler = handler;
        classToOpen = javaClass;
        methodToOpen = method;
    }

    public void run() {
        Editor editor = EditorManager.getEditorManager().openDefaultEditorInFrame(classToOpen.getURL());
        // Non-code editors cannot jump to an offset, so the method ends here without raising the
        // main window.
        if (!(editor instanceof CodeEditor)) {
            return;
        }
        int startOffset;
        if (methodToOpen != null) {
            startOffset = methodToOpen.getSourceElement().getStartOffset();
        }
        else {
            startOffset = classToOpen.getSourceElement().getStartOffset();
        }
        // An offset of 0 leaves the caret where the editor put it.
        if (startOffset != 0) {
            ((CodeEditor) editor).gotoOffset(startOffset, 0);
        }
        Ide.getMainWindow().toFront();
    }
}
