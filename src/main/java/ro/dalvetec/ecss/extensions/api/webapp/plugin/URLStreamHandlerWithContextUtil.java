package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Binds URLs to the user on whose behalf they are opened, so that the protocol handlers can pass
 * the user's headers and session on to the server.
 */
public class URLStreamHandlerWithContextUtil {

  private static final URLStreamHandlerWithContextUtil INSTANCE = new URLStreamHandlerWithContextUtil();

  private final Map<String, UserContext> contexts = new ConcurrentHashMap<>();

  private URLStreamHandlerWithContextUtil() {
  }

  public static URLStreamHandlerWithContextUtil getInstance() {
    return INSTANCE;
  }

  /**
   * @param userContext The user.
   * @param url The URL opened for that user.
   * @throws MalformedURLException If the URL is not valid.
   */
  public void setUserContext(UserContext userContext, URL url) throws MalformedURLException {
    // A null URL is reported as malformed rather than stored.
    if (url == null) {
      throw new MalformedURLException("No URL");
    }
    contexts.put(toStrippedExternalForm(url), userContext);
  }

  /**
   * @param url A URL.
   * @return The user the URL was last opened for, or <code>null</code>.
   */
  public UserContext getUserContext(URL url) {
    return contexts.get(toStrippedExternalForm(url));
  }

  /**
   * @param url A URL.
   * @return The URL without its user info.
   */
  public String toStrippedExternalForm(URL url) {
    return URLUtil.clearUserInfo(url).toExternalForm();
  }
}
