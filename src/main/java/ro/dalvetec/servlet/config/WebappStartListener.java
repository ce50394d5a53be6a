package ro.dalvetec.servlet.config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.adminauth.oidc.OidcAuthAdminRealm;
import ro.dalvetec.adminauth.oidc.OidcAuthService;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfoRepository;
import ro.dalvetec.ecss.webapp.dita.DITAMapLoader;
import ro.dalvetec.ecss.webapp.dita.WebappDITAAccess;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.ServletDocumentModelCache;
import ro.dalvetec.servlet.WebappPluginWorkspaceImpl;
import ro.dalvetec.servlet.admin.ApplicationAuthenticationProviderManager;
import ro.dalvetec.servlet.collaboration.PeerConnectionHandler;
import ro.dalvetec.servlet.collaboration.PeerWebSocketEndpoint;
import ro.dalvetec.servlet.collaboration.RoomsManagerWrapper;
import ro.dalvetec.servlet.plugin.AttachBase64URLStreamHandler;
import ro.dalvetec.servlet.plugin.SecurityAwareFileURLStreamHandler;
import ro.dalvetec.servlet.util.SecurityUtil;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Sets the application going: the workspace, the data folder (setting
 * <code>webapp.data.dir</code>, as a system property or context parameter; by default a folder
 * in the system temporary folder), the document types of the frameworks folder, the document cache
 * and, when <code>shiro.ini</code> configures the OpenID Connect realm, the administrators' sign-in servlet at {@value #OIDC_MAPPING}, and the
 * collaboration rooms with their WebSocket endpoint (when the container serves WebSockets). Declared
 * after Shiro's listener, whose environment it reads.
 */
public class WebappStartListener implements ServletContextListener {

  private static final Logger log = LoggerFactory.getLogger(WebappStartListener.class);

  /**
   * The setting naming the data folder.
   */
  public static final String DATA_DIR_SETTING = "webapp.data.dir";

  /**
   * Where the OpenID Connect sign-in servlet is mapped.
   */
  public static final String OIDC_MAPPING = "/admin-login/oidc";

