package ro.dalvetec.adminauth.oidc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClient;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.security.Sandbox;
import ro.dalvetec.servlet.config.CacheControlFilter;
import ro.dalvetec.servlet.config.SessionInvalidator;

/**
 * REST service that authenticates the user via OIDC.
 * <p>
 * The service exposes:
 * <ul>
 *  <li> <b>GET {current-servlet-path}/redirect</b> - this redirects
 *   the OIDC client to the OIDC Provider authentication endpoint
 *   </li>
 *  <li> <b>GET {current-servlet-path}/callback</b> - this is the callback
 *   that receives the authorization code and authenticates the user 
 *   </li>
 *  <li> <b>GET {current-servlet-path}/oidc-provider</b> - retrieves the OIDC 
 *   provider name 
 *  </li>
 *  </ul>
 *
 */
public class OidcAuthService extends HttpServlet{
  
   
  private static final Logger log = LoggerFactory.getLogger(OidcAuthService.class);
  
  /**
   * Path used to retrieve the OIDC provider name. The provider name can be used by 
   * front-end apps to customize the application.
   */
  public static final String OIDC_PROVIDER_PATH = "/oidc-provider";
  
  /**
   * Callback path request. After the user performs the authentication on the OIDC provider side,
   *  the server redirects to this path. 
   */
  public static final String CALLBACK_PATH = "/callback";
  
  /**
   * Path request used to redirect the user to the to OIDC provider login page.
   */
  public static final String REDIRECT_PATH = "/redirect";

  private static final long serialVersionUID = 4661470574471636918L;

  private static final String STATE_KEY = "state";
  
  private static final String SCOPE_KEY = "scope";
  
  private OAuth20Service oAuthService;

  private OidcApi oidcApi;
  
  /**
   * Constructor.
   * 
   * @param oidcApi The OIDC API. 
   * @param oidcServiceEndpoint Current service endpoint. Used to compute
   *                                      the callback URL.
   */
  public OidcAuthService(OidcApi oidcApi, String oidcServiceEndpoint) {
    this.oidcApi = oidcApi;
    this.oAuthService = new ServiceBuilder(oidcApi.getClientId())
        .apiSecret(oidcApi.getClientSecret())
        .callback(oidcServiceEndpoint + CALLBACK_PATH)
        .httpClient(new JDKHttpClient())
        .build(oidcApi);
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // No-cache headers go on every response, including the redirect and callback, so browsers and
    // proxies never replay an OIDC step.
    CacheControlFilter.addNoCacheHeaders(resp);

    if (REDIRECT_PATH.equals(req.getPathInfo())) {
      getAuthenticationRedirect(req, resp);
    } else if (CALLBACK_PATH.equals(req.getPathInfo())) {
      submitAuthenticationCallback(req, resp);
    } else if (OIDC_PROVIDER_PATH.equals(req.getPathInfo())) {
      String providerName = this.oidcApi.getProviderName();

      resp.setContentType("text/plain");
      resp.setStatus(Response.Status.OK.getStatusCode());
      resp.getWriter().write(providerName);
      resp.getWriter().flush();
    } else {
      log.warn("Unsupported path {}", req.getPathInfo());
      resp.setStatus(Response.Status.NOT_FOUND.getStatusCode());
    }
  }

  /**
   * Redirect to the OIDC provider login page.
   * 
   * @param req Servlet request.
   * @param resp Servlet response.
   */
  public void getAuthenticationRedirect(HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
    
    Subject subject = SecurityUtils.getSubject();
    // An authenticated subject gets 204 with no redirect, so the client can tell that no login is
    // needed.
    if (subject.isAuthenticated()) {
      // Already logged-in.
      resp.setStatus(Response.Status.NO_CONTENT.getStatusCode());
      return;
    }
    
    // A session is created here so the state survives the round trip to the provider; the callback
    // rejects requests that arrive without one.
    HttpSession session = req.getSession(true);
    // A random UUID ties the callback to this browser session; the callback compares it with the
    // "state" parameter it receives.
    String state = UUID.randomUUID().toString();
    session.setAttribute(STATE_KEY, state);

    Map<String, String> additionalUrlParams = new HashMap<>();
    additionalUrlParams.put(SCOPE_KEY, "openid profile email");
    additionalUrlParams.put(STATE_KEY, state);

    String authorizationUrl = this.oAuthService.getAuthorizationUrl(additionalUrlParams);
    resp.sendRedirect(authorizationUrl);
  }

  /**
   * After authenticating on the OIDC provider side, the user is sent back to the server.
   * Here the code param contains the authorization code that is exchanged for an access
   * token, which is later used to retrieve the user info.
   * <p>
   * If the access token is valid, the user is authenticated using a Shiro token.</p>
   *  
   * @param request Servlet request.
   * @param response Servlet response.
   */
  public void submitAuthenticationCallback(HttpServletRequest request, 
      HttpServletResponse response) throws IOException {
    
    Subject subject = SecurityUtils.getSubject();
    HttpSession session = request.getSession(false);
    if (session == null) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }
    
