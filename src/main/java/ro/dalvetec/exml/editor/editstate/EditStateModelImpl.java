package ro.dalvetec.exml.editor.editstate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An editor's state: 0 unmodified, 1 modified; its status line, description and the time its
 * document was last modified. While tracking is off, edits do not change the state.
 */
public class EditStateModelImpl {

  /**
   * Copy-on-write list: a listener may be added while a notification is looping, and each loop
   * works on a snapshot without locking.
   */
  private final List<EditStateListener> listeners = new CopyOnWriteArrayList<EditStateListener>();
  private int editState;
  private long modificationTime;
  private boolean tracking;

  public void addListener(EditStateListener listener) {
    listeners.add(listener);
  }

  public void fireEditStateChange(int state) {
    for (EditStateListener l : listeners) {
      l.editStateChanged(state);
    }
  }

  /**
   * Only stores the value. Listeners learn of a change only through fireEditStateChange, so
   * callers must fire it themselves.
   */
  public void setEditState(int editState) {
    this.editState = editState;
  }

  public int getEditState() {
    return editState;
  }

  public void showStatus(String status, boolean clear, int type) {
    for (EditStateListener l : listeners) {
      l.statusChanged(status, clear, type);
    }
  }

  public void setModificationTime(long time) {
    this.modificationTime = time;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  public void setTracking(boolean tracking) {
    this.tracking = tracking;
  }

  /** @return Whether edits change the state now. */
  public boolean isTracking() {
    return tracking;
  }

  public void setDescription(String description) {
    for (EditStateListener l : listeners) {
      l.descriptionChanged(description);
    }
  }
}
