package ro.dalvetec.servlet;

import com.google.common.annotations.VisibleForTesting;

import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappEditingSessionLifecycleListener;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.ecss.webapp.ditamap.DITAMapDocumentModel;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.collaboration.RoomClosedException;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.config.EditedDocumentTracker;
import ro.dalvetec.servlet.config.SessionFilter;
import ro.dalvetec.servlet.datastore.Datastore;
import ro.dalvetec.servlet.datastore.DatastoreElementLifecycleListener;
import ro.dalvetec.servlet.datastore.DatastoreFactory;
import ro.dalvetec.servlet.datastore.DatastoreProvider;
import ro.dalvetec.servlet.datastore.DatastoreWithPerThreadTracking;
import ro.dalvetec.servlet.datastore.UserStore;
import ro.dalvetec.servlet.errors.SessionExpiredException;
import ro.dalvetec.servlet.util.BiMultimap;

/**
 * Keeps a set of documents open in the browser,
 * associated with an ID.
 */
public class ServletDocumentModelCache {
  /**
   * Logging.
   */
  private static final Logger log = LoggerFactory.getLogger(ServletDocumentModelCache.class);
  
  /**
   * Attribute name for the document ID.
   */
  public static final String DOC_ID_ATTRIBUTE_NAME = "com.valtevik.docId";

  /**
   * The cache instance.
   */
  private static final ServletDocumentModelCache INSTANCE = new ServletDocumentModelCache();

  /**
   * Random generator.
   */
  private final Random random = new RandomGeneratorProvider().getRandom();
  
  /**
   * The documents open in the application and the life-cycle of the information associated to them.
   */
  private final DatastoreWithPerThreadTracking<ServletDocumentModel> documentDatastore;
  
  /**
   * For each document declare a lock used for editor save operations(saveAsHtml).
   * The key is the document ID.
   */
  private final Map<String, Lock> editorSaveLocksMap = new ConcurrentHashMap<>();

  /**
   * The clipboard objects for each user. The key is the session ID.
   */
  private final UserStore<AuthorClipboardObject> authorClipboardDatastore;

  /**
   * Keeps track of the documents created in each HTTP Session.
   * 
   * key: HTTP session ID
   * values: document IDs.
   */
  private final BiMultimap<String, String> docsPerSession = new BiMultimap<>();
  
  /**
   * Holds parent document ID mapped to associated child document IDs.
   */
  private final BiMultimap<String, String> parentIdToChildrenIdMap = new BiMultimap<>();
  
  /**
   * The waiter manager for disposed ids.
   */
  private final DisposeIdsManager disposeIdsManager = new DisposeIdsManager();  

  /**
   * The ID of the server this Oxygen-Web-Author instance belongs to. When the servlet starts it
   * computes an ID for itself so it can recognize the IDs that it generates. If a client asks for a
   * document ID that doesn't end with this then it must be from a previous instance of the servlet.
   */
  private final int serverDeploymentId = random.nextInt(Integer.MAX_VALUE);
  
  /**
   * Keeps track of what document is currently edited by a user in a room
   */
  private EditedDocumentTracker editedDocumentTracker;
  
  /**
   * Plugin workspace
   */
  private WebappPluginWorkspace pluginWorkspace;
  
