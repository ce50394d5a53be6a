package ro.dalvetec.ecss.g;

import ro.dalvetec.ecss.dom.AuthorDocumentRoot;

/**
 * The controller of a document as the Author view uses it.
 */
public interface AuthorDocumentController extends AuthorAccessController {

  AuthorDocumentRoot getDocumentRoot();
}
