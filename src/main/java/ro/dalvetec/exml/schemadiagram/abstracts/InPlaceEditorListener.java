package ro.dalvetec.exml.schemadiagram.abstracts;

/**
 * Told when in-place editing stops.
 */
public interface InPlaceEditorListener {

  /**
   * @param doCommit <code>true</code> if the value must be committed.
   * @param fromFocus <code>true</code> if editing stopped because the focus was lost.
   */
  void editingStopped(boolean doCommit, boolean fromFocus);
}
