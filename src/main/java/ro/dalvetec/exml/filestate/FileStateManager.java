package ro.dalvetec.exml.filestate;

import java.net.URL;

import ro.dalvetec.exml.editor.EditorManager;

/**
 * The time stamps of an editor's files, to notice changes made outside the editor, and the
 * version of its content.
 */
public interface FileStateManager {

  /**
   * The manager whose editor's files are tracked.
   */
  void setEditorManager(EditorManager manager);

  /** Takes the file's current time stamp. */
  void updateTimestamp(URL url);

  int getVersion(boolean committed);

  /** Marks the content as a new version. */
  void commit(boolean notify);

  /** @return The time stamp taken, null if none. */
  Long getTimestamp(URL url);

  /**
   * Stores a time stamp the caller gives, for getTimestamp to return.
   */
  void setTimestamp(URL url, Long timestamp);
}
