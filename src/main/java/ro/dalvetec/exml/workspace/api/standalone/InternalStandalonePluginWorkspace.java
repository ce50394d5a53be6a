package ro.dalvetec.exml.workspace.api.standalone;

import ro.dalvetec.exml.workspace.api.PluginWorkspace;

/**
 * Parts of the workspace used only by the host program itself.
 */
public interface InternalStandalonePluginWorkspace extends PluginWorkspace {

  /**
   * @return The access to the AI service.
   */
  AIAccessProvider getAIAccessProvider();
}
