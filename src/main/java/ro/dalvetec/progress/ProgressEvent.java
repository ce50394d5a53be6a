package ro.dalvetec.progress;

/**
 * A progress step.
 */
public class ProgressEvent {

  private final int value;

  /**
   * @param value The progress reached.
   */
  public ProgressEvent(int value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // For example, a value of 40 prints "progress 40".
    return "progress " + value;
  }
}
