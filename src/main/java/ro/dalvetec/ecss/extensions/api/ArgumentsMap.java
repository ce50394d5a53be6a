package ro.dalvetec.ecss.extensions.api;

/** The arguments of an operation, by name. */
public interface ArgumentsMap {
  /**
   * The value is untyped; the caller casts it.
   */
  Object getArgumentValue(String argumentName);
}
