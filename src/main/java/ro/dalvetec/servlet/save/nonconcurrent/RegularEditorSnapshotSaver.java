/*
 * Takes, saves and "save as"-writes snapshots when there is no collaboration room, then refreshes
 * the stored ETags from the save results. takeSnapshots adds the main document only when the
 * editor is modified, adds the unsaved references, and marks them all as saved. saveSnapshots and
 * saveAsFromSnapshots cast every snapshot to RegularEditorSnapshot, so they expect snapshots taken
 * by this class, and they add conditional ETag headers when the snapshot asks for them.
 * updateEtagsFrom takes the results of saveSnapshots and stores each new ETag only when the ETag
 * it replaces is still the one captured at snapshot time.
 */
package ro.dalvetec.servlet.save.nonconcurrent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dom.AuthorEtagManager;
import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.servlet.save.DocumentSnapshot;
import ro.dalvetec.servlet.save.DocumentSnapshotSaveResult;
import ro.dalvetec.servlet.save.EditorSnapshotSaver;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * Implementation of EditorSnapshotSaver to be used when there is no collaboration.
 * 
 */
public class RegularEditorSnapshotSaver extends EditorSnapshotSaver {

    private static final Logger log = LoggerFactory.getLogger(RegularEditorSnapshotSaver.class);

    @Override
    public List<DocumentSnapshot> takeSnapshots(AuthorAccess authorAccess) throws IOException {
        List<DocumentSnapshot> toReturn = new ArrayList<>();
        AuthorEditorAccess authorEditorAccess = authorAccess.getEditorAccess();
        InternalAuthorDocumentController ctrl = (InternalAuthorDocumentController) authorAccess.getDocumentController();
        RegularEditorSnapshotFactory snapshotFactory = new RegularEditorSnapshotFactory(authorAccess.getEditorAccess(),
                ctrl.getAuthorEtagManager());
        // An unmodified main document yields no snapshot, so the list may hold only references or
        // be empty.
        if (authorEditorAccess.isModified()) {
            toReturn.add(snapshotFactory.takeMainDocumentSnapshot());
        }
        toReturn.addAll(snapshotFactory.takeReferencesSnapshots());

        // The snapshots are marked as saved as soon as they are taken, before any save is
        // attempted.
        markAsSaved(toReturn, authorEditorAccess, authorEditorAccess.getUnsavedContentReferenceManager());

        return toReturn;
    }

    @Override
    public DocumentSnapshot takeMainDocumentSnapshot(AuthorAccess authorAccess) throws IOException {
        InternalAuthorDocumentController ctrl = (InternalAuthorDocumentController) authorAccess.getDocumentController();
        RegularEditorSnapshotFactory snapshotFactory = new RegularEditorSnapshotFactory(authorAccess.getEditorAccess(),
                ctrl.getAuthorEtagManager());
        return snapshotFactory.takeMainDocumentSnapshot();
    }

    /**
     * Snapshots are saved in list order, and one result is added per attempted snapshot, so the
     * results can be shorter than the input when the loop stops early.
     */
    @Override
    public List<DocumentSnapshotSaveResult> saveSnapshots(List<DocumentSnapshot> snapshots, boolean isAutosave) {
        List<DocumentSnapshotSaveResult> results = new ArrayList<>(snapshots.size());
        for (DocumentSnapshot snapshot : snapshots) {
            try {
                // Each snapshot carries its own etag data record.
                RegularEditorSnapshot specificSnapshot = (RegularEditorSnapshot) snapshot;
                Map<String, String> additionalHeaders;
                // The ETag headers are built from the record captured when the snapshot was taken,
                // not from the manager's current record.
                if (specificSnapshot.isSendingEtagOnSave()) {
                    additionalHeaders = AuthorEtagManager.buildHeadersWithEtagForSave(specificSnapshot.getEtagDataRecord(),
                            specificSnapshot.getUrl());
                } else {
                    additionalHeaders = Collections.emptyMap();
                }
                
                ETagData newEtag = saveSnapshotInternal(isAutosave, snapshot, additionalHeaders);
                results.add(new DocumentSnapshotSaveResult(snapshot, Optional.of(newEtag), Optional.empty()));
            } catch (UserActionRequiredException e) {
                log.debug(e.toString(), e);
                results.add(new DocumentSnapshotSaveResult(snapshot, Optional.empty(), Optional.of(e)));
                break;
            } catch (IOException e) {
                log.warn(e.toString(), e);
                results.add(new DocumentSnapshotSaveResult(snapshot, Optional.empty(), Optional.of(e)));
                if (snapshot.isReference()) {
                    continue;
                }
                break;
            }
        }
        return results;
    }

