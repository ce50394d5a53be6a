package ro.dalvetec.exml.workspace.api.standalone;

/**
 * Gives the connection to the AI service, when one is configured.
 */
public interface AIAccessProvider {

  /**
   * @return <code>true</code> if an AI service is configured.
   */
  boolean isAIAccessAvailable();

  /**
   * @return The connection to the AI service, or <code>null</code> when none is configured.
   */
  Object getAIAccess();
}
