package ro.dalvetec.servlet;

/**
 * The JVM was started without <code>--add-opens java.base/java.net=ALL-UNNAMED</code>, which the
 * file URL handler needs.
 */
public class AddOpensParameterRequiredException extends Exception {

  /**
   * The failure that revealed the missing option is kept as the cause.
   */
  public AddOpensParameterRequiredException(Throwable cause) {
    super("Start the JVM with --add-opens java.base/java.net=ALL-UNNAMED", cause);
  }
}
