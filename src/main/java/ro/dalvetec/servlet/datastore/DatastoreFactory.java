package ro.dalvetec.servlet.datastore;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.servlet.ServletDocumentModel;

/**
 * Creates the stores of the document cache.
 */
public interface DatastoreFactory {

  /**
   * In DatastoreProvider each call returns a new, empty in-memory store.
   */
  Datastore<ServletDocumentModel> createDocumentDatastore();

  UserStore<AuthorClipboardObject> createAuthorClipboardDatastore();
}
