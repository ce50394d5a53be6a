package ro.dalvetec.options;

import java.lang.reflect.Field;

/**
 * Thrown when a persistent class holds a field of a type that cannot be serialized.
 */
public class WrongFieldTypeException extends Exception {

  public WrongFieldTypeException(Field field, String message) {
    // The message starts with the field's description. For example, "private int a.B.c: " is
    // followed by the message.
    super(field + ": " + message);
  }
}
