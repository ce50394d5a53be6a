/*
 * Four flags, fixed at construction and passed to ContentPage.load; callers read the pretty-print
 * and new-document flags through the getters.
 */
package ro.dalvetec.exml.editor;

/**
 * How content is loaded into a page.
 */
public class LoadOptions {

  private final boolean initialDocument;
  private final boolean prettyPrint;
  private final boolean newDocument;
  private final boolean textOnly;

  public LoadOptions(boolean initialDocument, boolean prettyPrint, boolean newDocument, boolean textOnly) {
    this.initialDocument = initialDocument;
    this.prettyPrint = prettyPrint;
    this.newDocument = newDocument;
    this.textOnly = textOnly;
  }

  public boolean isPrettyPrint() {
    return prettyPrint;
  }

  public boolean isNewDocument() {
    return newDocument;
  }
}
