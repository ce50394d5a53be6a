package ro.dalvetec.servlet.save.nonconcurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.servlet.save.DocumentSnapshot;

/**
 * Snapshot for non-collaborative editing that carries the ETag state captured when it was built,
 * so a later save can send it.
 */
class RegularEditorSnapshot extends DocumentSnapshot {

    /**
     * Is sending e-tag on save flag.
     */
    private final boolean isSendingEtagOnSave;
    /**
     * E-tag data record used for saving.
     */
    private final ETagDataRecord etagDataRecord;

    /**
     * Constructor.
     * 
     * @param inputStream An input stream to deliver the snapshot on demand.
     * @param etagDataRecord The eTag data record used for saving.
     * @param documentUrl The document URL.
     * @param isReference <code>true</code> if it is the snapshot of the document's reference, 
     * <code>false</code> if it is the document's snapshot.
     * @param isSendingEtagOnSave <code>true</code> if sending ETag on save is on.
     */
    public RegularEditorSnapshot(InputStream inputStream, ETagDataRecord etagDataRecord, URL documentUrl,
            boolean isReference, boolean isSendingEtagOnSave) {
        super(inputStream, documentUrl, isReference);
        this.etagDataRecord = etagDataRecord;
        this.isSendingEtagOnSave = isSendingEtagOnSave;
    }

    /**
     * Opens a plain connection to the document URL with no extra headers; ETag headers are added
     * by the saver.
     */
    @Override
    public URLConnection openConnection() throws IOException {
        return getUrl().openConnection();
    }

    /**
     * @return The eTag data record used for saving.
     */
    public ETagDataRecord getEtagDataRecord() {
        // Holds ETAG_DATA_NOT_CAPTURED rather than null when no record existed at build time.
        return etagDataRecord;
    }

    /**
     * @return <code>true</code> if sending ETag on save is on, <code>false</code> otherwise.
     */
    public boolean isSendingEtagOnSave() {
        return isSendingEtagOnSave;
    }
}
