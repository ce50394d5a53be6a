/*
 * Collects the snapshots to save for a collaboration room and closes the room when collecting
 * fails. takeSnapshots works inside the room observer's sync callback: for the peer id it
 * receives, it builds a SingleUserSnapshotFactory and takes the main-document and reference
 * snapshots. Snapshots left unsaved earlier are drained from the shared queue and put before the
 * new ones, and the whole list is then marked as saved. takeMainDocumentSnapshot skips sync and
 * uses the peer id stored on the editing context.
 */
package ro.dalvetec.servlet.save.concurrent;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForSinglePeerStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.save.DocumentSnapshot;

class SingleUserSnapshotSaver extends ConcurrentEditorSnapshotSaver {

    private static final Logger log = LoggerFactory.getLogger(SingleUserSnapshotSaver.class);

    /**
     * The strategy used to get the changes when saving.
     */
    private GroupChangesForSinglePeerStrategy saveStrategy;

    /**
     * Constructor.
     * 
     * @param authorEditorAccess The author editor access related to the collaboration context.
     * @param room The collaboration room.
     * @param saveStrategy Save strategy.
     * @param unsavedSnapshotsQueue The unsaved snapshots queue.
     */
    public SingleUserSnapshotSaver(AuthorEditorAccess authorEditorAccess, RoomExt room,
            GroupChangesForSinglePeerStrategy saveStrategy, UnsavedSnapshotsQueue unsavedSnapshotsQueue) {
        super(room, unsavedSnapshotsQueue, authorEditorAccess);
        this.saveStrategy = saveStrategy;
    }

    @Override
    public List<DocumentSnapshot> takeSnapshots(AuthorAccess authorAccess) throws IOException {
        AuthorEditorAccess authorEditorAccess = authorAccess.getEditorAccess();
        try {
            List<DocumentSnapshot> newSnapshots = new ArrayList<>();
            AtomicReference<Exception> exOccurred = new AtomicReference<>();
            RoomObserver observer = room.getObserver();
            // The snapshots are built inside the observer's sync callback, and a lambda cannot
            // throw the checked IOException, so failures are parked in exOccurred and handled
            // after sync returns.
            observer.sync(peerId -> {
                // Once a failure is recorded, later calls of the callback do nothing, so the first
                // error is the one rethrown and no further snapshots are added.
                if (exOccurred.get() == null) {
                    try {
                        PeerContext authorPeerContext = room.getPeerContext(peerId);
                        SingleUserSnapshotFactory snapshotFactory = new SingleUserSnapshotFactory(authorPeerContext,
                                saveStrategy, observer, authorEditorAccess.getEditorLocation());
                        newSnapshots.add(snapshotFactory.takeMainDocumentSnapshot());
                        newSnapshots.addAll(snapshotFactory.takeReferencesSnapshots());
                    } catch (IOException | RuntimeException e) {
                        exOccurred.set(e);
                    }
                }
            });

            // Only an IOException or a RuntimeException is ever stored, so when ex is set, one of
            // the two Throwables calls rethrows it with its original type.
            Exception ex = exOccurred.get();
            if (ex != null) {
                Throwables.throwIfInstanceOf(ex, IOException.class);
                Throwables.throwIfUnchecked(ex);
            }

            // The queue is emptied here, and its snapshots come first in the returned list, ahead
            // of the ones just taken.
            Queue<DocumentSnapshot> unsavedSnapshots = unsavedSnapshotsQueue.getAndRemoveUnsavedSnapshots();
            List<DocumentSnapshot> toReturn = mergeSnapshots(unsavedSnapshots, newSnapshots);
            markAsSaved(toReturn, authorEditorAccess, observer.getUnsavedContentReferenceManager());
            return toReturn;
        } catch (IOException | RuntimeException e) {
            // A failure in collecting, merging or marking reaches this point; the room is closed
            // and the same exception is rethrown, so the caller still sees the original error.
            log.warn(e.toString(), e);
            // The room is in a bad state, close it.
            room.close();

            // Re-throw the exception.
            throw e;
        }
    }

    @Override
    public DocumentSnapshot takeMainDocumentSnapshot(AuthorAccess authorAccess) throws IOException {
        AuthorEditorAccess authorEditorAccess = authorAccess.getEditorAccess();
        RoomObserver observer = room.getObserver();
        // The committing peer comes from the "peer-id" attribute of the editing context; a value
        // of any type other than Integer fails the cast with a ClassCastException.
        Integer committerPeerId = (Integer) authorEditorAccess.getEditingContext()
                .getAttribute("peer-id");
        PeerContext committerPeerContext = room.getPeerContext(committerPeerId);
        SingleUserSnapshotFactory snapshotFactory = new SingleUserSnapshotFactory(committerPeerContext, saveStrategy,
                observer, authorEditorAccess.getEditorLocation());

        return snapshotFactory.takeMainDocumentSnapshot();
    }

    private List<DocumentSnapshot> mergeSnapshots(Queue<DocumentSnapshot> unsavedSnapshots,
            List<DocumentSnapshot> newSnapshots) {
        List<DocumentSnapshot> toReturn = new ArrayList<>();
        toReturn.addAll(unsavedSnapshots);
        toReturn.addAll(newSnapshots);
        return toReturn;
    }

}
