/*
 * Declares the width handling a table framework must supply: init receives the table element,
 * while the readers and the commit methods take no table, so they work on what a subclass keeps
 * from init. Commits edit through the given controller and may fail with AuthorOperationException;
 * tableCellsTagName picks which cells the question concerns.
 */
package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/** Base of the table column width providers: reads the column widths of a table and writes changed ones. */
public abstract class AuthorTableColumnWidthProviderBase implements AuthorTableColumnWidthProvider {
  public abstract void init(AuthorElement tableElement);
  public abstract List<WidthRepresentation> getAllColspecWidthRepresentations();
  public abstract void commitColumnWidthModifications(AuthorDocumentController authorDocumentController,
      WidthRepresentation[] colWidths, String tableCellsTagName) throws AuthorOperationException;
  public abstract boolean isTableAcceptingWidth(String tableCellsTagName);
  public abstract WidthRepresentation getTableWidth(String tableCellsTagName);
  public abstract void commitTableWidthModification(AuthorDocumentController authorDocumentController,
      int newTableWidth, String tableCellsTagName) throws AuthorOperationException;
  public abstract boolean isAcceptingFixedColumnWidths(String tableCellsTagName);
  public abstract boolean isPreferPercentageColumnWidths(String tableCellsTagName);
}
