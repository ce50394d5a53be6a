package ro.dalvetec.ecss.webapp.ditamap;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * A DITA map opened in the web application's map view.
 */
public class DITAMapDocumentModel extends AuthorDocumentModel {

  public DITAMapDocumentModel(AuthorAccess authorAccess) {
    super(authorAccess);
  }
}
