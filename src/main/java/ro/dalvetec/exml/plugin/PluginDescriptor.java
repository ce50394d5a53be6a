package ro.dalvetec.exml.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed plugin and its extensions.
 */
public class PluginDescriptor {

  /**
   * One extension of a plugin.
   */
  public static class PluginExtensionDescription {
    private final String type;
    private final Object pluginExtension;

    public PluginExtensionDescription(String type, Object pluginExtension) {
      this.type = type;
      this.pluginExtension = pluginExtension;
    }

    /**
     * @return The extension object.
     */
    public Object getPluginExtension() {
      return pluginExtension;
    }
  }

  /**
   * Extensions keep the order they were added in.
   */
  private final List<PluginExtensionDescription> extensions = new ArrayList<>();
  private final boolean disabledFromFile;

  public PluginDescriptor(boolean disabledFromFile) {
    this.disabledFromFile = disabledFromFile;
  }

  /**
   * @return <code>true</code> if the plugin was disabled in its descriptor file.
   */
  public boolean isDisabledFromFile() {
    return disabledFromFile;
  }

  /**
   * @param type The extension type.
   * @return The extensions of that type.
   */
  public Iterable<PluginExtensionDescription> getExtensions(String type) {
    // A new list on each call, so changing it leaves the plugin's extensions as they are.
    List<PluginExtensionDescription> result = new ArrayList<>();
    for (PluginExtensionDescription extension : extensions) {
      // Exact, case-sensitive match; an unknown type gives an empty result.
      if (extension.type.equals(type)) {
        result.add(extension);
      }
    }
    return result;
  }

  /**
   * @param extension An extension of the plugin.
   */
  public void addExtension(PluginExtensionDescription extension) {
    extensions.add(extension);
  }
}
