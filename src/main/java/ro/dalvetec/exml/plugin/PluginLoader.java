package ro.dalvetec.exml.plugin;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;

/**
 * Loads the plugins' servlet extensions ("WebappServlet") that the class path declares as services
 * of {@link ServletPluginExtension}, adds each as a plugin to the {@link PluginManager} and starts it
 * with the web application's context.
 */
public class PluginLoader {
  private static final Logger log = LoggerFactory.getLogger(PluginLoader.class);

  private PluginLoader() {
  }

  public static void loadServletExtensions(final javax.servlet.ServletContext context) {
    // Services are found through this class's loader, so only its class path is searched.
    for (ServletPluginExtension extension : ServiceLoader.load(ServletPluginExtension.class,
        PluginLoader.class.getClassLoader())) {
      // Each extension becomes its own plugin, not disabled from a file.
      PluginDescriptor plugin = new PluginDescriptor(false);
      plugin.addExtension(new PluginDescriptor.PluginExtensionDescription("WebappServlet", extension));
      try {
        // The plugin is added only after init succeeds. A failing extension is logged and the rest
        // still load.
        extension.init(() -> context::getAttribute);
        PluginManager.getInstance().addPlugin(plugin);
        log.info("Plugin servlet extension '{}' ({}) started", extension.getPath(), extension.getClass().getName());
      } catch (ServletException e) {
        log.error("Plugin servlet extension " + extension.getClass().getName() + " could not start", e);
      }
    }
  }
}
