package ro.dalvetec.ecss.extensions.api.table.operations;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Handler for {@link AuthorTableColumnOperations} operations.
 * 
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorTableOperationsHandler {

  /**
   * Allows the customization of insertion of a new column inside table.
   * <p>
   * By default it will be customized only the drag & drop insertion of column but implementers can also
   * customize standard "insert column" of table operations.
   * <p>
   * To distinguish if the column is inserted via "insert column" or drag & drop you must check the
   * <code>fragmentType</code> returned by {@link AuthorOperationArguments#getFragmentType()}.< /br>
   * NOTE: to access the node in which the drop occurred user the the
   * {@link AuthorNodeController#getNodeForElement(AuthorElement)} method with the parent received in
   * the call or with the one obtained by calling the {@link AuthorElement#getParent()} from the first
   * element inside the column.
   * <p>
   * 
   * @param arguments Arguments for "insert column" operation it always contains the location of the first
   *          cell at the specified columns.
   * @see {@link TableInsertColumnOperation#getArguments()}.
   */
  public boolean handleInsertColumn(AuthorTableInsertColumnArguments arguments)
      throws AuthorOperationException {
    // The base implementation returns false for every call without reading the arguments.
    // Subclasses override it to customize the insertion, and they can tell a drag and drop
    // insertion from a plain one by the fragment type.
    return false;
  }
  
  /**
   * Allows the customization of deletion of any column from a table.
   * <p>
   * To get the node that will be deleted use the {@link AuthorNodeController#getNodeForElement(AuthorElement)}
   *  action with the first child element returned after calling 
   *  {@link AuthorElement#getTextContentInterval()} by the first 
   *  {@link AuthorTableDeleteColumnArguments#getColumnCellsIntervals()} element.
   *  
   *
   * @param arguments Arguments containing the <code>AuthorAccess</code> and the
   *          list of table cell locations which determines the column.
   * @see {@link TableDeleteColumnOperation#getArguments()}.
   */
  public boolean handleDeleteColumn(AuthorTableDeleteColumnArguments arguments)
      throws AuthorOperationException {
    // The base implementation returns false for every column deletion and changes nothing.
    // Overrides locate the node through the first cell interval in the list.
    return false;
  }
  
  /**
   * Allows the customization of deletion of a row from the table. 
   * <p>
   * To get the node that will be deleted use the {@link AuthorNodeController#getNodeForElement(AuthorElement)}
   *  action with the first child element returned after calling 
   *  {@link AuthorElement#getTextContentInterval()} by the first 
   *  {@link AuthorTableDeleteRowArguments#getRowInterval()} element.
   *  
 *
 * @param arguments Location of the row to be deleted.
 * @see {@link TableDeleteRowOperation#getArguments()}. 
 */
public boolean handleDeleteRow(AuthorTableDeleteRowArguments arguments)
      throws AuthorOperationException {
    // The base implementation returns false for every row deletion and changes nothing. Overrides
    // locate the node through the row interval.
    return false;
  }
  
  /**
   * This method will be called when the table related operations
   * try to gather the table element.
   * <p>
   * Implementers should define their own table model by implementing this API
   * and return the custom table element that will be used to compute various table operations 
   * of <oXygen/>:
   * <ul>
   *  <li>selecting a row or column</li>
   *  <li>cell merge</li>
   *  <li>get information needed for column operations(get {@link AuthorElement} structure at provided offset).</li>
   * </ul>
   * <p>
   * If the element gathering is not handled by the {@link AuthorTableOperationsHandler} or the caller
   * requires the standard table element then null will be returned, this is the same as returning
   * {@link AuthorElement#getParent()} of the element specified by the received offset.
   * 
   * NOTE: 
   * <ul>
   *  <li>The authorAccess and the offset are required for disambiguation
		between nested tables, getting a certain element for an offset will return the first
		row/col parent which contains that offset.</li>
		<li>Implementers should verify if authorAccess is still valid
		because it is never sure if the plugin data is cleared.</li>
   * </ul>
   * @param authorAccess
   *          {@link AuthorAccess} reference
   * @param offset
   *          offset in the document where table element will be retrieved
   * @return Custom table element or <code>null</code> to consider the normal table element.
   */
  public AuthorElement getTableElementContainingOffset(AuthorAccess authorAccess, int offset) {
    // Null tells callers to use the standard table element, which is the parent of the element at
    // the offset. With nested tables, the offset decides which table is meant. An override should
    // check that authorAccess is still valid before using it.
    return null;
  }
  
  /**
   * This method will be called during table operations that require column specification information.
   * <p>
   * If implementers require that these operations will be customized for a certain element then they
   * must attach to that AuthorElement a {@link TableColumnSpecificationInformation} in 
   * {@link WSAuthorEditorPageBase#attachContentAssistMetadata(ro.dalvetec.ecss.extensions.api.AuthorDocumentFragment, ro.dalvetec.ecss.extensions.api.AuthorAccess)}.
   * <p>
   * If <code>null</code> is returned then the operation will be handled by native <oXygen/>
   * implementation.
   * 
   * @param authorAccess
   *          {@link AuthorAccess} reference
   * @param filledRow
   *          A row which contains TableColumnSpecification on its children elements.
   * @param columnIndex
   *          The index of the column which column specification information is required.
   * @return The {@link TableColumnSpecificationInformation} for the column which contains the element or
   *         <code>null</code> if the element does not contain any column.
   */
  public TableColumnSpecificationInformation getColumnSpecification(AuthorAccess authorAccess,
      AuthorElement filledRow, int columnIndex) {
    // Null hands the column specification to the built-in implementation, and filledRow and
    // columnIndex are not read. An override returning a value is expected to take it from the
    // TableColumnSpecificationInformation attached to the row's child elements.
    return null;
  }
}
