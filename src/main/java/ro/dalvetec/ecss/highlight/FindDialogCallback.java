package ro.dalvetec.ecss.highlight;

/**
 * What a find session asks of its dialog.
 */
public interface FindDialogCallback {

  /**
   * @return <code>true</code> to go on from the end of the document (searching backwards).
   */
  boolean confirmWrapToEnd();

  /**
   * @return <code>true</code> to go on from the beginning of the document (searching forward).
   */
  boolean confirmWrapToBeginning();

  /**
   * The current result changed: show it again.
   */
  void refreshResult();
}
