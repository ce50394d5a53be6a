package ro.dalvetec.ecss.webapp.dita;

/**
 * The title shown for a map entry, and whether it is final or may still change (for example when
 * it comes from the referenced topic, read later).
 */
public class DITAMapEntryTitleInfo {

  /**
   * Immutable. When isFinal is false, the caller may later replace the title.
   */
  private final String title;
  private final boolean isFinal;

  public DITAMapEntryTitleInfo(String title, boolean isFinal) {
    this.title = title;
    this.isFinal = isFinal;
  }

  public String getTitle() {
    return title;
  }

  public boolean isFinal() {
    return isFinal;
  }
}
