package ro.dalvetec.exml.editor;

import java.net.URL;

import ro.dalvetec.content.ContentReader;

/**
 * A document held locked on its server, with the content as locked.
 */
public interface LockState {

  boolean isLocked();

  URL getLockedUrl();

  /**
   * The content as it was when the lock was taken.
   */
  ContentReader getReader();

  void refresh();
}
