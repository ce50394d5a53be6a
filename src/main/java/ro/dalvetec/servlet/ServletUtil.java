package ro.dalvetec.servlet;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.URLStreamHandlerWithContextUtil;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * Utility methods for Servlet requests manipulation.
 */
public class ServletUtil {
    
  /**
   * Media type for JavaScript resources with charset specification.
   */
  static final String JAVASCRIPT_MEDIA_TYPE = "text/javascript; charset=utf-8";

  /**
   * Media type for CSS resources with charset specification.
   */
  static final String CSS_MEDIA_TYPE = "text/css; charset=utf-8";
  
  /**
   * If running behind URL decoding proxy must set "true" on env var "URL_DECODING_PROXY".
   */
  public static final boolean URL_DECODING_PROXY = Boolean.valueOf(System.getenv("URL_DECODING_PROXY"));

  /**
   * Marks a method as caching response headers
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface OxyCacheHeadersSet {}

  /**
   * Maximal cache age in seconds. 
   */
  public static final int MAX_CACHE_AGE = 10_000_000;
  
  /**
   * Returns a {@link CacheControl} object that indicates to not cache content
   *
   */
  public static CacheControl noCache() {
    // Every directive is set, so neither the browser nor a shared proxy keeps or reuses the
    // response without checking with the server.
    CacheControl noCache = new CacheControl();
    
    noCache.setMaxAge(0);
    noCache.setMustRevalidate(true);
    noCache.setNoCache(true);
    noCache.setNoStore(true);
    noCache.setSMaxAge(0);
    noCache.setPrivate(true);
    noCache.setProxyRevalidate(true);
    
    return noCache;
  }

  /**
   * Sets only max-age, so shared caches may also store the response, unlike the private policy of
   * noCache().
   */
  private static CacheControl cacheForever() {
    CacheControl cc = new CacheControl();
    cc.setMaxAge(MAX_CACHE_AGE);
    return cc;
  }

  /**
   * Only FRAMEWORK and CLASSPATH resources are cached; every other target type, including null,
   * gets the no-cache policy.
   */
  public static CacheControl getCachingPolicyForResource(AssetUrlResolver.UrlTargetType resourceLocationType) {
    if (resourceLocationType != AssetUrlResolver.UrlTargetType.FRAMEWORK
        && resourceLocationType != AssetUrlResolver.UrlTargetType.CLASSPATH) {
      return noCache();
    }

    // The max-age is MAX_CACHE_AGE, that is 10,000,000 seconds, roughly 115 days.
    return cacheForever();
  }



  
  /**
   * Creates a user context for URL handling
   * 
   * @param headers the request headers
   * @param sessionId the HTTP session id 
   * 
   * @return a url context with the headers and the session id.
   */
  public static UserContext buildUrlContext(HttpHeaders headers, String sessionId) {
    // This may be null when the request carries no headers; the else branch then builds an empty
    // map so UserContext never receives null.
    MultivaluedMap<String, String> requestHeaders = headers.getRequestHeaders();
    
    Map<String, String> headersMap;
    if (requestHeaders != null) {
      Set<String> headerNames = requestHeaders.keySet();
      headersMap = new HashMap<>(headerNames.size());
      for (String headerName : headerNames) {
        // getHeaderString joins repeated header values into one string, so a header sent several
        // times still maps to a single entry.
        headersMap.put(headerName, headers.getHeaderString(headerName));
      }
    } else {
      headersMap = new HashMap<>(0);
    }

    // Create a new context for the current thread.
    return new UserContext(headersMap, sessionId);    
  }

  /**
   * Redirect!
   *
   * @param response the response
   * @param location the redirect location
   */
  public static void redirectTo(HttpServletResponse response, String location) {
    response.setStatus(javax.servlet.http.HttpServletResponse.SC_FOUND);
    response.setHeader("Location", location);
  }

