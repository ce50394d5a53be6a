/*
 * Exposes REST endpoints that report whether AI access is available and authenticated, give the
 * authentication location, and expand a file template from a user prompt. The availability check
 * asks the workspace's AI access provider directly. Every other endpoint fetches the current
 * access object from that provider and returns null or false when there is none. Endpoints that
 * need the caller's context convert the servlet request to the plugin API's request type and pass
 * it in a map under a fixed key. Before expansion, attachment references in the prompt are
 * rewritten to carry the file content inline as URL-safe base64.
 */
package ro.dalvetec.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.webapp.access.WebAuthorAIAccess;
import ro.dalvetec.ecss.webapp.plugin.WebappPluginsServletDispatcher;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.standalone.InternalStandalonePluginWorkspace;
import ro.dalvetec.servlet.errors.RestResponseException;
import ro.dalvetec.servlet.util.RESTUtil;

@Path("/rest/v28.1.0/ai")
public class RESTAIAccess {

  private static final Logger log = LoggerFactory.getLogger(RESTAIAccess.class);

  /**
   * Key under which the converted servlet request is put into the parameter map passed to the AI
   * access calls.
   */
  public static final String SERVLET_REQUEST_KEY = "servlet-request";

  /**
   * JSON body of the template expansion request. attachedFilesMap maps each attached file name to
   * its standard base64 content.
   */
  public static class ExpandFileTemplateParams {

    public String templateDescription;
    public String userPrompt;
    public String templateContent;
    public Map<String, String> attachedFilesMap;

    public String getTemplateDescription() {
      return templateDescription;
    }

    public String getUserPrompt() {
      return userPrompt;
    }

    public String getTemplateContent() {
      return templateContent;
    }

    public Map<String, String> getAttachedFilesMap() {
      return attachedFilesMap;
    }

    public void setTemplateDescription(String templateDescription) {
      this.templateDescription = templateDescription;
    }

    public void setUserPrompt(String userPrompt) {
      this.userPrompt = userPrompt;
    }

    public void setTemplateContent(String templateContent) {
      this.templateContent = templateContent;
    }

    public void setAttachedFilesMap(Map<String, String> attachedFilesMap) {
      this.attachedFilesMap = attachedFilesMap;
    }
  }

