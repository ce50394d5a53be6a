package ro.dalvetec.servlet.plugin;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.AccessControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.AddOpensParameterRequiredException;

/**
 * File URL which block access to urls
 */
public class SecurityAwareFileURLStreamHandler extends URLStreamHandler {
  
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SecurityAwareFileURLStreamHandler.class);


  /**
   * The open connection method.
   */
  private static Method openConnectionMethod;
  
  /**
   * The default file URL stream handler.
   */
  private static URLStreamHandler fileUrlStreamHandler; 
  
  /**
   * The delegate connection to open for the initial URL.
   */
  private URLStreamHandler delegate;
  
  /**
   * File filter used to accept or deny file access.
   */
  private FileFilter filter;
  
  /**
   * Flag used to avoid recursion, kept for each thread.
   */
  private final ThreadLocal<Boolean> checkingRequestor = ThreadLocal.withInitial(() -> false);
  

  /**
   * Constructor for a security aware file URL connection factory.
   * 
   * @param filter The filter to use to accept or deny access to file URLs.
   * @param delegate The default file connection to use when a URL is not blocked.
   */
  public SecurityAwareFileURLStreamHandler(FileFilter filter, URLStreamHandler delegate) {

    // This falls back to the handler captured by init(). If init() has not run first, the delegate
    // is null and every open throws IllegalStateException.
    this.delegate = delegate != null ? delegate : fileUrlStreamHandler;
    this.filter = filter; 
  }
  
  @Override
  protected URLConnection openConnection(URL u) throws IOException {
    log.debug("Opening connection using the delegate file URL connection: " + u);
    
    // Remove the query from the URL.
    u = URLUtil.removeQuery(u);
    
    // File access security, for the web-app
    File file = URLUtil.getAbsoluteFileFromFileUrl(u);
    // The filter applies only to web-app requests. Other callers reach the delegate without any
    // check.
    if (isWebAppRequest() && !filter.accept(file)) {
      // File access permission.
      PluginResourceBundle rb = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      AccessControlException exception = new AccessControlException(rb.getMessage("Permission_denied") + " : " + file.getAbsolutePath());
      log.warn(exception.toString(), exception);
      // The refusal reaches the caller as an IOException, which it reports like any unreadable URL.
      throw new IOException(exception.getMessage(), exception);
    }
 
    // Return the default file connection
    return openDelegateFileUrlConnection(u);
  }

  /**
   * Check if the current request is coming from the web-app.
   * 
   * @return <code>true</code> if the current request is running inside the web-application.
   */
  @VisibleForTesting
  boolean isWebAppRequest() {
    boolean isWebApp = false;

    // A nested call made on the same thread while the check is running returns false instead of
    // recursing; other threads check for themselves.
    if (!checkingRequestor.get()) {
      this.checkingRequestor.set(true);
      try {
        
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
          String webappFactoryClassName = WebappAuthorDocumentFactory.class.getCanonicalName();
          try {
            // The request counts as a web-app request when the context class loader can load the
            // web-app factory class.
            Class<?> factoryClass = contextClassLoader.loadClass(webappFactoryClassName);
            if (factoryClass != null) {
              isWebApp = true;
            }
          } catch(ClassNotFoundException e) {
            // Ignore
          }
        }
      } catch(AccessControlException e) {
        // Ignore
      } finally {
        this.checkingRequestor.set(false);
      }
    }
    return isWebApp;
  }
  
  /**
   * Initializes the stream handler for the file protocol
   * @throws AddOpensParameterRequiredException If JVM options are missing.
   */
  public static void init() throws AddOpensParameterRequiredException {
    log.debug("Looking for the default file URL connection...");
    try {
      //Get the default file URL stream handler.
      Method getURLStreamHandler = URL.class.getDeclaredMethod("getURLStreamHandler", String.class);  
      getURLStreamHandler.setAccessible(true);
      fileUrlStreamHandler = (URLStreamHandler) getURLStreamHandler.invoke(null, "file");
      
      // openConnection is protected, so it can only be called on the delegate reflectively.
      openConnectionMethod = URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
      openConnectionMethod.setAccessible(true);
      
      log.debug("Done: " + fileUrlStreamHandler.getClass());
    } catch (InaccessibleObjectException e) {
      // Missing module access is reported to the caller. Any other failure is only logged and
      // leaves the fields null.
      throw new AddOpensParameterRequiredException(e);
    } catch (Exception e) {
      log.warn("Default file URL connection could not be found.", e);
    }
  }

  /**
   * Open the default file URL connection.
   * 
   * @param u The file URL.
   * 
   * @return The file URL connection.
   * 
   * @throws IOException If something goes wrong while attempting to open the connection.
   */
  @VisibleForTesting
  URLConnection openDelegateFileUrlConnection(URL u) throws IOException {
    if (openConnectionMethod != null && delegate != null) {
      try {
        // Any reflective failure, including an exception thrown inside the delegate, is rethrown
        // as an IOException.
        return (URLConnection) openConnectionMethod.invoke(delegate, u);
      } catch (Exception e) {
        throw new IOException("File connection could not be opened.", e);
      }
    } else {
      throw new IllegalStateException("File connection not initialized properly.");
    }
  }
}
