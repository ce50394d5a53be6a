package ro.dalvetec.servlet.config;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.WebappServletPluginExtension;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationManager;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;
import ro.dalvetec.ecss.webapp.auth.ApplicationUser;
import ro.dalvetec.ecss.webapp.auth.ApplicationUserStore;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.ServletUtil;
import ro.dalvetec.servlet.admin.ApplicationAuthenticationProviderManager;

/**
 * This filter performs all checks regarding end user authentication.
 */
public class ApplicationAuthenticationFilter implements Filter {
  private static final Logger log = LoggerFactory.getLogger(ApplicationAuthenticationFilter.class);

  private static final String LOCATION_HEADER_NAME = "Location";
  /**
   * Session key for the authentication referrer.
   */
  private static final String COM_VALTEVIK_WEBAPP_AUTH_REFERRER = "com.valtevik.webapp.auth.referrer";
  /**
   * Path patterns that can be accessed without application authentication.
   */
  private static final List<String> ALLOWED_PATHS_WHEN_USER_NOT_AUTH = ImmutableList.of(
      "/app/authenticate.html",
      "/app/.*\\.css",
      "/app/.*\\.css.map",
      "/app/.*\\.js",
      "/app/.*\\.js.map",
      "/app/fonts/.*",
      "/app/images/.*",
      "/rest-js/.*\\.js",
      "/rest/load/plugins/plugins.css",
      "/rest/app-authentication/provider",
      "/rest/app-authentication/auth-redirect",
      "/rest/app-authentication/show-admin-link",
      "/rest/v28.1.0/doc/dispose/.*",
      "/rest-public/status/overview",
      "/plugins-dispatcher/ce-multi-server/.*",
      "/app/admin.html",
      "/admin/.*",
      "/admin-anon/.*",
      "/admin-login/.*");

  /**
   * Path patterns that can be accessed by an authenticated administrator.
   */
  private static final List<String> ALLOWED_PATHS_WHEN_USER_AUTH_AS_ADMIN = ImmutableList.of(
      "/rest/v28.1.0/about",
      "/rest/v28.1.0/reset-license-info",
      "/rest/v28.1.0/reloadlicense",
      "/plugins-dispatcher/.*",
      "/plugin-resources/.*");

  /**
   * The first path segments of the plugin servlets for which
   * {@link ServletPluginExtension#requiresAuthorization()}.
   */
  private Set<String> pluginServletsReqAdminAuthPaths;

  /**
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
   * javax.servlet.FilterChain)
   */
  public void doFilter(ServletRequest origRequest, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // Every request passing through this filter is treated as HTTP.
    HttpServletRequest request = (HttpServletRequest) origRequest;

    String servletPath = ServletUtil.getRequestPath(request);

    // When application authentication is off, only the authenticate page is handled here; every
    // other request passes through unchanged.
    if (ApplicationAuthenticationProviderManager.isApplicationAuthenticationEnabled()) {
      Optional<ApplicationUser> user = getUser(request);
      if (user.isPresent()) {
        // The user id is put into the logging context for the rest of the chain, and the finally
        // block removes it so the thread does not carry it into later requests.
        MDC.put("userId", user.get().getId());
        try {
          // a user has already authenticated
          if (isAuthPageRequest(servletPath)) {
            // a user tries to access the authenticate page but he is already authenticated
            redirectToAuthReferrerSavedInSession(request, response);
          } else {
            chain.doFilter(request, response);
          }
        } finally {
          MDC.remove("userId");
        }
      } else if (isHtmlPage(servletPath)) {
        // the user has not authenticated yet
        Optional<ApplicationUser> authenticateUserOpt = tryToAuthenticateWithoutRedirect(request);
        if (authenticateUserOpt.isPresent()) {
          MDC.put("userId", authenticateUserOpt.get().getId());
          try {
            chain.doFilter(request, response);
          } finally {
            MDC.remove("userId");
          }
        } else {
          // The requested page is saved before redirecting, so the user can be sent back to it
          // after login.
          setAuthReferrerAttributeOnSession(request);
          redirectToAuthPage(response);
        }
      } else if (isAllowedWhenUserIsNotAuthenticated(request)) {
        chain.doFilter(request, response);
      } else {
        // Requests that are neither allowed nor authenticated get 403 instead of a redirect.
        log.info("Request to {} blocked because unauthenticated.", request.getPathInfo());
        refuseRequest(response);
      }
    } else {
      if (isAuthPageRequest(servletPath)) {
        // authentication disabled, so don't show the authenticate page but redirect to main page.
        HttpServletResponse resp = (HttpServletResponse) response;
        resp.setStatus(Response.Status.TEMPORARY_REDIRECT.getStatusCode());
        resp.setHeader(LOCATION_HEADER_NAME, "oxygen.html");
        CacheControlFilter.addNoCacheHeaders(resp);
      } else {
        chain.doFilter(request, response);
      }
    }
  }

