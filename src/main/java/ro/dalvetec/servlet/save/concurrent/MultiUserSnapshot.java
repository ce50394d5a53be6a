/*
 * Holds a snapshot of a collaboration room combining the changes of several peers, with the peer
 * who commits it, the author list and the grouping strategy. The copy constructor changes only the
 * committer. It shares the very same stream object, URL, author list and strategy with the source.
 * Saving opens a connection on the document URL itself.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.servlet.save.DocumentSnapshot;

/**
 * A snapshot of a collaboration room holding the changes of several peers, saved by one of them.
 */
public class MultiUserSnapshot extends DocumentSnapshot {

  private final PeerContext committer;
  /**
   * The committer is kept apart from this list, and nothing here checks that it is one of the
   * authors.
   */
  private final List<PeerContext> authors;
  private final GroupChangesForMultiplePeersStrategy saveStrategy;

  public MultiUserSnapshot(InputStream inputStream, URL documentUrl, boolean isReference, PeerContext committer,
      List<PeerContext> authors, GroupChangesForMultiplePeersStrategy saveStrategy) {
    super(inputStream, documentUrl, isReference);
    this.committer = committer;
    this.authors = authors;
    this.saveStrategy = saveStrategy;
  }

  /**
   * The same snapshot, saved by another peer.
   */
  public MultiUserSnapshot(MultiUserSnapshot snapshot, PeerContext newCommitter) {
    // getInputStream hands back the stored stream itself, so both snapshots read one stream, and
    // whichever reads first consumes it for the other.
    this(snapshot.getInputStreamQuietly(), snapshot.getUrl(), snapshot.isReference(), newCommitter,
        snapshot.authors, snapshot.saveStrategy);
  }

  /**
   * The chained this(...) call cannot sit inside a try, so the checked exception is turned into an
   * unchecked one here.
   */
  private InputStream getInputStreamQuietly() {
    try {
      return getInputStream();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public URLConnection openConnection() throws IOException {
    return getUrl().openConnection();
  }

  public PeerContext getCommitter() {
    return committer;
  }

  public List<PeerContext> getAuthors() {
    return authors;
  }
}
