package ro.dalvetec.contentcompletion;

/**
 * A content completion proposal.
 */
public class CompletionProposal {

  private final String insertText;

  /**
   * @param insertText The text inserted when the proposal is chosen.
   */
  public CompletionProposal(String insertText) {
    this.insertText = insertText;
  }

  public String getInsertText() {
    return insertText;
  }

  @Override
  public String toString() {
    return insertText;
  }
}
