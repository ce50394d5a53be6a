package ro.dalvetec.ecss.webapp.access;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The connection of the web application to an AI service.
 */
public interface WebAuthorAIAccess {

  /**
   * Asks the AI service to fill in a file template.
   *
   * @param templateDescription What the template is for.
   * @param templateContent The template.
   * @param userPrompt What the user asked for.
   * @param params Call parameters (the request under "servlet-request").
   * @return The content of the new file.
   */
  String expandFileTemplate(String templateDescription, String templateContent, String userPrompt,
      Map<String, Object> params) throws IOException, InterruptedException, ExecutionException, TimeoutException;

  /**
   * @return <code>true</code> if the user must sign in to the AI service.
   */
  Boolean isRequiringAuthentication();

  /**
   * @return Where the user signs in to the AI service.
   */
  String getAuthenticationLocation();

  /**
   * @param params Call parameters (the request under "servlet-request").
   * @return <code>true</code> if the user is signed in to the AI service.
   */
  Boolean isAuthenticated(Map<String, Object> params);
}
