/*
 * Holds the server-side services that plugins reach through the workspace: message lookup, two
 * live listener lists, a session store over a concurrent map, one authentication manager and an
 * optional AI connection. Every one of them is built once in field initializers when the instance
 * is created, and each getter hands out that same object, so plugins share state through it. The
 * AI connection is made from a system property at construction, and when that fails the provider
 * reports it unavailable instead of throwing. Methods tied to a desktop window answer with null or
 * with log output.
 */
package ro.dalvetec.servlet;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.webapp.SessionStore;
import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappEditingSessionLifecycleListener;
import ro.dalvetec.ecss.webapp.access.WebAuthorAIAccess;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationManager;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.images.ImageUtilities;
import ro.dalvetec.exml.workspace.api.standalone.AIAccessProvider;
import ro.dalvetec.exml.workspace.api.standalone.InternalStandalonePluginWorkspace;

/**
 * The workspace of the web application: its messages (<code>ro/dalvetec/servlet/messages.properties</code>),
 * the plugins' listeners and session data, the application users and the AI service named by the
 * setting <code>webapp.ai.access</code> (a class implementing {@link WebAuthorAIAccess}).
 */
public class WebappPluginWorkspaceImpl implements InternalWebappPluginWorkspace, InternalStandalonePluginWorkspace {

  private static final Logger log = LoggerFactory.getLogger(WebappPluginWorkspaceImpl.class);

  /**
   * The setting naming the AI service connection class.
   */
  public static final String AI_ACCESS_SETTING = "webapp.ai.access";

  /**
   * getBundle throws MissingResourceException when the bundle itself cannot be found, so a missing
   * messages file makes construction of the workspace fail.
   */
  private final ResourceBundle messages = ResourceBundle.getBundle("ro.dalvetec.servlet.messages");

  /**
   * A key missing from the bundle is logged and returned as is, so looking up "Foo" with no entry
   * yields "Foo" rather than an exception.
   */
  private final PluginResourceBundle resourceBundle = key -> {
    try {
      return messages.getString(key);
    } catch (MissingResourceException e) {
      log.warn("Missing message: {}", key);
      return key;
    }
  };

  /**
   * Both lists are handed out live for plugins to add to; copy-on-write iteration works on a
   * snapshot, so a listener added while others are being notified causes no
   * ConcurrentModificationException.
   */
  private final List<WebappEditingSessionLifecycleListener> editingSessionListeners = new CopyOnWriteArrayList<>();
  private final List<WebappEditingSessionLifecycleListener> ditaMapEditingSessionListeners = new CopyOnWriteArrayList<>();

  private final Map<String, Map<String, Object>> sessionData = new ConcurrentHashMap<>();
  /**
   * The store's single operation is bound to Map.remove on sessionData, so each call takes out the
   * entry under the given key.
   */
  private final SessionStore sessionStore = sessionData::remove;

  private final ApplicationAuthenticationManager applicationAuthenticationManager = new ApplicationAuthenticationManager();

  /**
   * Runs once per instance, before aiAccessProvider is initialized; null stands for no AI service.
   */
  private final WebAuthorAIAccess aiAccess = createAIAccess();

  private final AIAccessProvider aiAccessProvider = new AIAccessProvider() {
    @Override
    public boolean isAIAccessAvailable() {
      return aiAccess != null;
    }

    @Override
    public Object getAIAccess() {
      return aiAccess;
    }
  };

  private static WebAuthorAIAccess createAIAccess() {
    // An unset or empty property skips reflection entirely and leaves the service unavailable.
    String className = System.getProperty(AI_ACCESS_SETTING);
    if (className == null || className.isEmpty()) {
      return null;
    }
    try {
      // Needs a no-argument constructor; an unknown class, a missing or inaccessible constructor,
      // one that throws, or a class not implementing WebAuthorAIAccess is logged and yields null.
      return (WebAuthorAIAccess) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException e) {
      log.error("Cannot connect to the AI service " + className, e);
      return null;
    }
  }

  @Override
  public PluginResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  @Override
  public List<WebappEditingSessionLifecycleListener> getAllEditingSessionLifecycleListeners() {
    return editingSessionListeners;
  }

  @Override
  public List<WebappEditingSessionLifecycleListener> getAllDITAMapEditingSessionLifecycleListeners() {
    return ditaMapEditingSessionListeners;
  }

  @Override
  public SessionStore getSessionStore() {
    return sessionStore;
  }

  @Override
  public ApplicationAuthenticationManager getApplicationAuthenticationManager() {
    return applicationAuthenticationManager;
  }

  @Override
  public AIAccessProvider getAIAccessProvider() {
    return aiAccessProvider;
  }

  /**
   * The web application has no window of its own: dialogs of plugins have no parent here.
   */
  @Override
  public Object getParentFrame() {
    return null;
  }

  /**
   * The server has no user interface; the error goes to the log.
   */
  @Override
  public void showErrorMessage(String message) {
    log.error(message);
  }

  /**
   * The server renders no image format of its own.
   */
  @Override
  public ImageUtilities getImageUtilities() {
    return extension -> null;
  }
}
