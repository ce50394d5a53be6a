package ro.dalvetec.exml.workspace.api;

/**
 * Gives access to the workspace of the running host program.
 */
public class PluginWorkspaceProvider {

  /**
   * Volatile so that a workspace set by the host's start code is seen by other threads without
   * locking.
   */
  private static volatile PluginWorkspace pluginWorkspace;

  /**
   * Private, because the class is used only through its static methods.
   */
  private PluginWorkspaceProvider() {
  }

  /**
   * @return The workspace set by the host program at start, or <code>null</code> before that.
   */
  public static PluginWorkspace getPluginWorkspace() {
    return pluginWorkspace;
  }

  /**
   * Called by the host program when it starts.
   *
   * @param workspace The workspace.
   */
  public static void setPluginWorkspace(PluginWorkspace workspace) {
    pluginWorkspace = workspace;
  }
}
