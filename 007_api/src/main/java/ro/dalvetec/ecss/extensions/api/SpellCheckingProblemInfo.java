package ro.dalvetec.ecss.extensions.api;

/** A misspelled word: its place, the word and the language checked. */
public class SpellCheckingProblemInfo {
  private final int startOffset;
  private final int endOffset;
  private final String word;
  private final String language;
  public SpellCheckingProblemInfo(int startOffset, int endOffset, String word, String language) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.word = word;
    this.language = language;
  }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  public String getWord() { return word; }
  public String getLanguage() { return language; }
}
