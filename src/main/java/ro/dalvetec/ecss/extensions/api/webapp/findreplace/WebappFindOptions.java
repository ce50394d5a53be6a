/*
 * Holds two mutable search switches, case matching and whole-word matching, each false until its
 * setter changes it.
 */
package ro.dalvetec.ecss.extensions.api.webapp.findreplace;

/**
 * How text is searched.
 */
public class WebappFindOptions {

  private boolean matchCase;
  private boolean wholeWords;

  public boolean isMatchCase() {
    return matchCase;
  }

  public void setMatchCase(boolean matchCase) {
    this.matchCase = matchCase;
  }

  public boolean isWholeWords() {
    return wholeWords;
  }

  public void setWholeWords(boolean wholeWords) {
    this.wholeWords = wholeWords;
  }
}
