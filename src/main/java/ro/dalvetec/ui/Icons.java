package ro.dalvetec.ui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's icons from its resources.
 */
public class Icons {

  /**
   * @param path The resource path, such as "/images/Empty16.gif".
   * @return The icon, null when there is no such resource.
   */
  public static Icon getIcon(String path) {
    // A leading "/" resolves from the classpath root; without it, the path is relative to this
    // class's package.
    URL url = Icons.class.getResource(path);
    return url == null ? null : new ImageIcon(url);
  }
}