  /**
   * Initializes the plugin workspace.
   */
  {
    pluginWorkspace = (WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
  }

  /**
   * Constructor.
   */
  @VisibleForTesting
  ServletDocumentModelCache() {
   this(DatastoreProvider.createFactory());
  }
  
  
  private ServletDocumentModelCache(DatastoreFactory datastoreFactory) {
    this(datastoreFactory.createDocumentDatastore(), datastoreFactory.createAuthorClipboardDatastore());
  }
  
  /**
   * Constructor.
   */
  @VisibleForTesting
  ServletDocumentModelCache(
      Datastore<ServletDocumentModel> docsDatastore, 
      UserStore<AuthorClipboardObject> authorClipboardDatastore) {
    this.documentDatastore = new DatastoreWithPerThreadTracking<>(docsDatastore);
    this.documentDatastore.addElementRemovalListener(new DocumentRemovalListener());

    this.authorClipboardDatastore = authorClipboardDatastore;
  }

  /**
   * Get the cache instance.
   * 
   * @return Cache instance.
   */
  public static ServletDocumentModelCache getInstance() {
    return INSTANCE;
  }

  /**
   * Application will be unloaded. Close the document data store.
   */
  public void dispose() {
    this.documentDatastore.dispose();
  }
  
  /**
   * @param editedDocumentTracker a component used to keep track of the document being edited 
   */
  public void setEditedDocumentTracker(EditedDocumentTracker editedDocumentTracker) {
    this.editedDocumentTracker = editedDocumentTracker;
  }
  
  /**
   * Get document model for given identifier.
   * 
   * IMPORTANT: Must call {@link #releaseDocument(String)} afterwards or the model can only get 
   * removed from the cache after its session timeout expires, which is a waste of resources if you 
   * no longer need it.
   * 
   * @param id Identifier.
   * @return Document model.
   * 
   * @throws SessionExpiredException When session expired.
   */
  public ServletDocumentModel getDocumentModelByIdUnchecked(String id) {
    // Acquiring increments the use counter; every successful return here must be matched by a
    // release.
    ServletDocumentModel model = documentDatastore.acquire(id);
    
    if (model != null) {
      String parentDocumentId = model.getParentDocumentId();
      if (parentDocumentId != null) {
        // The parent is acquired too, so it stays loaded while the child is in use;
        // releaseDocument releases it through releaseParentIfExists.
        documentDatastore.acquire(parentDocumentId);
      }
      
      if (editedDocumentTracker != null) {
        // The edited document was opened once again or remained open.
        editedDocumentTracker.documentOpened(model);
      }
      
      return model;
    }
    else {
      // Only IDs ending in this server's deployment ID are logged, since IDs from an earlier
      // deployment are expected to be missing.
      if ((Integer.toString(serverDeploymentId)).equals(getServerDeploymentId(id))) {
        // The ID was generated by this server but the server-side session is not there.
        log.error("Session expired for document ID: {}", id);
      }

      PluginResourceBundle rb = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      throw new SessionExpiredException(rb.getMessage("Session_expired"));
    }
  }
  
  /**
   * Releases, with force, every document this thread still holds and clears the logging context,
   * returning the IDs that were released.
   */
  public Set<String> releaseDocumentsLockedByCurrentThread() {
    // Iterate through all the keys and release them.
    Set<String> lockedDocIds = documentDatastore.getKeysLockedByCurrentThread();
    // Copied first because releasing changes the set of keys locked by the thread while it is
    // being iterated.
    Set<String> toReturn = new HashSet<String>(lockedDocIds);
    for (String lockedDocId : toReturn) {
      releaseDocumentForced(lockedDocId);
    }
    
    MDC.remove("docId");
    
    return toReturn;
  }
  
  
  /**
   * Get document model for given identifier.
   * 
   * IMPORTANT: Must call {@link #releaseDocument(String)} afterwards or the model can only get 
   * removed from the cache after its session timeout expires, which is a waste of resources if you 
   * no longer need it.
   * 
   * @param docId     Document identifier.
   * @param sessionId session id of the client for which the request is done
   * 
   * @return Document model.
   * 
   * @throws SessionExpiredException When session expired.
   */
  public ServletDocumentModel getDocumentModelById(String docId, String sessionId) {
    ServletDocumentModel model = getDocumentModelByIdUnchecked(docId);
    String ownerSessionId = model.getSessionId();
    // The document may be used only from the HTTP session that created it.
    if (sessionId.equals(ownerSessionId)) {
      // The client is allowed to access this document since it is from its session.
      String mdc = MDC.get("docId");
      if (mdc == null || mdc.isEmpty()) {
        MDC.put("docId", docId);      
      } else {
        // Append the docId to the ones specified on this thread, this scenario appears if
        // you request more documents in the same request.
        MDC.put("docId", mdc + " " + docId);
      }
      
      return model;
    } else {
      // Trying to access a doc for which he was not authorized because he is from another session.
      releaseDocument(docId);
      URL documentUrl = model.getAuthorDocumentModel().getAuthorAccess().getEditorAccess().getEditorLocation();
      log.error("User from session {} blocked access to document {} from another session {}",
          sessionId, URLUtil.clearUserInfo(documentUrl), ownerSessionId);
      PluginResourceBundle rb = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      throw new SessionExpiredException(rb.getMessage("Session_expired"));
    }
    
  }
  
  /**
   * Get document model for given identifier.
   * 
   * IMPORTANT: Must call {@link #releaseDocument(String)} afterwards or the model can only get 
   * removed from the cache after its session timeout expires, which is a waste of resources if you 
   * no longer need it.
   * 
   * @param docId     Document identifier.
   * 
   * @return Document model.
   * 
   * @throws SessionExpiredException When session expired.
   */
  public ServletDocumentModel getDocumentModelById(String docId) {
    // Needs the session ID thread-local to be set for this request; otherwise it fails.
    return getDocumentModelById(docId, SessionFilter.SESSION_ID_THREAD_LOCAL.get().get());
  }
  
  /**
   * Get editor save lock for given identifier.
   * 
   * @param documentId Identifier.
   * @return Document editor save lock.
   * 
   * @throws SessionExpiredException When session expired.
   */
  public Lock getEditorSaveLock(String documentId) {
    Lock lock = editorSaveLocksMap.get(documentId);
    if (lock == null) {
      // Same deployment check as in getDocumentModelByIdUnchecked: a missing lock means the
      // document is gone from the cache.
      if ((Integer.toString(serverDeploymentId)).equals(getServerDeploymentId(documentId))) {
        // The ID was generated by this server but the server-side session is not there.
        log.error("Session expired for document ID: {}", documentId);
      }

      PluginResourceBundle rb = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      throw new SessionExpiredException(rb.getMessage("Session_expired"));
    }

    return lock;
  }
  
  /**
   * Decrease the cache use counter of the document.
   * 
   * @param docId Document identifier.
   * @return <code>true</code> in case the release call was successful.
   */
  public boolean releaseDocument(String docId) {
    // The parent acquired alongside this child is released as well, keeping both use counters
    // balanced.
    releaseParentIfExists(docId);
    String mdc = MDC.get("docId");
    if (mdc != null) {
      // Takes this ID out of the space-separated list built in getDocumentModelById; the
      // separating spaces remain.
      mdc = mdc.replace(docId, "");
      if (mdc.isEmpty()) {
        MDC.remove("docId");
      } else {
        MDC.put("docId", mdc);
      }
    }
    
    boolean released = documentDatastore.release(docId);
    if (released && editedDocumentTracker != null) {
      editedDocumentTracker.resetCurrentlyEditedDocument();
    }
    
    return released;
  }
  
  /**
   * Forced to decrease the cache use counter of the document.
   * 
   * @param docId Document identifier.
   */
  public void releaseDocumentForced(String docId) {
    // The parent is taken from the parent-child map, not from the model, so this works even if the
    // model is no longer loaded.
    String parentDocId = parentIdToChildrenIdMap.getKey(docId);
    if (parentDocId != null) {
      documentDatastore.releaseForced(parentDocId);
    }
    
    documentDatastore.releaseForced(docId);
    
    if (editedDocumentTracker != null) {
      editedDocumentTracker.resetCurrentlyEditedDocument();
    }
  }
  
  private void releaseParentIfExists(String docId) {
    String parentDocId = parentIdToChildrenIdMap.getKey(docId);
    if (parentDocId != null) {
      documentDatastore.release(parentDocId);
    }
  }
  
  /**
   * Add a new editing session. Called by the HTTP client.<br>
   * 
   * NOTE: To be used by <b>UNIT</b>-testing.
   * 
   * @param docModel      Document model.
   * @return              The new editing session id.
   * @throws DisposeIdRegisterException 
   */
  @VisibleForTesting
  public String addDocumentModel(ServletDocumentModel docModel) throws DisposeIdRegisterException {
    // Sets the session thread-local as a side effect, so later lookups on this thread pass the
    // session check.
    String id = allocateId();
    String sessionId = docModel.getSessionId();
    SessionFilter.SESSION_ID_THREAD_LOCAL.set(docModel::getSessionId);
    // The dispose token is derived from the ID here, e.g. "dispose" followed by "doc123.456".
    addDocumentModel(sessionId, id, "dispose" + id, docModel);
    return id;
  }
  
  /**
   * Add a new editing session. Called by the HTTP client.
   * 
   * @param httpSessionId     The http session id.
   * @param editingSessionId  The editing session id.
   * @param disposeId         The token for client side disposal of the document.
   * @param docModel          Document model.
   * @throws DisposeIdRegisterException 
   */
  public void addDocumentModel(String httpSessionId, String editingSessionId, String disposeId, ServletDocumentModel docModel) throws DisposeIdRegisterException {
    // Keep a link between the HTTP session ID and the document ID.
    docsPerSession.put(httpSessionId, editingSessionId);
    
    // If exists, keep the document parent and children relationship.
    String parentDocumentId = docModel.getParentDocumentId();
    if (parentDocumentId != null) {
      parentIdToChildrenIdMap.put(parentDocumentId, editingSessionId);
    }
    
    // Initialize editor save lock.
    editorSaveLocksMap.put(editingSessionId, new ReentrantLock());
    
    try {
      // Registered before the document enters the data store; if it fails, the steps above are
      // undone in removeDocumentFromCache and the exception is thrown again.
      disposeIdsManager.register(disposeId, editingSessionId, parentDocumentId);
    } catch (DisposeIdRegisterException e) {
      // Rollback.
      disposeDocumentFromRoom(docModel);
      
      removeDocumentFromCache(docModel, editingSessionId);
      
      // Propagate the exception.
      throw e;
    }
    
    // Initialize data store for the new document.
    documentDatastore.init(editingSessionId, docModel);
  }
  
  /**
   * Removes the document from the cache.
   * 
   * @param documentId The document id.
   */
  public void disposeDocumentModel(String documentId) {
    releaseParentIfExists(documentId);
    
    try {
      documentDatastore.remove(documentId);
    } catch (NotFoundException e) {
      // Ignore. We have already disposed it.
    }
    
    if (editedDocumentTracker != null) {
      editedDocumentTracker.resetCurrentlyEditedDocument();
    }
  }

  /**
   * The client has disposed of the HTTP session.
   * 
   * @param sessionId The HTTP session ID.
   */
  public void disposeHttpSession(String sessionId) {
    // Removes the session's mapping first and then each document; documents already expired are
    // skipped.
    Collection<String> docIds = docsPerSession.removeKey(sessionId);
    for (String docId : docIds) {
      try {
        documentDatastore.remove(docId);
      } catch (NotFoundException e) {
        // Ignore. Session has already expired.
      }
    }
  }

  /**
   * Get the set of open documents keyed by the HTTP session.
   * 
   * @param sessionId The HTTP session ID.
   * @return The set of open documents.
   */
  @VisibleForTesting
  public List<String> getDocsForHttpSession(String sessionId) {
    return new ArrayList<>(docsPerSession.getValues(sessionId));
  }

  /**
   * Allocates an ID of a new document.
   * 
   * @return The allocated ID, unique to this server.
   */
  public String allocateId() {
    // Example: "doc123.456", where 456 is serverDeploymentId; getServerDeploymentId reads the part
    // after the last dot.
    return "doc" + random.nextInt(Integer.MAX_VALUE) + "." + serverDeploymentId;
  }

  /**
   * Set an author clipboard object in the cache, for the given servlet document model.
   * 
   * @param servletDocumentModel the servlet document model.
   * @param clipboardObject the author clipboard object.
   */
  public void setAuthorClipboardObject(
      ServletDocumentModel servletDocumentModel, 
      AuthorClipboardObject clipboardObject) {
    if (clipboardObject != null) {
      authorClipboardDatastore.put(servletDocumentModel.getSessionId(), clipboardObject);
    }
  }

  /**
   * Get the author clipboard object from the cache, for the given servlet document model.
   * 
   * @param servletDocumentModel the servlet document model.
   * @return clipboard object.
   */
  public AuthorClipboardObject getAuthorClipboardObject(ServletDocumentModel servletDocumentModel) {
    return authorClipboardDatastore.get(servletDocumentModel.getSessionId());
  }

  /**
   * Get the server deployment part of the document IDs.
   * 
   * @param docId The document identifier.
   * @return The server deployment part.
   */
  private String getServerDeploymentId(String docId) {
    // With no dot, lastIndexOf returns -1 and the whole ID is returned, which never equals the
    // deployment ID unless the ID is only digits.
    int lastDot = docId.lastIndexOf('.');
    return docId.substring(lastDot + 1);
  }

  /**
   * Remove all entries in the caches.
   */
  void clear() {
    authorClipboardDatastore.removeAll();
    documentDatastore.removeAll();
  }
  
  /**
   * Gets the children ids of a parent document id.
   * 
   * @param docId The parent document id.
   * 
   * @return The children ids.
   */
  public List<String> getChildDocumentIds(String docId) {
    return new ArrayList<>(parentIdToChildrenIdMap.getValues(docId));
  }

  /**
   * Updates the expiration of the document model.
   * 
   * @param docId       Document ID.
   * @param expiration  Expiration duration.
   */
  public void updateExpirationOfDocumentModel(String docId, Duration expiration) {
    // The expiration is counted from now, not from the previous expiry time.
    Instant expirationTimestamp = Instant.now().plus(expiration);
    
    // TODO Should update the children also? Think about...
    documentDatastore.updateExpiration(docId, expirationTimestamp);
  }
  
  /**
   * Marks the "dispose id" as being disposed.
   * 
   * NOTE: This method is idempotent. 
   * 
   * @param disposeId The disposeId.
   * 
   * @return The document id if the disposeId was valid. <code>null</code> otherwise.
   */
  public String markAsDisposed(String disposeId) {
    return disposeIdsManager.markAsDisposed(disposeId);
  }
  
  /**
   * Removes the document from the cache maps.
   * 
   * @param servletDocumentModel The servlet document model. 
   * @param documentId The document id.
   */
  private void removeDocumentFromCache(ServletDocumentModel servletDocumentModel, String documentId) {
    docsPerSession.removeValue(documentId);
    
    // Both directions are cleaned: this document as a child and as a parent.
    parentIdToChildrenIdMap.removeValue(documentId);
    parentIdToChildrenIdMap.removeKey(documentId);
    
    disposeIdsManager.remove(documentId);
    
    editorSaveLocksMap.remove(documentId);
    
    // Dispose the document model.
    servletDocumentModel.dispose();
  }

  /**
   * Disposes the document from it's room, either as a guest or as an owner. 
   * 
   * @param servletDocModel The servlet document model.
   */
  public void disposeDocumentFromRoom(ServletDocumentModel servletDocModel) {
    try {
      Optional<RoomBundle> roomOpt = servletDocModel.getRoomEvenIfPeerNotInIt();
      if (roomOpt.isPresent()) {
        // Try to remove the peer from the room, just in case.
        RoomExt roomExt = roomOpt.get().getRoom();
        
        AuthorDocumentModel authorDocumentModel = servletDocModel.getAuthorDocumentModel();
        AuthorEditorAccess editorAccess = authorDocumentModel.getAuthorAccess().getEditorAccess();
        EditingSessionContext context = editorAccess.getEditingContext();
        
        try {
          // Failures when removing the peer are logged so disposal can go on.
          roomExt.removePeer((Integer) context.getAttribute("peer-id"));
        } catch (RuntimeException e) {
          log.error(e.toString(), e);
        }
      }
    } catch (RoomClosedException e) {
      // Just log the error. Continue closing the connection.
      log.error(e.toString(), e);
    }
  }
  
  /**
   * Check which documents are locked by this thread(for testing).
   * 
   * @return A set of documentIDs locked by the current thread.
   */
  @VisibleForTesting
  public Set<String> getLockedDocumentsByCurrentThread() {
    return documentDatastore.getKeysLockedByCurrentThread();
  }
  
  /**
   * Listen for document removal events from the cache.
   */
  private class DocumentRemovalListener implements DatastoreElementLifecycleListener<ServletDocumentModel> {
    @Override
    public void elementRemovedFromMemory(String documentId, ServletDocumentModel servletDocumentModel) {
      AuthorDocumentModel authorDocumentModel = servletDocumentModel.getAuthorDocumentModel();
      
      // The peer leaves its room before the listeners run and before the model is disposed.
      disposeDocumentFromRoom(servletDocumentModel);
      
      // Call all editingSessionAboutToBeSerialized registered listeners.
      List<WebappEditingSessionLifecycleListener> listeners = null;
      // DITA map models notify their own set of listeners.
      if (authorDocumentModel instanceof DITAMapDocumentModel) {
        listeners = pluginWorkspace.getAllDITAMapEditingSessionLifecycleListeners();
      } else {
        listeners = pluginWorkspace.getAllEditingSessionLifecycleListeners();
      }
      for (WebappEditingSessionLifecycleListener listener : listeners) {
        // A failing plugin listener is logged so it cannot stop the cleanup below.
        try {
          listener.editingSessionAboutToBeSerialized(documentId, authorDocumentModel);
        } catch (Exception e) {
          log.warn("Unexpected exception thrown by WebappEditingSessionLifecycleListener plugin extension.", e);
        }
      }
      
      // Runs after the listeners, which still need a live model.
      removeDocumentFromCache(servletDocumentModel, documentId);
    }
    
    @Override
    public void elementDisposed(String documentId, ServletDocumentModel servletDocumentModel) {
      AuthorDocumentModel authorDocumentModel = servletDocumentModel.getAuthorDocumentModel();
      disposeDocumentFromRoom(servletDocumentModel);
      
      String parentDocumentId = servletDocumentModel.getParentDocumentId();
      
      // Closed listeners run only for documents without a parent.
      if (parentDocumentId == null) {
        // Child document was loaded into parent, but is never stored as independent document in cache.
        callEditingSessionClosedListeners(documentId, authorDocumentModel);
      }
      
      removeDocumentFromCache(servletDocumentModel, documentId);
    }
    
    
    private void callEditingSessionClosedListeners(
        String documentId, 
        AuthorDocumentModel authorDocumentModel) {
      // Call all editingSessionClosed registered listeners.
      List<WebappEditingSessionLifecycleListener> listeners = null;
      if (authorDocumentModel instanceof DITAMapDocumentModel) {
        listeners = pluginWorkspace.getAllDITAMapEditingSessionLifecycleListeners();
      } else {
        listeners = pluginWorkspace.getAllEditingSessionLifecycleListeners();
      }
      
      for (WebappEditingSessionLifecycleListener lifecycleListener : listeners) {
        try {
          lifecycleListener.editingSessionClosed(documentId, authorDocumentModel);
        } catch (Exception e) {
          log.warn("Unexpected exception thrown by WebappEditingSessionLifecycleListener plugin extension.", e);
        }
      }
    }

    @Override
    public void elementLoadedIntoMemory(String docId, ServletDocumentModel docModel) {
      AuthorDocumentModel authorDocumentModel = docModel.getAuthorDocumentModel();
      // Call all editingSessionDeserialized registered listeners.
      List<WebappEditingSessionLifecycleListener> listeners = null;
      if (authorDocumentModel instanceof DITAMapDocumentModel) {
        listeners = pluginWorkspace.getAllDITAMapEditingSessionLifecycleListeners();
      } else {
        listeners = pluginWorkspace.getAllEditingSessionLifecycleListeners();
      }
      for (WebappEditingSessionLifecycleListener listener : listeners) {
        // Unlike the other callbacks, an exception here is not caught and stops the loading.
        listener.editingSessionDeserialized(docId, authorDocumentModel);
      }
      
      String parentDocumentId = docModel.getParentDocumentId();
      if (parentDocumentId != null) {
        // The parent-child map and the save lock are rebuilt, since removeDocumentFromCache
        // cleared them when the document left memory.
        parentIdToChildrenIdMap.put(parentDocumentId, docId);
      }
      
      // Initialize editor save lock.
      editorSaveLocksMap.putIfAbsent(docId, new ReentrantLock());
    }
  }
}
