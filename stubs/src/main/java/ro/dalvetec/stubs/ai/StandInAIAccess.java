/*
 * STAND-IN for the AI service that the web application reaches through WebAuthorAIAccess. The
 * real service is outside this project and cannot be had here. This stand-in needs no sign-in and
 * "expands" a template by returning it with the user's request written in front as an XML comment.
 * Enable it with -Dwebapp.ai.access=ro.dalvetec.stubs.ai.StandInAIAccess
 */
package ro.dalvetec.stubs.ai;

import java.util.Map;

import ro.dalvetec.ecss.webapp.access.WebAuthorAIAccess;

public class StandInAIAccess implements WebAuthorAIAccess {

  @Override
  public String expandFileTemplate(String templateDescription, String templateContent, String userPrompt,
      Map<String, Object> params) {
    String request = userPrompt == null ? "" : userPrompt.replace("--", "- -");
    return "<!-- " + request + " -->\n" + (templateContent == null ? "" : templateContent);
  }

  @Override
  public Boolean isRequiringAuthentication() {
    return Boolean.FALSE;
  }

  @Override
  public String getAuthenticationLocation() {
    return null;
  }

  @Override
  public Boolean isAuthenticated(Map<String, Object> params) {
    return Boolean.TRUE;
  }
}