    /**
     * The main document is written to saveAsUrl, while references are saved back to their own URLs
     * with the same ETag headers as in a normal save.
     */
    @Override
    public void saveAsFromSnapshots(List<DocumentSnapshot> snapshots, URL saveAsUrl) throws IOException {
        Map<String, String> refUrlToExceptionMessageMap = new HashMap<>();
        for (DocumentSnapshot snapshot : snapshots) {
            try {
                if (snapshot.isReference()) {
                    RegularEditorSnapshot specificSnapshot = (RegularEditorSnapshot) snapshot;
                    Map<String, String> additionalHeaders;
                    if (specificSnapshot.isSendingEtagOnSave()) {
                        additionalHeaders = AuthorEtagManager.buildHeadersWithEtagForSave(specificSnapshot.getEtagDataRecord(),
                                specificSnapshot.getUrl());
                    } else {
                        additionalHeaders = Collections.emptyMap();
                    }
                    
                    saveSnapshotInternal(false, snapshot, additionalHeaders);
                } else {
                    saveAsInternal(snapshot.getInputStream(), saveAsUrl);
                }
            } catch (UserActionRequiredException e) {
                log.debug(e.toString(), e);
                throw e;
            } catch (IOException e) {
                if (snapshot.isReference()) {
                    refUrlToExceptionMessageMap.put(snapshot.getUrl().toString(),
                            RESTUtil.getResponseMessageForIOException(e));
                } else {
                    log.warn(e.toString(), e);
                    throw e;
                }
            }
        }

        // The collected reference failures are reported together in one IOException, after every
        // snapshot has been attempted.
        if (!refUrlToExceptionMessageMap.isEmpty()) {
            throw new IOException("Failed to save references: " + refUrlToExceptionMessageMap);
        }
    }

    /**
     * Updates the E-tags of the saved documents.
     * 
     * @param saveResults The save results.
     * @param adm The author document model.
     */
    public void updateEtagsFrom(List<DocumentSnapshotSaveResult> saveResults, AuthorDocumentModel adm) {
        InternalAuthorDocumentController ctrl = (InternalAuthorDocumentController) adm.getAuthorDocumentController();
        AuthorEtagManager authorEtagManager = ctrl.getAuthorEtagManager();
        for (DocumentSnapshotSaveResult saveResult : saveResults) {
            Optional<ETagData> etagFromSaveOpt = saveResult.getNewEtagData();
            // Results without a new ETag, meaning failed saves, leave the manager's records
            // unchanged.
            if (etagFromSaveOpt.isPresent()) {
                ETagData etagFromSave = etagFromSaveOpt.get();
                RegularEditorSnapshot documentSnapshot = (RegularEditorSnapshot) saveResult.getSnapshot();
                URL snapshotUrl = documentSnapshot.getUrl();

                Optional<ETagDataRecord> currentEtagDataRecordOpt = authorEtagManager.getEtagDataRecord(snapshotUrl);
                // With no current record, or a record without an ETag, the ETag from the save is
                // stored unconditionally.
                if (currentEtagDataRecordOpt.isPresent()) {
                    ETagDataRecord currentEtagDataRecord = currentEtagDataRecordOpt.get();
                    Optional<ETagData> currentEtagDataOpt = currentEtagDataRecord.getEtag();
                    if (currentEtagDataOpt.isPresent()) {
                        ETagData currentEtagData = currentEtagDataOpt.get();
                        
                        Optional<ETagData> snapshotEtagDataOpt = documentSnapshot.getEtagDataRecord().getEtag();
                        // When the snapshot captured no ETag, the ETag from the save is stored
                        // directly; otherwise it must first match the current one.
                        if (snapshotEtagDataOpt.isPresent()) {
                            // The case where we have a previous eTag data.
                            ETagData snapshotEtagData = snapshotEtagDataOpt.get();
                            // The new ETag replaces the old one only if the current ETag still
                            // equals the one captured in the snapshot. For example, captured E1
                            // and current E1 store the new E2, while a current E3 stays, because
                            // the record changed during the save.
                            if (currentEtagData.equals(snapshotEtagData)) {
                                // Update the new (from save) etag data.
                                authorEtagManager.setEtagDataRecord(snapshotUrl,
                                        new ETagDataRecord(etagFromSave));
                            } else {
                                // Do nothing because the etag data changed while performing the save.
                            }
                        } else {
                            // The case where we did not have an etag data, but we got one from save:
                            authorEtagManager.setEtagDataRecord(snapshotUrl,
                                    new ETagDataRecord(etagFromSave));
                        }
                    } else {
                        // No current etag data, use the one from save.
                        authorEtagManager.setEtagDataRecord(snapshotUrl,
                                new ETagDataRecord(etagFromSave));
                    }
                } else {
                    // The case when we did not have an eTag data but we got one from save:
                    authorEtagManager.setEtagDataRecord(snapshotUrl, new ETagDataRecord(etagFromSave));
                }
            }
        }
    }
}