  /**
   * Redirect!
   *
   * @param response the response
   * @param location the redirect location
   */
  public static void redirectTo(javax.servlet.http.HttpServletResponse response, String location) {
    response.setStatus(javax.servlet.http.HttpServletResponse.SC_FOUND);
    response.setHeader("Location", location);
  }
  
  
  /**
   * Defines a user context to handle external resources.
   * 
   * @param request HTTPServletRequest 
   * @param headers HttpHeaders
   * @param docURL URL - the resource URL
   */
  public static void setUserContext(HttpServletRequest request, HttpHeaders headers, URL docURL) {
    try {
      // We don't want to force authentication, but if there is a session take the session id.
      HttpSession session = request.getSession(false);

      UserContext userContext = buildUrlContext(headers, session != null ? session.getId() : null);
      URLStreamHandlerWithContextUtil.getInstance().setUserContext(userContext, docURL);
    } catch (Exception e) {
      // Any failure, including one from the URL handler, becomes a 500 response so the caller
      // never sees a checked exception.
      throw new InternalServerErrorException("Cannot set user context.", e);
    }

  }

  
  /**
   * creates a user context and sets it to the url
   * @param docUrlWithDots the encoded URL
   * @param request the request
   * @param headers the request headers
   * @return the decoded URL
   * @throws MalformedURLException
   */
  public static URL getURLWithUserContext(String docUrlWithDots, HttpServletRequest request, HttpHeaders headers) throws MalformedURLException {
    // The URL is decoded at most once here, and not at all when URL_DECODING_PROXY is true,
    // because the proxy has already decoded it.
    String url = ServletUtil.decodeURIComponent(docUrlWithDots);
    URL docUrl = new URL(url);
    // The protocol is validated before the user context is attached, so no context is bound to a
    // URL whose protocol is rejected.
    RESTUtil.validateProtocol(docUrl);
    setUserContext(request, headers, docUrl);
    return docUrl;
  }

  public static void setUserContext(ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest req,
      String sessionId, URL docUrl) {
    try {
      // Simulate a UserContext.
      Set<String> headerNames = Collections.list(req.getHeaderNames()).stream().collect(Collectors.toSet());
      // Every value of a repeated header is kept and joined with commas, so two Accept headers
      // become "a,b".
      Map<String, String> headersMap = headerNames.stream().collect(Collectors.toMap(Function.identity(), name -> {
        Enumeration<String> headers = req.getHeaders(name);
        return Collections.list(headers).stream()
          .collect(Collectors.joining(","));
      }));

      // Create a new context for the current thread.
      UserContext userContext = new UserContext(headersMap, sessionId);
      // The context is bound to this URL, so later stream handling for it sees these headers and
      // this session id.
      URLStreamHandlerWithContextUtil.getInstance().setUserContext(userContext, docUrl);
    } catch (MalformedURLException e) {
      throw new InternalServerErrorException("Cannot set user context for docURL:" + docUrl, e);
    }
  }

  /**
   * Decode URI components three times. 
   * First two decodings are done by {@link #decodeURIComponentTwice(String)}, 
   * the third one by {@link #decodeURIComponent(String)}.
  */
  public static String decodeURIComponentThreeTimes(String component) {
    // The total number of decodings is one less for each step that is skipped when
    // URL_DECODING_PROXY is true: three without a proxy, two behind one.
    component = decodeURIComponentTwice(component);
    component = decodeURIComponent(component);
    return component;
  }
  
  /**
   * Decode URI components twice. 
   * First time is done using {@link URLUtil#decodeURIComponent(String)}. 
   * Then is done using {@link #decodeURIComponent(String)}.
  */
  public static String decodeURIComponentTwice(String component) {    
    // This first decoding always happens, even behind a decoding proxy; only the second one
    // depends on URL_DECODING_PROXY.
    component = URLUtil.decodeURIComponent(component);    
    component = decodeURIComponent(component);
    return component;
  }
  
  /**
   * Decode URIs once using {@link URLUtil#decodeURIComponent(String)}. 
   * It is used only when URL_DECODING_PROXY is false.
  */
  public static String decodeURIComponent(String component) {
    // Behind a URL decoding proxy the input is returned unchanged, because decoding it again would
    // corrupt literal percent signs.
    if(!URL_DECODING_PROXY) {
      component = URLUtil.decodeURIComponent(component);
    }
    return component;
  }

