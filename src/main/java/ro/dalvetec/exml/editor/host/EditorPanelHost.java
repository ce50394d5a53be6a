package ro.dalvetec.exml.editor.host;

/**
 * The program holding the editor panels.
 */
public interface EditorPanelHost {

  /** Saves every modified document. */
  void saveAll();
}
