package ro.dalvetec.ecss.extensions.api.table.operations;

import java.util.List;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Arguments for TableDeleteColumnOperation.
 *
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorTableDeleteColumnArguments {
	

/**
 * AuthorAccess.
 */
private AuthorAccess authorAccess;	
/**
 * Location of the cells from the column to be deleted.
 */
private List<ContentInterval> columnCellsIntervals;

/**
 * Constructor.
 * @param authorAccess
 * 		  AuthorAccess
 * @param columnCellsIntervals
 * 		   List of cells location intervals from the column to be deleted
 */
public AuthorTableDeleteColumnArguments(AuthorAccess authorAccess, 
    List<ContentInterval> columnCellsIntervals) {
		// Both values are stored as given, with no null checks. There are no setters, so they stay
		// fixed after construction.
		this.authorAccess = authorAccess;
		// The list is kept as passed, not copied, so later changes by the caller show through
		// getColumnCellsIntervals.
		this.columnCellsIntervals = columnCellsIntervals;
}

/**
 * @return the authorAccess.
 */
public AuthorAccess getAuthorAccess() {
  return authorAccess;
}
	
/**
 * @return the columnCellsIntervals.
 */
public List<ContentInterval> getColumnCellsIntervals() {
  // Returns the same list instance held here, so changes made through it alter these arguments.
  return columnCellsIntervals;
}
}