  /**
   * Tries to authenticate with the detected authentication provider, without triggering a
   * redirection.
   * 
   * @param request The HTTP request.
   * @return The authenticated ApplicationUser or an empty optional.
   */
  private Optional<ApplicationUser> tryToAuthenticateWithoutRedirect(HttpServletRequest request) {
    Optional<ApplicationAuthenticationProvider> authProviderOpt = ApplicationAuthenticationProviderManager.getActiveAuthProvider();

    if (authProviderOpt.isPresent()) {
      String requestPathWithQuery = extractRequestPathWithQuery(request);
      UserContext userContext = buildUserContext(request);
      ApplicationAuthenticationProvider authProvider = authProviderOpt.get();
      // The provider may set up a user for the session as a side effect; the user store is read
      // again afterwards to see whether that worked.
      authProvider.authenticateWithoutRedirect(userContext, requestPathWithQuery);

      return getUser(request);
    }
    return Optional.empty();
  }

  private String extractRequestPathWithQuery(HttpServletRequest request) {
    return request.getRequestURI() + (request.getQueryString() != null ? "?" + request.getQueryString() : "");
  }

  private static UserContext buildUserContext(HttpServletRequest request) {
    // Creates a session if there is none, so the provider always gets a session id to bind the
    // user to.
    String sessionId = request.getSession(true).getId();

    Map<String, String> headers = new HashMap<>();
    Iterator<String> it = request.getHeaderNames().asIterator();
    while (it.hasNext()) {
      String header = it.next();
      // Only the first value of a repeated header is kept.
      headers.put(header, request.getHeader(header));
    }
    return new UserContext(headers, sessionId);
  }

  /**
   * Refuses the request with a "Forbidden" HTTP status.
   * 
   * @param response HTTP servlet response.
   */
  private void refuseRequest(ServletResponse response) {
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
    CacheControlFilter.addNoCacheHeaders(httpResponse);
  }

  /**
   * Checks if the requested resource can be accessed by a user that is not authenticated.
   * 
   * @param request The HTTP request.
   * @return <code>true</code> if the user can access the requested resource.
   */
  private boolean isAllowedWhenUserIsNotAuthenticated(HttpServletRequest request) {
    String path = ServletUtil.getRequestPath(request);

    // check if allowed API
    if (ALLOWED_PATHS_WHEN_USER_NOT_AUTH.stream().anyMatch(allowedPath -> path.matches(allowedPath))) {
      return true;
    }

    // not allowed API, but a Plugin Servlet requires Admin authentication.
    if (isPluginServletAdminAuthRequired(request)) {
      return true;
    }

    // Maybe the Server Admin is authenticated?
    if (AuthTrackingFilter.isAdminAuthenticated(request)) {
      // Admin-only paths open up only when the request is in the "admin" role.
      if (ALLOWED_PATHS_WHEN_USER_AUTH_AS_ADMIN.stream().anyMatch(allowedPath -> path.matches(allowedPath))) {
        return true;
      }
    }

    if (isAuthCallbackRequest(request)) {
      return true;
    }

    return isAuthIconRequest(request);
  }

  /**
   * Determines if the request is for the icon of the authentication provider.
   * 
   * @param request The HTTP request.
   * @return {@code true} if this is a request for the authentication icon.
   */
  private boolean isAuthIconRequest(HttpServletRequest request) {
    Optional<ApplicationAuthenticationProvider> authProviderOpt = ApplicationAuthenticationProviderManager.getActiveAuthProvider();
    if (authProviderOpt.isPresent()) {
      ApplicationAuthenticationProvider activeProvider = authProviderOpt.get();
      try {
        String requestURI = request.getRequestURI();
        String icon = activeProvider.getIcon();
        if (icon != null && resolveRelativePath(request, icon).equals(requestURI)) {
          // this request is the icon of the provider
          return true;
        }
      } catch (URISyntaxException e) {
        log.warn(e.getMessage(), e);
      }
    }
    return false;
  }

