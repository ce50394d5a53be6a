package ro.dalvetec.servlet.config;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.common.WebappAccess;
import ro.dalvetec.ecss.extensions.api.webapp.SessionStore;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.RandomGeneratorProvider;
import ro.dalvetec.servlet.ServletDocumentModelCache;

/**
 * SessionListener getting notified for shiro session life cycle.
 *
 */
public class SessionLifeCycleListener implements SessionListener {
  
  private static final Logger log = LoggerFactory.getLogger(SessionLifeCycleListener.class);
  
  private static final SecureRandom secureRandom = new RandomGeneratorProvider().getRandom();

  /**
   * Generates a random identifier used as internal session id.
   */
  private static String generateSecureSessionId() {
    // 130 random bits written in base 32 give at most 26 characters.
    return new BigInteger(130, secureRandom).toString(32);
  }

  /**
   * Shiro session started: we attach an unique session id to make identification easier
   */
  @Override
  public void onStart(Session session) {
    // An existing id is kept, so a session started with the attribute already present keeps the
    // same internal id.
    if(session.getAttribute("internal-session-id") == null) {
      session.setAttribute("internal-session-id", generateSecureSessionId());
    }
  }

  @Override
  public void onStop(Session session) {
    // Stop and expiration share the same cleanup.
    onExpiration(session);
  }

  @Override
  public void onExpiration(Session session) {
    // A superseded session's resources moved to its replacement, so they must not be disposed
    // here.
    if(!SessionInvalidator.wasSuperseeded(session)) {
      String internalSessionId = (String) session.getAttribute("internal-session-id");
      // stop any other session related activity
      ServletDocumentModelCache.getInstance().disposeHttpSession(internalSessionId);
      WebappAccess.disposeSession(internalSessionId);
      // A failure in the session store is logged and not rethrown, so stopping the session still
      // completes.
      try {
        // dispose session info tied to the external and the internal session ids
        WebappPluginWorkspace workspace =
            ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace());
        SessionStore sessionStore = workspace.getSessionStore();
        sessionStore.invalidate((String) session.getId());
        sessionStore.invalidate(internalSessionId);
      }
      catch (RuntimeException e) {
        log.error("Exception while invalidating a stopped/expired session.", e);
      }
    }
  }

}
