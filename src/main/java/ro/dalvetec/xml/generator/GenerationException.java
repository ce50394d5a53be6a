package ro.dalvetec.xml.generator;

/**
 * The generation failed or was cancelled.
 */
public class GenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  public GenerationException(String message) {
    // The message is the only detail kept. No cause is attached.
    super(message);
  }
}