  @Override
  public void contextInitialized(ServletContextEvent event) {
    ServletContext context = event.getServletContext();
    PluginWorkspaceProvider.setPluginWorkspace(new WebappPluginWorkspaceImpl());

    // The system property wins. The context parameter is only the default passed to
    // System.getProperty, and with neither set the temporary folder is used.
    String dataDirPath = System.getProperty(DATA_DIR_SETTING, context.getInitParameter(DATA_DIR_SETTING));
    File dataDir = dataDirPath != null
        ? new File(dataDirPath)
        : new File(System.getProperty("java.io.tmpdir"), "dalvetec-webapp-data");
    // Creates missing parent folders too. Nothing changes when the folder already exists.
    dataDir.mkdirs();
    context.setAttribute("OXYGEN_WEBAPP_DATA_DIR", dataDir);
    log.info("Data folder: {}", dataDir.getAbsolutePath());
    ApplicationAuthenticationProviderManager.setDataDir(dataDir);
    EditorVariables.setDataDir(dataDir);
    // Runs after EditorVariables.setDataDir, so the frameworks folder is read with the data folder
    // already in place.
    DocumentTypeInfoRepository.getInstance().loadDocumentTypes(EditorVariables.getFrameworksDir());

    ServletDocumentModelCache.getInstance().setEditedDocumentTracker(new EditedDocumentTracker());
    // The file handler is built from the data folder, so this has to come after the folder is
    // resolved.
    registerUrlHandlers(dataDir);
    WebappDITAAccess.setMapLoader(new DITAMapLoader());
    ro.dalvetec.exml.plugin.PluginLoader.loadServletExtensions(context);

    RoomsManagerWrapper roomsManager = new RoomsManagerWrapper();
    context.setAttribute(RoomsManagerWrapper.class.getName(), roomsManager);
    // The container publishes its WebSocket container under this attribute name. When it is null,
    // no endpoint is registered, but the rooms manager is still stored.
    ServerContainer webSockets = (ServerContainer) context.getAttribute(ServerContainer.class.getName());
    if (webSockets != null) {
      Endpoint endpoint = new PeerWebSocketEndpoint(roomsManager, new PeerConnectionHandler(roomsManager));
      try {
        webSockets.addEndpoint(ServerEndpointConfig.Builder.create(PeerWebSocketEndpoint.class, PeerWebSocketEndpoint.PATH)
            .configurator(new ServerEndpointConfig.Configurator() {
              @Override
              public <T> T getEndpointInstance(Class<T> endpointClass) {
                // Returns the single endpoint built above for every connection, so all peers share
                // its state. The default configurator would create a new instance per connection
                // instead.
                return endpointClass.cast(endpoint);
              }
            }).build());
      } catch (DeploymentException e) {
        // Only logged. Startup continues without the collaboration socket.
        log.error("Cannot serve the collaboration WebSocket", e);
      }
    }

    // getRequiredWebEnvironment throws when no Shiro environment is in the context, which is why
    // this listener must follow Shiro's. A security manager that is not a RealmSecurityManager
    // fails the cast.
    RealmSecurityManager securityManager =
        (RealmSecurityManager) WebUtils.getRequiredWebEnvironment(context).getWebSecurityManager();
    if (securityManager.getRealms() != null) {
      for (Realm realm : securityManager.getRealms()) {
        if (realm instanceof OidcAuthAdminRealm) {
          OidcAuthAdminRealm oidcRealm = (OidcAuthAdminRealm) realm;
          context.addServlet("oidc", new OidcAuthService(oidcRealm.getOidcApi(), oidcRealm.getWebAuthorUrl() + OIDC_MAPPING))
              .addMapping(OIDC_MAPPING + "/*");
          log.info("OpenID Connect sign-in with {}", oidcRealm.getOidcApi().getProviderName());
        }
      }
    }
  }

  /**
   * Serves the <code>attach-base64</code> URLs of the AI service's attachments and, when file URLs
   * are enabled, opens them through {@link SecurityAwareFileURLStreamHandler}, which keeps the
   * requests of the web application out of the data folder (it holds the licence server settings),
   * apart from the frameworks folder, whose style sheets and assets they read.
   */
  @SuppressWarnings("unchecked")
  private static void registerUrlHandlers(File dataDir) {
    try {
      // A JVM accepts this factory only once, and a second call throws an Error. Returning null
      // for other protocols leaves them with the JDK handlers.
      URL.setURLStreamHandlerFactory(
          protocol -> "attach-base64".equals(protocol) ? new AttachBase64URLStreamHandler() : null);
    } catch (Error e) {
      // An earlier start in this JVM has set it.
    }
    if (SecurityUtil.isFileProtocolEnabled()) {
      try {
        SecurityAwareFileURLStreamHandler.init();
        // The file protocol is not asked of URL stream handler factories.
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        // Computed once. The data folder cannot be moved after startup without a restart.
        java.nio.file.Path dataPath = dataDir.toPath().toAbsolutePath().normalize();
        ((Map<String, URLStreamHandler>) handlers.get(null)).put("file", new SecurityAwareFileURLStreamHandler(file -> {
          java.nio.file.Path path = file.toPath().toAbsolutePath().normalize();
          // Compares normalized absolute paths by whole name elements. With data "/srv/data":
          // "/srv/data/options.xml" is refused, "/srv/data/../tmp/a" and "/srv/database/x" are
          // allowed, and files under the frameworks folder are allowed.
          return !path.startsWith(dataPath)
              || path.startsWith(EditorVariables.getFrameworksDir().toPath().toAbsolutePath().normalize());
        }, null));
      } catch (ro.dalvetec.servlet.AddOpensParameterRequiredException | ReflectiveOperationException e) {
        log.error("File URLs cannot be served", e);
      }
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent event) {
    ServletDocumentModelCache.getInstance().dispose();
  }
}
