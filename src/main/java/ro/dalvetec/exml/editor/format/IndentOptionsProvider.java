package ro.dalvetec.exml.editor.format;

/**
 * Gives the indent options of an editor.
 */
public interface IndentOptionsProvider {

  /**
   * Returns the options used when this editor's document is serialized.
   */
  IndentOptions getIndentOptions();
}
