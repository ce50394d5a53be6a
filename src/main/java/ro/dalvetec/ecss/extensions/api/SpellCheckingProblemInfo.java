package ro.dalvetec.ecss.extensions.api;

import java.util.List;

/** A misspelled word: its place (the end exclusive), the word, the language checked and the words proposed instead. */
public class SpellCheckingProblemInfo {
  private final int startOffset;
  private final int endOffset;
  private final String word;
  private final String language;
  private final List<String> suggestions;
  /**
   * The end is exclusive: a word from 10 to 15 is five characters. The suggestions list is stored
   * as given.
   */
  public SpellCheckingProblemInfo(int startOffset, int endOffset, String word, String language, List<String> suggestions) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.word = word;
    this.language = language;
    this.suggestions = suggestions;
  }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  public String getWord() { return word; }
  public String getLanguage() { return language; }
  public List<String> getSuggestions() { return suggestions; }
}
