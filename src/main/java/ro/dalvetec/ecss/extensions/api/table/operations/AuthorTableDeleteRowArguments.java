package ro.dalvetec.ecss.extensions.api.table.operations;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Arguments for TableDeleteRowOperation.
 *
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorTableDeleteRowArguments {

  
/**
 * AuthorAccess.
 */
private AuthorAccess authorAccess;
  
/**
 * Location of the row to be deleted.
 */
private ContentInterval rowInterval;
	
/**
 * Constructor.
 * @param authorAccess
 * 		  AuthorAccess
 * @param rowInterval
 * 		   Location of the row to be deleted
 */
public AuthorTableDeleteRowArguments(AuthorAccess authorAccess, 
    ContentInterval rowInterval) {
	  // Both values are stored as given, with no null checks. There are no setters, so they stay
	  // fixed after construction.
	  this.authorAccess = authorAccess;
      this.rowInterval = rowInterval;
    }

/**
 * @return the authorAccess.
 */
public AuthorAccess getAuthorAccess() {
  return authorAccess;
}
	  
/**
 * @return Location of the row to be deleted
 */
public ContentInterval getRowInterval() {
	    // A single interval for the whole row, unlike the column arguments, which hold one
	    // interval per cell.
	    return rowInterval;
	  }
}