  /**
   * Determines if the request is for the authentication callback.
   * 
   * @param request The HTTP request.
   * @return {@code true} if this is a request for the authentication callback.
   */
  private boolean isAuthCallbackRequest(HttpServletRequest request) {
    Optional<ApplicationAuthenticationProvider> authProviderOpt = ApplicationAuthenticationProviderManager.getActiveAuthProvider();
    if (authProviderOpt.isPresent()) {
      ApplicationAuthenticationProvider activeProvider = authProviderOpt.get();
      try {
        String callbackPath = activeProvider.getCallbackPath();
        String requestURI = request.getRequestURI();
        String callbackPathResolved = resolveRelativePath(request, callbackPath);
        // Prefix matching uses a trailing slash, so callback "/cb" matches "/cb" and "/cb/x" but
        // not "/cbx".
        String callbackPathWithTrailingSlash = callbackPathResolved.endsWith("/") ? callbackPathResolved : callbackPathResolved + "/";
        return requestURI.equals(callbackPathResolved) || requestURI.startsWith(callbackPathWithTrailingSlash);
      } catch (URISyntaxException e) {
        log.warn(e.getMessage(), e);
      }
    }
    return false;
  }

  private String resolveRelativePath(HttpServletRequest request, String relativePath) throws URISyntaxException {
    // Relative icon and callback paths resolve against the authenticate page, so "cb" under
    // context "/ctx" becomes "/ctx/app/cb".
    URI authHtmlUri = new URI(request.getContextPath() + "/app/authenticate.html");
    return authHtmlUri.resolve(relativePath).toString();
  }

  /**
   * @return {@code true} if any Plugin Servlet/Rest service for requested path
   *         {@link ServletPluginExtension#requiresAuthorization()}.
   */
  private boolean isPluginServletAdminAuthRequired(HttpServletRequest req) {
    // getPathInfo can be null, and adjustPath then returns null, which the HashSet contains check
    // accepts and reports as false.
    String pathInfo = req.getPathInfo();
    String extensionPath = adjustPath(pathInfo);

    // Only the first path segment is compared, for example "/foo/bar" and "foo" both become "foo".
    return pluginServletsReqAdminAuthPaths.contains(extensionPath);
  }

  /**
   * Checks if the path is the main page or the template chooser page.
   * 
   * @param servletPath The servlet path.
   * 
   * @return <code>true</code> if this is a html page.
   */
  private boolean isHtmlPage(String servletPath) {
    return "/app/oxygen.html".equals(servletPath) || "/app/template-chooser.html".equals(servletPath);
  }

  /**
   * Checks if the requested path is for the authenticate page.
   * 
   * @param servletPath The servlet path.
   * 
   * @return <code>true</code> if this is a request for the authenticate page.
   */
  private boolean isAuthPageRequest(String servletPath) {
    return "/app/authenticate.html".equals(servletPath);
  }

  /**
   * A user tries to access the authenticate page but he is already authenticated. We will redirect
   * him to the page from where he has been redirected to the authentication page.
   * 
   * @param request The HTTP request.
   * @param response The HTTP servlet response.
   */
  private void redirectToAuthReferrerSavedInSession(HttpServletRequest request, ServletResponse response) {
    HttpServletResponse resp = (HttpServletResponse) response;
    resp.setStatus(Response.Status.TEMPORARY_REDIRECT.getStatusCode());
    HttpSession session = request.getSession(false);
    String referrer = session != null ? (String) session.getAttribute(COM_VALTEVIK_WEBAPP_AUTH_REFERRER) : null;
    // A missing referrer or the plain main page gets the provider's display name added as a query
    // parameter.
    if (referrer == null || referrer.equals("oxygen.html")) {
      Optional<ApplicationAuthenticationProvider> authProviderOpt = ApplicationAuthenticationProviderManager.getActiveAuthProvider();
      if (authProviderOpt.isPresent()) {
        ApplicationAuthenticationProvider authProvider = authProviderOpt.get();
        resp.setHeader(LOCATION_HEADER_NAME, "oxygen.html?fileServerName=" + URLUtil.encodeURIComponent(authProvider.getDisplayName()));
      } else {
        resp.setHeader(LOCATION_HEADER_NAME, "oxygen.html");
      }
    } else {
      resp.setHeader(LOCATION_HEADER_NAME, referrer);
    }
    CacheControlFilter.addNoCacheHeaders(resp);
  }