    // Every failure below answers 400 with the same generic text; the details go only to the log.
    if (!isAuthCallbackRequestValid(request, subject, session)) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Something went wrong. Try again.");
      return;
    }
    String code = request.getParameter("code");
    // State is removed once it has matched, so the same callback URL cannot be submitted a second
    // time.
    session.removeAttribute(STATE_KEY);

    OAuth2AccessToken accessToken;
    try {
      accessToken = retrieveAccessToken(code);
    } catch (Throwable t) {
      log.error("Failed to retrieve access token", t);
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Something went wrong. Try again.");
      return;
    }
    
    Map<String, String> userInfoResponse;
    try {
      userInfoResponse = retrieveUserInfo(accessToken);
    } catch (Throwable t) {
      log.error("Failed to retrieve user info", t);
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Something went wrong. Try again.");
      return;
    }
    
    OidcToken oidcToken;
    try {
      oidcToken = buildShiroOidcToken(accessToken, userInfoResponse);
    } catch (Throwable t) {
      log.error("Failed to build OIDC token", t);
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Something went wrong. Try again.");
      return;
    }

    // Signing in adds privileges: the session moves to a new id, and the old cookie gets the reload answer.
    SessionInvalidator.getOrCreate(request.getServletContext()).prepareSessionForAddingPrivileges();
    try {
      subject.login(oidcToken);
    } catch (AuthenticationException e) {
      log.error("OIDC authentication failed", e);
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Something went wrong. Try again.");
      return;
    }
    
    // Redirect to the editor
    WebUtils.redirectToSavedRequest(request, response, "/app/oxygen.html");
  }

  private boolean isAuthCallbackRequestValid(HttpServletRequest request, 
      Subject subject, HttpSession session) {
    String err = request.getParameter("error");
    String errDescription = request.getParameter("error_description");
    String errUri = request.getParameter("error_uri");

    // Any of the three OAuth error parameters means the provider refused or failed the login.
    if (err != null || errDescription != null || errUri != null) {
      // The callback request has an error.
      log.error("Bad cb_req: {} \n {} \n {}", err, errDescription, errUri);
      return false;
    }

    if (subject.isAuthenticated() && subject.hasRole("admin")) {
      // Already logged-in admin.
      log.error("Bad cb_req: admin is already authenticated");
      return false;
    }

    String savedState = (String) session.getAttribute(STATE_KEY);
    if (savedState == null) {
      log.error("Bad cb_req: missing saved state");
      return false;
    }

    // A login not started from a saved request is refused, because the success redirect needs
    // somewhere to go.
    SavedRequest savedRequest = WebUtils.getSavedRequest(request);
    if (savedRequest == null) {
      log.error("Bad cb_req: missing redirect.");
      return false;
    }

    String state = request.getParameter("state");
    // savedState is known to be non-null here, so a missing "state" parameter simply fails to
    // match.
    if (!savedState.equals(state)) {
      log.warn("Bad cb_req: states don't match");
      return false;
    }
    
    return true;
  }
  
  private OAuth2AccessToken retrieveAccessToken(final String code) throws Exception {
    // Outbound calls to the provider run inside Sandbox.runInSafeConnectContext.
    return Sandbox.runInSafeConnectContext(new PrivilegedExceptionAction<OAuth2AccessToken>() {
      @Override
      public OAuth2AccessToken run() throws Exception {
        return oAuthService.getAccessToken(code);
      }
    }); 
  }

  private Map<String, String> retrieveUserInfo(final OAuth2AccessToken accessToken) throws Exception {
    return Sandbox.runInSafeConnectContext(new PrivilegedExceptionAction<Map<String, String>>() {
      @Override
      public Map<String, String> run() throws Exception {
        // A fresh client per call, closed by try-with-resources; interrupted or failed executions
        // are wrapped as IOException.
        try (JDKHttpClient jdkHttpClient = new JDKHttpClient();) {
          String userInfoEndpoint = OidcAuthService.this.oidcApi.getUserInfoEndpoint();
          Map<String, String> headers = Collections.singletonMap("Authorization", 
              "Bearer " + accessToken.getAccessToken());
          com.github.scribejava.core.model.Response response = jdkHttpClient.execute(
              /* property not useful for now */ null,
              headers, Verb.GET, userInfoEndpoint, /* not interested in a request body */ "");
          String responseBody = response.getBody();

          // The body is read as a flat string map; a JSON body whose values are not strings makes
          // this throw, which the caller turns into a 400.
          return new ObjectMapper().readValue(responseBody, 
              new TypeReference<Map<String, String>>() {} );
        } catch (InterruptedException | ExecutionException e) {
          throw new IOException(e);
        }
      }
    }); 
  }
  
  private OidcToken buildShiroOidcToken(OAuth2AccessToken accessToken, 
      Map<String, String> userInfoResponse) throws Exception {
    log.debug("social auth with token: {}", accessToken);

    String userId = userInfoResponse.get("sub");
    if (userId == null) {
      // We should never get here
      throw new Exception("User ID not found in the response");
    }

    String verifiedEmail = userInfoResponse.get("email_verified");
    String email = userInfoResponse.get("email");
    // Only an explicit "false" is rejected; a missing email_verified claim lets the login
    // continue.
    if ("false".equals(verifiedEmail)) {
      throw new Exception("Email not verified");
    }
    String name = userInfoResponse.get("name");
    // A null or empty name falls back to the email, which may itself be null.
    if (name == null || name.isEmpty()) {
      log.warn("Name not found in the response. Falling back to email.");
      name = email;
    }
    OidcPrincipal oidcPrincipal = new OidcPrincipal(userId, email, name);
    return new OidcToken(oidcPrincipal, accessToken.getAccessToken(), null);
  }

}
