package ro.dalvetec.util.editorvars;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Framework asset URLs given to clients: <code>@</code> followed by the path of the file relative
 * to the frameworks folder, so the server's folders are not shown to clients.
 */
public class FrameworkAssetUrlObfuscator {

  private FrameworkAssetUrlObfuscator() {
  }

  /**
   * @param assetUrl A framework asset URL (<code>@path/in/frameworks</code>).
   * @return The URL of the file, or the given string if it cannot be turned into one.
   */
  public static String deobfuscateSafe(String assetUrl) {
    // A value without the leading @ is still taken as relative to the frameworks folder.
    String relativePath = assetUrl.startsWith("@") ? assetUrl.substring(1) : assetUrl;
    try {
      return new File(EditorVariables.getFrameworksDir(), relativePath).toURI().toURL().toExternalForm();
    } catch (MalformedURLException e) {
      // The input is returned unchanged, including its @.
      return assetUrl;
    }
  }
}
