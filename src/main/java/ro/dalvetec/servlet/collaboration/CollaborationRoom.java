package ro.dalvetec.servlet.collaboration;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.xml.sax.SAXException;

import com.valtevik.webapp.ce.edit.DeleteEdit;
import com.valtevik.webapp.ce.edit.EditBuilder;
import com.valtevik.webapp.ce.edit.InsertTextEdit;
import com.valtevik.webapp.ce.edit.UndoRecorder;
import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorListenerAdapter;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.access.UnsavedContentReferenceManager;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.ecss.extensions.api.webapp.ce.SaveStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;
import ro.dalvetec.servlet.collaboration.api.LeaveRoomListener;
import ro.dalvetec.servlet.collaboration.api.PeerSelection;
import ro.dalvetec.servlet.collaboration.api.RoomCloseListener;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.collaboration.api.SelectionChangedListener;
import ro.dalvetec.servlet.collaboration.api.UpdateHappenedListener;

/**
 * A collaboration room: each peer edits its own copy of one document. What a peer changes is recorded from its copy
 * as edits, grouped by its {@link UndoRecorder}, kept in the room's list of changes and replayed on the other
 * peers' copies (outside their undo history, so an undo takes back the peer's own edits only). The observer's copy
 * holds the document as last saved and takes the changes when a save syncs it. The room closes when its last peer
 * leaves, or when a save fails.
 */
public class CollaborationRoom implements RoomExt {

  /** A change made in the room: the peer that made it and the edit. */
  private static class Change {
    final int peerId;
    final Edit edit;

    Change(int peerId, Edit edit) {
      this.peerId = peerId;
      this.edit = edit;
    }
  }

  private final String roomId;
  private final URL documentUrl;
  private final String xml;
  private final ETagData etag;
  private final SaveStrategy saveStrategy;
  private final Map<Integer, Peer> peers = new LinkedHashMap<>();
  /**
   * Only ever appended to. Each copy's synced count is an index into this list, and the list is
   * not written out with the room.
   */
  private final List<Change> changes = new ArrayList<>();
  /**
   * A single set holds listeners of every type, and tell picks them by type. An object registered
   * under two types is stored once, and removing it under one type removes it for both. The
   * copy-on-write set lets tell iterate without the room lock.
   */
  private final Set<Object> listeners = new CopyOnWriteArraySet<>();
  private final Observer observer;
  /**
   * Only increases, so peer ids start at 1 and are never reused. The observer syncs as 0, which no
   * peer has.
   */
  private int lastPeerId;
  private boolean closed;

  /**
   * @param roomId The room id.
   * @param documentUrl Where the document was read from.
   * @param xml The document as it was read.
   * @param etag The entity tag it was read with.
   * @param saveStrategy How the changes are grouped when saved.
   * @throws SAXException If the document is not well-formed.
   */
  public CollaborationRoom(String roomId, URL documentUrl, String xml, ETagData etag, SaveStrategy saveStrategy)
      throws IOException, SAXException {
    this.roomId = roomId;
    this.documentUrl = documentUrl;
    this.xml = xml;
    this.etag = etag;
    this.saveStrategy = saveStrategy;
    this.observer = new Observer(WebappAuthorDocumentFactory.createAuthorDocumentModel(documentUrl, xml, null, etag));
  }

