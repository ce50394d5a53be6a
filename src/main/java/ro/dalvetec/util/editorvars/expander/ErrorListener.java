package ro.dalvetec.util.editorvars.expander;

import ro.dalvetec.util.editorvars.parser.ParseException;

/**
 * Told about the errors found while parsing an editor variables expression.
 */
public interface ErrorListener {

  /**
   * @param error The parse error.
   */
  void error(ParseException error);
}
