package ro.dalvetec.util.editorvars;

import java.io.File;

/**
 * Folders the editor variables name.
 */
public class EditorVariables {

  /**
   * The setting that names the frameworks folder.
   */
  public static final String FRAMEWORKS_DIR_SETTING = "webapp.frameworks.dir";

  /**
   * The setting that names more frameworks folders, separated by the path separator.
   */
  public static final String ADDITIONAL_FRAMEWORKS_DIRS_SETTING = "webapp.additional.frameworks.dirs";

  /**
   * Static, so one data folder is shared by every caller.
   */
  private static File dataDir;

  private EditorVariables() {
  }

  /**
   * Called by the start with the data folder.
   */
  public static void setDataDir(File dir) {
    dataDir = dir;
  }

  /**
   * @return The frameworks folder (setting <code>webapp.frameworks.dir</code>, by default
   * <code>frameworks</code> in the data folder).
   */
  public static File getFrameworksDir() {
    String dir = System.getProperty(FRAMEWORKS_DIR_SETTING);
    // The setting wins over the data folder. If setDataDir was never called, dataDir is null and
    // "frameworks" is resolved against the current directory.
    return dir != null ? new File(dir) : new File(dataDir, "frameworks");
  }

  /**
   * @return The additional frameworks folders, or <code>null</code> when there are none.
   */
  public static File[] getAllFrameworksDirs() {
    String dirs = System.getProperty(ADDITIONAL_FRAMEWORKS_DIRS_SETTING);
    // An empty setting counts as unset, so callers get null, never an empty array.
    if (dirs == null || dirs.isEmpty()) {
      return null;
    }
    // split drops trailing empty segments, so "a:b:" with ':' as separator gives two folders.
    String[] paths = dirs.split(File.pathSeparator);
    File[] files = new File[paths.length];
    for (int i = 0; i < paths.length; i++) {
      files[i] = new File(paths[i]);
    }
    return files;
  }
}
