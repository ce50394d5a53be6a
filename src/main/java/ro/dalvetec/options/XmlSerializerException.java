package ro.dalvetec.options;

/**
 * Thrown when a class cannot be serialized.
 */
public class XmlSerializerException extends Exception {

  public XmlSerializerException(String message) {
    // Only a message is kept, with no cause.
    super(message);
  }
}
