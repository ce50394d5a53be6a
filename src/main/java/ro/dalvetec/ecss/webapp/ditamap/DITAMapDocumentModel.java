/*
 * A map view document model that keeps no state of its own: the editor access, find and replace
 * support and spellchecker go unchanged to AuthorDocumentModel.
 */
package ro.dalvetec.ecss.webapp.ditamap;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappSpellchecker;
import ro.dalvetec.ecss.extensions.api.webapp.findreplace.WebappFindReplaceSupport;

/**
 * A DITA map opened in the web application's map view.
 */
public class DITAMapDocumentModel extends AuthorDocumentModel {

  public DITAMapDocumentModel(AuthorAccess authorAccess, WebappFindReplaceSupport findReplaceSupport,
      WebappSpellchecker spellchecker) {
    super(authorAccess, findReplaceSupport, spellchecker);
  }
}