  /**
   * Looked up when the resource instance is created and cast to the internal workspace type; all
   * the endpoints go through its AI access provider.
   */
  private InternalStandalonePluginWorkspace pluginWorkspace = (InternalStandalonePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();

  @GET
  @Path("isAiAccessAvailable/")
  @NoCache
  @Produces({MediaType.APPLICATION_JSON})
  public boolean isAIAccessAvailable() {
    // Unlike the other endpoints, this one does not fetch the access object and so has no null
    // check.
    return pluginWorkspace.getAIAccessProvider().isAIAccessAvailable();
  }

  @POST
  @Path("expandFileTemplate/")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.TEXT_PLAIN})
  @GZIP
  public String expandFileTemplate(ExpandFileTemplateParams params, @Context HttpServletRequest servletRequest) {
    // With no AI access there is nothing to expand, as in the other endpoints.
    WebAuthorAIAccess aiAccess = (WebAuthorAIAccess) pluginWorkspace.getAIAccessProvider().getAIAccess();
    if (aiAccess == null) {
      return null;
    }
    // The AI access takes the plugin API's own request type, so the javax request is converted
    // first.
    ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest request = WebappPluginsServletDispatcher.convertHttpServletRequestJavaxToOxy(servletRequest);
    Map<String, Object> positronParams = new HashMap<>();
    positronParams.put(SERVLET_REQUEST_KEY, request);
    try {
      // Attachment references are inlined before the prompt reaches the AI access. With no prompt
      // or no map, the prompt is passed on as is.
      String userPrompt = rewritePromptFileAttachments(params.userPrompt, params.attachedFilesMap);
      return aiAccess.expandFileTemplate(params.getTemplateDescription(), params.getTemplateContent(), userPrompt, positronParams);
    } catch (IOException e) {
      // I/O failures become the REST error built by the shared helper.
      throw RESTUtil.getResponseForIoException(e);
    } catch (InterruptedException | ExecutionException e) {
      log.warn(e.toString(), e);
      // Interruption and execution failures map to 500 with the error type "error".
      throw new RestResponseException("Failed to expand template.", Response.Status.INTERNAL_SERVER_ERROR, "error", e);
    } catch (TimeoutException e) {
      log.warn(e.toString(), e);
      // A timeout maps to 504 and is tagged "user_error".
      throw new RestResponseException("Timeout reached while expanding template.", Response.Status.GATEWAY_TIMEOUT, "user_error", e);
    }

  }

  @GET
  @Path("isRequiringAuthentication/")
  @NoCache
  @Produces({MediaType.APPLICATION_JSON})
  public boolean isRequiringAuthentication() {
    WebAuthorAIAccess aiAccess = (WebAuthorAIAccess) pluginWorkspace.getAIAccessProvider().getAIAccess();
    if (aiAccess == null) {
      return false;
    }
    Boolean requires = aiAccess.isRequiringAuthentication();
    // Boolean.TRUE.equals turns a null answer into false instead of failing on unboxing.
    return Boolean.TRUE.equals(requires);
  }

  @GET
  @Path("getAuthenticationLocation/")
  @NoCache
  @Produces({MediaType.TEXT_PLAIN})
  @GZIP
  public String getAuthenticationLocation() {
    WebAuthorAIAccess aiAccess = (WebAuthorAIAccess) pluginWorkspace.getAIAccessProvider().getAIAccess();
    if (aiAccess == null) {
      return null;
    }

    return aiAccess.getAuthenticationLocation();
  }

  @GET
  @Path("isAuthenticated/")
  @NoCache
  @Produces({MediaType.APPLICATION_JSON})
  public boolean isAuthenticated(@Context HttpServletRequest servletRequest) {
    WebAuthorAIAccess aiAccess = (WebAuthorAIAccess) pluginWorkspace.getAIAccessProvider().getAIAccess();
    if (aiAccess == null) {
      return false;
    }
    ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest request = WebappPluginsServletDispatcher.convertHttpServletRequestJavaxToOxy(servletRequest);
    Map<String, Object> params = new HashMap<>();
    params.put(SERVLET_REQUEST_KEY, request);
    Boolean authenticated = aiAccess.isAuthenticated(params);
    // A null answer counts as not authenticated.
    return Boolean.TRUE.equals(authenticated);
  }

  /**
   * Process the user prompt and replace with the correct format the attached files.
   * The attached files should be encoded into the ${attach()} construct.
   *
   * @param userPrompt The user prompt.
   * @param attachedFilesMap The map of attached files (the key is the file name and the value is the base64 encoded file content).
   * @return The user prompt with the attached files encoded into the ${attach()} construct.
   */
  private String rewritePromptFileAttachments(String userPrompt, Map<String, String> attachedFilesMap) {
    // Rewriting needs both a prompt and a map; otherwise the prompt, even if null, comes back
    // unchanged.
    if (userPrompt != null && attachedFilesMap != null) {
      String result = userPrompt;

      Pattern pattern = Pattern.compile("\\$\\{attach\\(attach://(.+?)\\)\\}");
      Matcher matcher = pattern.matcher(result);
      StringBuffer sb = new StringBuffer();
      
      while (matcher.find()) {
        String filename = matcher.group(1);
        // A name that is not in the map gives null. That null passes through the conversion and
        // shows up as the text "null" in the replacement.
        String base64Content = attachedFilesMap.get(filename);
        base64Content = getURLSafeBase64Content(base64Content);
        String replacement = "${attach(attach-base64://" + base64Content + "/" + filename + ")}";
        // quoteReplacement is needed because the replacement itself starts with "$", which
        // appendReplacement would otherwise read as a group reference.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
      }
      // Copies the text after the last match, so a prompt with no references comes back unchanged.
      matcher.appendTail(sb);

      return sb.toString();
    }
    return userPrompt;
  }

  /**
   * Converts standard base64 content to the URL-safe alphabet, without padding.
   */
  private String getURLSafeBase64Content(String base64Content) {
    if (base64Content == null) {
      return null;
    }

    // Example: "+/8=" becomes "-_8". Only trailing '=' characters are removed.
    return base64Content
        .replace('+', '-')
        .replace('/', '_')
        .replaceAll("=+$", "");
  }
}
