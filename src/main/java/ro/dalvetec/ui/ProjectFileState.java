/*
 * Tracks a version counter and a committed version for one editor, plus the last known timestamp
 * of each URL, keyed by its string form. A commit raises the version and marks it committed. When
 * asked, and only if a manager was set before, it also has the manager refresh the editor.
 */
package ro.dalvetec.ui;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.exml.filestate.FileStateManager;

/**
 * The file state of one editor.
 */
public class ProjectFileState implements FileStateManager {

  private final EditorPanel editor;
  private final Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();
  private EditorManager manager;
  private int version;
  private int committedVersion;

  public ProjectFileState(EditorPanel editor) {
    this.editor = editor;
  }

  @Override
  public void setEditorManager(EditorManager manager) {
    this.manager = manager;
  }

  @Override
  public void updateTimestamp(URL url) {
    if (url != null) {
      // Keying by the string form means URLs with equal text share one entry, without using
      // URL.equals.
      timestamps.put(url.toString(), URLUtil.getTimeStamp(url));
    }
  }

  @Override
  public int getVersion(boolean committed) {
    return committed ? committedVersion : version;
  }

  @Override
  public void commit(boolean notify) {
    // For example, at version 3 a commit sets both counters to 4. Nothing else here changes them,
    // so the two stay equal.
    version++;
    committedVersion = version;
    if (notify && manager != null) {
      manager.refreshEditor(editor);
    }
  }

  @Override
  public Long getTimestamp(URL url) {
    return url == null ? null : timestamps.get(url.toString());
  }

  @Override
  public void setTimestamp(URL url, Long timestamp) {
    // ConcurrentHashMap rejects null, so a null timestamp throws NullPointerException, and so does
    // a null url, which getTimestamp accepts.
    timestamps.put(url.toString(), timestamp);
  }
}
