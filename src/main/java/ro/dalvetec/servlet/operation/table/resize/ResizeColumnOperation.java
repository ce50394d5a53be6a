/*
 * Reads four request arguments and passes them to TableResizingHandler, which finds the table by
 * its indexer id and commits the new column widths through the table column width provider, adding
 * a table width when needed. If the node is not an element or there is no extensions bundle, no
 * provider exists and nothing changes, but "OK" is still returned.
 */
package ro.dalvetec.servlet.operation.table.resize;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Resize selected table columns end table to the new given width.
 */
@WebappRestSafe
public class ResizeColumnOperation extends AuthorOperationWithResult {

	/**
	 * The table node index.	
	 */
	private static final String ARGUMENT_TABLE_ID = "tableId";
	
	/**
	 * The name of the cell tag. 
	 */
	private static final String ARGUMENT_CELL_TAG_NAME = "cellTagName";
  
	/**
	 * The resized column widths with representation in pixels.
	 */
	private static final String ARGUMENT_RESIZED_COLUMN_WIDTHS = "resizedColumnWidths";
	
	/**
	 * New table width. 
	 */
	private static final String ARGUMENT_TABLE_WIDTH = "tableWidth";

	@Override
	public String getDescription() {
		return "Operation used to resize table columns.";
	}

	@Override
	public String doOperation(AuthorDocumentModel documentModel, ArgumentsMap args) throws AuthorOperationException {
		
		// The id arrives as a string, so a non-numeric value fails here with
		// NumberFormatException.
		long tableId = Long.valueOf((String) args.getArgumentValue(ARGUMENT_TABLE_ID));
		String cellTagName = (String) args.getArgumentValue(ARGUMENT_CELL_TAG_NAME);
		@SuppressWarnings("unchecked")
		List<String> resizedColumnWidths = (List<String>) args.getArgumentValue(ARGUMENT_RESIZED_COLUMN_WIDTHS);
		// Unboxes the argument, so it must be an Integer or the cast fails.
		int tableWidth = (int) args.getArgumentValue(ARGUMENT_TABLE_WIDTH);
		
		TableResizingHandler tableResizingHandler = new TableResizingHandler(documentModel);		
		// Each width string must end in "px", for example "120px", or the handler throws
		// IllegalArgumentException.
		tableResizingHandler.resizeColumns(tableId, cellTagName, resizedColumnWidths, tableWidth);

		return "OK";
	}
}
