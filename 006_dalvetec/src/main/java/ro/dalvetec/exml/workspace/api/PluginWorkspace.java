package ro.dalvetec.exml.workspace.api;

/**
 * The workspace that plugins and the application code reach through {@link PluginWorkspaceProvider}.
 * The host program hands its implementation to the provider when it starts.
 */
public interface PluginWorkspace {
}
