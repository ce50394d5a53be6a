package ro.dalvetec.options;

/**
 * Thrown when an object is not valid for persistence.
 */
public class InvalidPersistentObjException extends Exception {
}
