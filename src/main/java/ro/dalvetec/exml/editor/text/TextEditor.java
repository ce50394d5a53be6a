/*
 * A text area with a 13-point plain monospaced font and a tab size of 4.
 */
package ro.dalvetec.exml.editor.text;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * The text area of a text page.
 */
public class TextEditor extends JTextArea {

  private static final long serialVersionUID = 1L;

  public TextEditor() {
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    setTabSize(4);
  }

  public void setCaretOffset(int offset) {
    // Clamps to the document length; for example, offset 50 in a 30-character text puts the caret
    // at 30.
    setCaretPosition(Math.min(offset, getDocument().getLength()));
  }
}
