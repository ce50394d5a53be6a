package ro.dalvetec.servlet.util;

import java.net.URL;

/**
 * Which URLs clients may make the server open. Local files (<code>file:</code> and
 * <code>jar:</code>) only when the setting <code>webapp.file-protocol.enabled</code> is
 * <code>true</code>.
 */
public class SecurityUtil {

  /**
   * The setting that lets clients open local files.
   */
  public static final String FILE_PROTOCOL_ENABLED_SETTING = "webapp.file-protocol.enabled";

  private SecurityUtil() {
  }

  /**
   * @param url A URL a client asked for.
   * @return <code>true</code> if the server may open it.
   */
  public static boolean isProtocolAllowed(URL url) {
    String protocol = url.getProtocol();
    // URL stores the protocol in lower case, so "FILE:" also takes this branch.
    if ("file".equals(protocol) || "jar".equals(protocol)) {
      return isFileProtocolEnabled();
    }
    return true;
  }

  /**
   * @return <code>true</code> if clients may open local files.
   */
  public static boolean isFileProtocolEnabled() {
    // A system property: only "true", ignoring case, enables it, and an unset property disables
    // it.
    return Boolean.getBoolean(FILE_PROTOCOL_ENABLED_SETTING);
  }
}
