/*
 * STAND-IN for the AI service that the web application reaches through WebAuthorAIAccess. The
 * real service is outside this project and cannot be had here. This stand-in needs no sign-in and
 * "expands" a template by returning it with the user's request written in front as an XML comment;
 * each ${attach(URL)} reference in the request is replaced by the text read from its URL.
 * Enable it with -Dwebapp.ai.access=ro.dalvetec.stubs.ai.StandInAIAccess
 */
package ro.dalvetec.stubs.ai;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.ecss.webapp.access.WebAuthorAIAccess;

public class StandInAIAccess implements WebAuthorAIAccess {

  @Override
  public String expandFileTemplate(String templateDescription, String templateContent, String userPrompt,
      Map<String, Object> params) throws IOException {
    StringBuilder request = new StringBuilder();
    Matcher attach = Pattern.compile("\\$\\{attach\\((.+?)\\)\\}").matcher(userPrompt == null ? "" : userPrompt);
    while (attach.find()) {
      try (InputStream in = new URL(attach.group(1)).openStream()) {
        attach.appendReplacement(request, Matcher.quoteReplacement(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
      }
    }
    attach.appendTail(request);
    return "<!-- " + request.toString().replace("--", "- -") + " -->\n" + (templateContent == null ? "" : templateContent);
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
