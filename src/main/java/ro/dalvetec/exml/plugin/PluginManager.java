package ro.dalvetec.exml.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins installed in the host program. The host adds each plugin it loads.
 */
public class PluginManager {

  private static final PluginManager INSTANCE = new PluginManager();

  /**
   * Copy-on-write, so plugins can be added while others iterate over a snapshot.
   */
  private final List<PluginDescriptor> pluginDescriptors = new CopyOnWriteArrayList<>();

  private PluginManager() {
  }

  public static PluginManager getInstance() {
    return INSTANCE;
  }

  /**
   * @return The installed plugins.
   */
  public List<PluginDescriptor> getPluginDescriptors() {
    // The live list is returned; what is added to it becomes a plugin.
    return pluginDescriptors;
  }

  /**
   * @param descriptor A plugin the host has loaded.
   */
  public void addPlugin(PluginDescriptor descriptor) {
    pluginDescriptors.add(descriptor);
  }
}