  /**
   * Save in the session the referrer path, so we can come back to it after login.
   * 
   * @param request The HTTP request.
   */
  private void setAuthReferrerAttributeOnSession(HttpServletRequest request) {
    String servletPath = ServletUtil.getRequestPath(request);
    String querry = request.getQueryString() == null ? "" : "?" + request.getQueryString();
    // For a saved path like "/app/oxygen.html", only "oxygen.html" plus the query is kept, and the
    // redirect is relative to /app/.
    String htmlFileName = servletPath.replace("/app/", "");
    // The authenticate page is never saved as its own referrer, which would cause a redirect loop.
    if (htmlFileName.equals("authenticate.html")) {
      htmlFileName = "oxygen.html";
    }
    String referrer = htmlFileName + querry;
    request.getSession(true).setAttribute(COM_VALTEVIK_WEBAPP_AUTH_REFERRER, referrer);
  }

  /**
   * Redirect to the authenticate page.
   * 
   * @param response The HTTP servlet response.
   */
  private void redirectToAuthPage(ServletResponse response) {
    HttpServletResponse resp = (HttpServletResponse) response;
    resp.setStatus(Response.Status.TEMPORARY_REDIRECT.getStatusCode());
    resp.setHeader(LOCATION_HEADER_NAME, "authenticate.html");

    CacheControlFilter.addNoCacheHeaders(resp);
  }

  private Optional<ApplicationUser> getUser(HttpServletRequest request) {
    // Does not create a session; without one the request counts as anonymous.
    HttpSession session = request.getSession(false);
    if (session != null) {
      InternalWebappPluginWorkspace pluginWorkspace = (InternalWebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
      ApplicationAuthenticationManager applicationAuthenticationManager = pluginWorkspace.getApplicationAuthenticationManager();
      ApplicationUserStore applicationUserStore = applicationAuthenticationManager.getApplicationUserStore();
      return applicationUserStore.getApplicationUser(session.getId());
    }
    return Optional.empty();
  }

  /**
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() {
  }

  /**
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    this.pluginServletsReqAdminAuthPaths = new HashSet<>();

    PluginManager pluginManager = PluginManager.getInstance();
    List<PluginDescriptor> pluginsDescriptors = pluginManager.getPluginDescriptors();

    for (PluginDescriptor plugin : pluginsDescriptors) {
      // Plugins disabled from file are skipped, so their servlets never get the admin path check.
      if (plugin.isDisabledFromFile()) {
        continue;
      }

      for (PluginDescriptor.PluginExtensionDescription extensionDescription : plugin.getExtensions("WebappServlet")) {
        String extensionPath;
        boolean requiresAdminAuthentication;
        if (extensionDescription.getPluginExtension() instanceof WebappServletPluginExtension) {
          // Webapp extension implementation
          WebappServletPluginExtension extension = (WebappServletPluginExtension) extensionDescription.getPluginExtension();
          extensionPath = extension.getPath();
          requiresAdminAuthentication = extension.requiresAuthorization();
        } else {
          // Standalone extensions implementation
          ServletPluginExtension extension = (ServletPluginExtension) extensionDescription.getPluginExtension();
          extensionPath = extension.getPath();
          requiresAdminAuthentication = extension.requiresAuthorization();
        }

        if (requiresAdminAuthentication) {
          String path = adjustPath(extensionPath);
          if (path != null && !path.isEmpty()) {
            // Empty paths are skipped, so they can never match a request path.
            pluginServletsReqAdminAuthPaths.add(path);
          }
        }
      }
    }
  }

  /**
   * Normalize a path, to search it against a set of paths without '/' prepended.
   * 
   * @param path Path to adjust.
   * @return The first segment of the path, without '/' at the beginning.
   */
  private static String adjustPath(String path) {
    if (path != null && !path.isEmpty()) {
      // A leading slash is removed before splitting, otherwise the first segment would be an empty
      // string.
      path = path.charAt(0) == '/' ? path.substring(1) : path;
      path = path.split("/")[0].trim();
    }

    return path;
  }
}
