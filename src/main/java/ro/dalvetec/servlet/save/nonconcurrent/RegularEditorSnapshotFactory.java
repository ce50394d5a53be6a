/*
 * Builds snapshots for an editor that is not in a collaboration room, and tags each one with the
 * ETag record that the ETag manager holds for its URL. takeMainDocumentSnapshot copies the
 * editor's content stream into a new stream and passes it to buildSnapshot. Reference snapshots
 * come from the superclass helper, which is given the editor's unsaved-content reference manager.
 */
package ro.dalvetec.servlet.save.nonconcurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.ecss.dom.AuthorEtagManager;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.servlet.save.DocumentSnapshot;
import ro.dalvetec.servlet.save.SnapshotFactory;

class RegularEditorSnapshotFactory extends SnapshotFactory {

    /**
     * The editor access of the relative context.
     */
    private AuthorEditorAccess authorEditorAccess;

    /**
     * The author E-tag manager.
     */
    private AuthorEtagManager authorEtagManager;

    /**
     * Constructor.
     * 
     * @param authorEditorAccess The editor access of the relative context.
     * @param authorEtagManager The author E-tag manager.
     */
    public RegularEditorSnapshotFactory(AuthorEditorAccess authorEditorAccess,
            AuthorEtagManager authorEtagManager) {
        this.authorEditorAccess = authorEditorAccess;
        this.authorEtagManager = authorEtagManager;
    }

    @Override
    public DocumentSnapshot buildSnapshot(InputStream inputStream, URL documentUrl, boolean isReference) {
        // When the manager knows no record for the URL, ETAG_DATA_NOT_CAPTURED is used, so a
        // snapshot never carries a null record.
        ETagDataRecord etagDataRecord = authorEtagManager.getEtagDataRecord(documentUrl)
                .orElse(ETagDataRecord.ETAG_DATA_NOT_CAPTURED);
        return new RegularEditorSnapshot(inputStream, etagDataRecord, documentUrl, isReference,
                authorEtagManager.isSendingEtagOnSave());
    }

    @Override
    public DocumentSnapshot takeMainDocumentSnapshot() throws IOException {
        // The content is copied while the stream is open, so the snapshot keeps its data after
        // try-with-resources closes the editor's stream.
        try (InputStream stream = QuietClosable.from(authorEditorAccess.createContentInputStream())) {
            return buildSnapshot(SnapshotFactory.copyInputStream(stream), authorEditorAccess.getEditorLocation(),
                    false);
        }
    }

    @Override
    public List<DocumentSnapshot> takeReferencesSnapshots() {
        return takeReferencesSnapshots(authorEditorAccess.getUnsavedContentReferenceManager());
    }
}
