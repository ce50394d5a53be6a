package ro.dalvetec.ecss.extensions.api.webapp.plugin;

/**
 * A servlet contributed by a plugin (web application form).
 */
public interface WebappServletPluginExtension {

  /**
   * @return The path the servlet is mapped to.
   */
  String getPath();

  /**
   * @return <code>true</code> if only an administrator may call the servlet.
   */
  boolean requiresAuthorization();
}
