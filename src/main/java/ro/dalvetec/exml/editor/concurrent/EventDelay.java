package ro.dalvetec.exml.editor.concurrent;

/**
 * How long to wait for more events of a kind before handling the last one.
 */
public class EventDelay {
  private final int millis;

  /**
   * @param millis The delay in milliseconds.
   */
  public EventDelay(int millis) {
    // Stored as given; zero or negative values are not rejected.
    this.millis = millis;
  }

  public int getMillis() {
    return millis;
  }
}
