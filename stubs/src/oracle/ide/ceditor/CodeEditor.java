// Stand-in for JDeveloper's CodeEditor: a text area on a source file.
package oracle.ide.ceditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;

public class CodeEditor extends Editor {
    private final Node node;
    private final JTextArea textArea;
    private final JScrollPane scrollPane;

    public CodeEditor(Node node) {
        this.node = node;
        textArea = new JTextArea(node.getText());
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setCaretPosition(0);
        scrollPane = new JScrollPane(textArea);
        watch(textArea, EditorManager.getEditorManager().getContextMenu());
    }

    public Context getContext() {
        return new Context(this, Ide.getActiveWorkspace(), node.getProject(), node);
    }

    public JScrollPane getGUI() {
        return scrollPane;
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    /**
     * Moves the caret to the offset, selects the given length and marks the line.
     */
    public void gotoOffset(int offset, int length) {
        textArea.requestFocusInWindow();
        textArea.setCaretPosition(Math.min(offset, textArea.getDocument().getLength()));
        textArea.moveCaretPosition(Math.min(offset + length, textArea.getDocument().getLength()));
        try {
            int line = textArea.getLineOfOffset(textArea.getCaretPosition());
            textArea.getHighlighter().removeAllHighlights();
            textArea.getHighlighter().addHighlight(textArea.getLineStartOffset(line), textArea.getLineEndOffset(line),
                    new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
        } catch (BadLocationException e) {
            // the caret is always in the text
        }
    }
}
