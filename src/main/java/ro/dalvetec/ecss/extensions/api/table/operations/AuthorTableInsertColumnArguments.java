/*
 * Immutable holder of what a column insertion needs: the author access, the table element and the
 * index of the column. All three are fixed in the constructor and read back unchanged through the
 * getters.
 */
package ro.dalvetec.ecss.extensions.api.table.operations;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/** Arguments of a column insertion: the author access, the table and the column index. */
public class AuthorTableInsertColumnArguments {
  private final AuthorAccess authorAccess;
  private final AuthorElement tableElement;
  private final int columnIndex;
  public AuthorTableInsertColumnArguments(AuthorAccess authorAccess, AuthorElement tableElement, int columnIndex) {
    this.authorAccess = authorAccess;
    this.tableElement = tableElement;
    this.columnIndex = columnIndex;
  }
  public AuthorAccess getAuthorAccess() { return authorAccess; }
  public AuthorElement getTableElement() { return tableElement; }
  public int getColumnIndex() { return columnIndex; }
}