  /**
   * A new peer's copy of the document: the document as it was read, with all changes made in the room.
   *
   * @param options Attributes for the peer's editing session, e.g. "room-creator".
   * @param userContext The user's context; the copy is made from the room, not read again.
   */
  @Override
  public synchronized AuthorDocumentModel createModel(String baseURI, Map<String, Object> options,
      UserContext userContext) throws IOException {
    AuthorDocumentModel model;
    try {
      // A malformed base URI throws a MalformedURLException, which is an IOException.
      model = WebappAuthorDocumentFactory.createAuthorDocumentModel(new URL(baseURI), xml, null, etag);
    } catch (SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
    // The constructor replays all existing changes before the recorder is attached, so they stay
    // out of the new peer's undo history.
    Peer peer = new Peer(++lastPeerId, model);
    EditingSessionContext context = model.getAuthorAccess().getEditorAccess().getEditingContext();
    getCommonEditingContextAttributes().forEach(context::setAttribute);
    // Options are set after the common attributes and may replace "room-id"; "peer-id" is set
    // last, so options cannot replace it.
    options.forEach(context::setAttribute);
    context.setAttribute("peer-id", peer.peerId);
    peers.put(peer.peerId, peer);
    return model;
  }

  /**
   * Keeps a peer's change and replays it on the other peers' copies; their sockets are told.
   */
  private synchronized void changed(Peer author, Edit edit) {
    changes.add(new Change(author.peerId, edit));
    for (Peer peer : peers.values()) {
      // The author is synced too: its own changes are skipped but counted, so its synced index
      // keeps pace with the list.
      peer.sync(peer.peerId, peerId -> { });
    }
    // Listeners are told while the room lock is held.
    tell(UpdateHappenedListener.class, listener -> listener.updateHappened(roomId, author.peerId));
  }

  private Peer peerOf(AuthorDocumentModel model) {
    // Null when the model has no peer id or its peer has left the room.
    return peers.get((Integer) model.getAuthorAccess().getEditorAccess().getEditingContext().getAttribute("peer-id"));
  }

  private <T> void tell(Class<T> type, Consumer<T> call) {
    for (Object listener : listeners) {
      if (type.isInstance(listener)) {
        call.accept(type.cast(listener));
      }
    }
  }

  @Override
  public PeerContext getPeerContext(int peerId) {
    return peers.get(peerId);
  }

  @Override
  public RoomObserver getObserver() {
    return observer;
  }

  @Override
  public void close() {
    synchronized (this) {
      if (closed) {
        return;
      }
      // Set under the lock so that close listeners are told only once; they are told outside the
      // lock.
      closed = true;
    }
    tell(RoomCloseListener.class, RoomCloseListener::roomClosed);
  }

  /**
   * @return <code>true</code> if the peer was in the room. The last peer to leave closes it.
   */
  @Override
  public boolean removePeer(int peerId) {
    boolean removed;
    boolean empty;
    synchronized (this) {
      removed = peers.remove(peerId) != null;
      // Read in the same locked block as the removal, so only the call that empties the room
      // closes it.
      empty = peers.isEmpty();
    }
    if (removed) {
      tell(LeaveRoomListener.class, listener -> listener.peerLeft(peerId));
      if (empty) {
        close();
      }
    }
    return removed;
  }

  @Override
  public synchronized boolean hasPeer(int peerId) {
    return peers.containsKey(peerId);
  }

  @Override
  public synchronized void syncModel(AuthorDocumentModel model) {
    Peer peer = peerOf(model);
    peer.sync(peer.peerId, peerId -> { });
  }

  @Override
  public void broadcastSelection(AuthorDocumentModel model) {
    int peerId = peerOf(model).peerId;
    tell(SelectionChangedListener.class, listener -> listener.selectionChanged(peerId));
  }

  @Override
  public synchronized void setPeerConnectionState(int peerId, boolean isConnected) {
    Peer peer = peers.get(peerId);
    if (peer != null) {
      peer.connected = isConnected;
    }
  }

  /**
   * @return The selections of the other peers, as they are now.
   */
  @Override
  public synchronized List<PeerSelection> getPeersSelection(AuthorDocumentModel myModel) {
    List<PeerSelection> selections = new ArrayList<>(peers.values());
    // Removal is by identity. If the caller's peer has left, nothing is removed and every peer is
    // returned, including disconnected ones.
    selections.remove(peerOf(myModel));
    return selections;
  }

  @Override
  public void addUpdateHappenedListener(UpdateHappenedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeUpdateHappenedListener(UpdateHappenedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void addCloseListener(RoomCloseListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeCloseListener(RoomCloseListener listener) {
    listeners.remove(listener);
  }

  @Override
  public synchronized boolean canRedo(AuthorDocumentModel model) {
    return peerOf(model).recorder.canRedo();
  }

  @Override
  public synchronized boolean canUndo(AuthorDocumentModel model) {
    return peerOf(model).recorder.canUndo();
  }

  @Override
  public synchronized void redo(AuthorDocumentModel model) {
    peerOf(model).undoOrRedo(false);
  }

  /**
   * Takes back the peer's last edit, on its copy and on the others'.
   */
  @Override
  public synchronized void undo(AuthorDocumentModel model) {
    peerOf(model).undoOrRedo(true);
  }

  @Override
  public URL getDocumentURL() {
    return documentUrl;
  }

  @Override
  public SaveStrategy getSaveStrategy() {
    return saveStrategy;
  }

  @Override
  public Map<String, Object> getCommonEditingContextAttributes() {
    return Collections.singletonMap("room-id", roomId);
  }

  @Override
  public void addSelectionChangedListener(SelectionChangedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeSelectionChangedListener(SelectionChangedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void addLeaveRoomListener(LeaveRoomListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeLeaveRoomListener(LeaveRoomListener listener) {
    listeners.remove(listener);
  }

  /**
   * Writes the room id and the document's URL and text as they were read; the changes, which are live edits, are not
   * written.
   */
  @Override
  public void writeExternal(ObjectOutputStream out) throws IOException {
    // The entity tag and save strategy are not written.
    out.writeObject(roomId);
    out.writeObject(documentUrl);
    out.writeObject(xml);
  }

  /**
   * A copy of the document in the room, which takes the room's changes in their order.
   */
  private class Copy implements EditContext {
    final AuthorDocumentModel model;
    final DocumentController controller;
    /** How many of the room's changes this copy holds. */
    private int synced;
    /** Set while a change of another peer is applied. */
    boolean replaying;

    Copy(AuthorDocumentModel model) {
      this.model = model;
      this.controller = (DocumentController) model.getAuthorAccess().getDocumentController();
    }

    /**
     * Applies the changes this copy does not hold yet (those of peer <code>self</code> are in it already), telling
     * <code>afterPeerChanges</code> after each run of changes made by one peer.
     */
    void sync(int self, IntConsumer afterPeerChanges) {
      // This copy's own changes are skipped but still counted. For example, with changes by peers
      // [1, 1, 2], peer 1 applies only the third, and the callback gets 1 after the second change
      // and 2 after the third.
      while (synced < changes.size()) {
        Change change = changes.get(synced++);
        if (change.peerId != self) {
          AuthorEditorAccess editor = model.getAuthorAccess().getEditorAccess();
          replaying = true;
          try {
            // The copy's selection stays on its text while the change moves that text.
            Position start = controller.createPositionInContent(editor.getSelectionStart());
            Position end = controller.createPositionInContent(editor.getSelectionEnd());
            // Applied outside the undo history. The replaying flag stops the listeners from
            // recording the change again as this peer's own.
            controller.applyUnrecorded(() -> change.edit.apply(this));
            editor.select(start.getOffset(), end.getOffset());
          } catch (BadLocationException e) {
            throw new IllegalStateException(e);
          } finally {
            // Reset even on failure, so later local edits are still recorded.
            replaying = false;
          }
        }
        // The end of a run is judged by the next change in the list. If the same peer appends more
        // later, that later run gets its own callback.
        if (synced == changes.size() || changes.get(synced).peerId != change.peerId) {
          afterPeerChanges.accept(change.peerId);
        }
      }
    }

    @Override
    public InternalAuthorDocumentController getController() {
      return controller;
    }

    @Override
    public ReviewController getReviewController() {
      return ((DocumentImpl) controller.getAuthorDocumentNode()).getHighlightSupport().getChangeTrackingController();
    }

    @Override
    public AuthorAccess getAuthorAccess() {
      return model.getAuthorAccess();
    }
  }

  /**
   * A peer: its copy, whose changes are recorded as edits, and the undo history of its own edits.
   */
  private class Peer extends Copy implements PeerContext, PeerSelection {
    final int peerId;
    final UndoRecorder recorder;
    boolean connected;
    /** Collects what an undo or redo changes, while it runs. */
    private EditBuilder undone;

    Peer(int peerId, AuthorDocumentModel model) {
      super(model);
      this.peerId = peerId;
      sync(peerId, id -> { });
      // Edits grouped by the recorder reach the room only outside an undo or redo; undoOrRedo
      // sends those itself as one change.
      recorder = new UndoRecorder(controller, edit -> {
        if (undone == null) {
          changed(this, edit);
        }
      }, 8);
      controller.addAuthorListener(recorder);
      controller.addAuthorListener(new AuthorListenerAdapter() {
        @Override
        public void contentInserted(DocumentContentInsertedEvent e) {
          // Only plain text insertions become edits here.
          if (e.getType() == DocumentContentInsertedEvent.INSERT_TEXT_EVENT) {
            record(new InsertTextEdit(e.getType(), e.getOffset(), e.getInsertedText(), null));
          }
        }

        @Override
        public void contentDeleted(DocumentContentDeletedEvent e) {
          // The end offset is inclusive: offset 5 with length 3 gives 5 to 7.
          record(new DeleteEdit(e.getType(), e.getOffset(), e.getOffset() + e.getLength() - 1));
        }
      });
    }

    private void record(Edit edit) {
      if (!replaying) {
        if (undone != null) {
          // During an undo or redo, edits go to the builder instead of the recorder, so they are
          // not added to the undo history.
          undone.add(edit);
        } else {
          recorder.recordEdit(edit);
        }
      }
    }

    void undoOrRedo(boolean undo) {
      // Set before the undo runs, so every edit it causes is collected.
      undone = new EditBuilder(8);
      try {
        if (undo) {
          recorder.undo();
        } else {
          recorder.redo();
        }
      } finally {
        EditBuilder edits = undone;
        undone = null;
        // Runs even when the undo throws. An undo that changed nothing sends no change.
        edits.tryBuild().ifPresent(edit -> changed(this, edit));
      }
    }

    @Override
    public int getPeerId() {
      return peerId;
    }

    @Override
    public int getStartOffset() {
      return model.getAuthorAccess().getEditorAccess().getSelectionStart();
    }

    @Override
    public int getEndOffset() {
      return model.getAuthorAccess().getEditorAccess().getSelectionEnd();
    }
  }

  /**
   * The copy that holds the document as last saved.
   */
  private class Observer extends Copy implements RoomObserver {

    Observer(AuthorDocumentModel model) {
      super(model);
    }

    @Override
    public void sync(IntConsumer afterPeerChanges) {
      synchronized (CollaborationRoom.this) {
        // Self 0 matches no peer, so every change is applied. The lock guards the shared list of
        // changes.
        sync(0, afterPeerChanges);
      }
    }

    @Override
    public InputStream createInputStream() throws IOException {
      return model.getAuthorAccess().getEditorAccess().createContentInputStream();
    }

    @Override
    public UnsavedContentReferenceManager getUnsavedContentReferenceManager() {
      return model.getAuthorAccess().getEditorAccess().getUnsavedContentReferenceManager();
    }
  }
}
