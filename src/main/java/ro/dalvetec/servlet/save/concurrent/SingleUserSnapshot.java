/*
 * Holds a snapshot with one peer's changes, recording that peer and the single-peer grouping
 * strategy. Saving opens a connection on the document URL itself, as MultiUserSnapshot does.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForSinglePeerStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.servlet.save.DocumentSnapshot;

/**
 * A snapshot of a collaboration room holding the changes of one peer.
 */
public class SingleUserSnapshot extends DocumentSnapshot {

  private final PeerContext author;
  private final GroupChangesForSinglePeerStrategy saveStrategy;

  public SingleUserSnapshot(InputStream inputStream, URL documentUrl, boolean isReference, PeerContext author,
      GroupChangesForSinglePeerStrategy saveStrategy) {
    // The base class stores this stream and returns the same object on every call, so its content
    // can be read only once.
    super(inputStream, documentUrl, isReference);
    this.author = author;
    this.saveStrategy = saveStrategy;
  }

  @Override
  public URLConnection openConnection() throws IOException {
    return getUrl().openConnection();
  }

  public PeerContext getAuthor() {
    return author;
  }
}
