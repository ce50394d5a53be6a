package ro.dalvetec.exml.editor.xmleditor;

/**
 * Marks a run of validations that belong together; sessions may nest.
 */
public class EditorSession {

  private static final EditorSession instance = new EditorSession();

  /**
   * Nesting count: each begin adds one and each matching end takes one away.
   */
  private int depth;

  public static EditorSession getInstance() {
    return instance;
  }

  public synchronized void begin() {
    depth++;
  }

  public synchronized void end() {
    depth--;
  }
}