  /**
   * Get the uploads directory
   * 
   * @param request the request
   * @return {@link File} - the upload directory.
   */
  public static File getUploadDir(HttpServletRequest request) {
    ServletContext context = request.getServletContext();
    // Passing true creates a session if none exists, so every caller gets a directory named after
    // its own session id.
    String sessionId = request.getSession(true).getId();
    File webappDataDir = (File) context.getAttribute("OXYGEN_WEBAPP_DATA_DIR");
    // The layout is <data dir>/uploads/<session id>; the directory is only computed here and is
    // not created.
    return new File(new File(webappDataDir, "uploads"), sessionId);
  }

  /**
   * <p>1.Turn every single dot, and the last dot of each odd run of dots, into %.</p>
   * <p>2.Turn every double dot into a single dot.</p>
   * 
   * @param str - the string to decode
   *
   * @return the percent encoded string.
   */
  public static String percentDecodeWithDots(String str) {
    // transform single dot into % 
    String regex = "(?<![.])((?:\\.\\.)*)\\.(?![.])";
    // The lookarounds match a whole run of dots of odd length: its pairs survive this first pass
    // and its last dot, a percent sign before the encoded character, becomes one.
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    // For example, "a.2Fb..c" becomes "a%2Fb..c" after this pass, and "a...C3.A9" "a..%C3%A9".
    str = matcher.replaceAll("$1%");
    
    // Decode double dot into a single dot.
    regex = "([\\.][\\.])";
    pattern = Pattern.compile(regex);
    matcher = pattern.matcher(str);
    // The pairs are then halved, so "a%2Fb..c" becomes "a%2Fb.c". The two passes must run in this
    // order; reversed, the restored dots would turn into percent signs.
    str = matcher.replaceAll(".");
    return str;
  }
  
  /**
   * <p>1.Encode every dot into a double dot.</p>
   * <p>2.Turn every % into a single dot.</p>
   * 
   * @param str - the string to be encoded 
   * 
   * @return {@link String}
   */
  public static String percentEncodeWithDots(String str) {
    // transform single dot into double dot 
    String regex = "([.])";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    // Existing dots are doubled before percent signs become dots, so the two kinds of dot stay
    // distinct. For example, "a%2Fb.c" becomes "a%2Fb..c" here.
    str = matcher.replaceAll("..");    // Duplicate . 
    
    // Turn % into a single dot.
    regex = "([%])";
    pattern = Pattern.compile(regex);
    matcher = pattern.matcher(str);
    // After this step "a%2Fb..c" becomes "a.2Fb..c", which percentDecodeWithDots reverses.
    str = matcher.replaceAll(".");     // replace % by .
    return str;
  }
   
  /**
   * 1. Turn the dot encoding into percent encoding.
   * 2. And then decode the percent encoding.
   * 
   * @param str - the string to be decoded.
   * 
   * @return the decoded string
   */
  public static String dotDecodeURIComponent(String str) {
    // This is the inverse of dotEncodeURIComponent.
    return decodeURIComponent(percentDecodeWithDots(str));
  }
  
  /** 
   * 
   * 1. Percent encode the string. 
   * 2. Turn the percent encoding into dot encoding.
   * 
   * @param str - the string to be encoded.
   * 
   * @return the encoded string
   */
  public static String dotEncodeURIComponent(String str) {
    // The result contains no percent signs, so it can sit in a path segment that must not be
    // percent-decoded along the way.
    return  percentEncodeWithDots(URLUtil.encodeURIComponent(str));
  }
  
  /**
   * Returns the servlet path followed by the path info, if any.
   * 
   * @param httpRequest - the http request. 
   *  
   * @return the whole request path
   */
  public static String getRequestPath(HttpServletRequest httpRequest) {
    String path = httpRequest.getPathInfo();
    // Concat servlet path and path info.
    return httpRequest.getServletPath() + (path == null ? "" : path );
  }
}
