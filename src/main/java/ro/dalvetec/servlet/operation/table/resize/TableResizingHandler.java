package ro.dalvetec.servlet.operation.table.resize;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProviderBase;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.WidthRepresentation;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * The table resizing handler.
 * 
 */
public class TableResizingHandler {
  
  private AuthorDocumentModel documentModel;
  
  AuthorTableColumnWidthProviderBase tableColumnWidthProvider;

  public TableResizingHandler(AuthorDocumentModel documentModel) {
    this.documentModel = documentModel; 
  }

  /**
   * Resize columns of the table with the given id.
   * 
   * @param tableId Table node id.
   * @param cellTagName The name of cell elements.
   * @param resizedColumnWidths The info about widths of the columns.
   * @param tableWidth new width of the whole table.
   * 
   * @throws AuthorOperationException If it fails.
   */
  public void resizeColumns(
      long tableId,
      String cellTagName,
      List<String> resizedColumnWidths, 
      int tableWidth) throws AuthorOperationException{
    
    // Any node can come back from the indexer. Only an AuthorElement leads to a width provider.
    AuthorNode tableNode = this.documentModel.getNodeIndexer().getObjectById(tableId);
    
    AuthorTableColumnWidthProviderBase tableColumnWidthProvider = getAuthorTableColumnWidthProvider(tableNode);
      
    // A null provider means the node is not an element or there is no extensions bundle, and then
    // nothing is changed.
    if (tableColumnWidthProvider != null) {
      List<WidthRepresentation> initialWidthRepresentations = tableColumnWidthProvider.getAllColspecWidthRepresentations();

      boolean noInitialColWidths = initialWidthRepresentations == null || initialWidthRepresentations.size() == 0;
      // A column count different from the existing colspecs discards them all and falls back to
      // generated defaults.
      boolean notAllColumnsHaveColspecs = !noInitialColWidths && resizedColumnWidths.size() != initialWidthRepresentations.size();

      // If the table doesn't already have a width specification, an empty array is produced by the table column provider
      if (noInitialColWidths || notAllColumnsHaveColspecs) {
        // The defaults are sized from the resized widths, so both lists have the same length when
        // they reach getNewColumnWidthsRepresentation.
        initialWidthRepresentations = generateInitialWidthsSpecifications(tableColumnWidthProvider, cellTagName, resizedColumnWidths.size());
      }
      
      WidthRepresentation [] finalWidthRepresentations = getNewColumnWidthsRepresentation(resizedColumnWidths, initialWidthRepresentations);
        
      // apply resulted column widths to the AuthorTableColumnWidthProvider
      tableColumnWidthProvider.commitColumnWidthModifications(this.documentModel.getAuthorDocumentController(), finalWidthRepresentations, cellTagName);

      // Runs after the column commit. It uses noInitialColWidths as it was before any defaults
      // were generated.
      generateTableWidthIfNecessary(cellTagName, tableWidth, noInitialColWidths, tableColumnWidthProvider);
    }
  }

  /**
   * Generate the table widths specifications in case it doesn't exist.
   * 
   * @param cellTagName The tag of the cell element.
   * @param tableWidth The new table width in px if a new tw must be generated.
   * @param noInitialColWidths <code>true</code> if no colspec specifications exist.
   * @param tableColumnWidthProvider table provider column width.
   * @throws AuthorOperationException If the table width cannot be committed.
   */
  private void generateTableWidthIfNecessary(
      String cellTagName,
      int tableWidth, 
      boolean noInitialColWidths,
      AuthorTableColumnWidthProviderBase tableColumnWidthProvider) throws AuthorOperationException {

    boolean tableAcceptingWidth = tableColumnWidthProvider.isTableAcceptingWidth(cellTagName);
    WidthRepresentation tableWidthRepr = tableColumnWidthProvider.getTableWidth(cellTagName);
    
    // There is no colspec specifications so we add them.
    boolean noInitialTableAndColumnWidths = tableAcceptingWidth && noInitialColWidths;
    
    
    boolean alreadyAFixedTableWidthSet = tableWidthRepr != null && tableWidthRepr.getFixedWidth() > 0;
    
    // The table width is written only when the table had no column widths and accepts a width, or
    // already had a fixed width above zero. Otherwise the existing table width is left alone.
    if (noInitialTableAndColumnWidths || alreadyAFixedTableWidthSet) {
      tableColumnWidthProvider.commitTableWidthModification(this.documentModel.getAuthorDocumentController(), tableWidth, cellTagName);
    }
  }


  private List<WidthRepresentation> generateInitialWidthsSpecifications(
      AuthorTableColumnWidthProviderBase tableColumnWidthProvider,
      String cellTagName,
      int count) {

    boolean acceptsFixedColumnWidths = tableColumnWidthProvider.isAcceptingFixedColumnWidths(cellTagName);
    boolean prefersPercentageColumnWidths = tableColumnWidthProvider.isPreferPercentageColumnWidths(cellTagName);

    
    List<WidthRepresentation> initialWidthRepresentations = new ArrayList<>(count);
    
    // Default cases
    float relativeWidthValue = (acceptsFixedColumnWidths && !prefersPercentageColumnWidths) ? 0f : 1f;
    float fixedWidthValue = (acceptsFixedColumnWidths) ?  1 : 0f;
    
    for (int i = 0; i < count; i++) {
      initialWidthRepresentations.add(new WidthRepresentation(fixedWidthValue, WidthRepresentation.Unit.PIXEL, relativeWidthValue, prefersPercentageColumnWidths));
    }
    
    return initialWidthRepresentations;
  }

  private WidthRepresentation[] getNewColumnWidthsRepresentation(List<String> resizedColumnWidths, List<WidthRepresentation> initialWidthRepresentations) {
    // The count comes from the initial representations, so resizedColumnWidths needs at least that
    // many entries or get(i) throws.
    int columnsCount = initialWidthRepresentations.size();
    WidthRepresentation [] finalWidthRepresentations = new WidthRepresentation[columnsCount];
    
    float tableWidth = 0f; 

    //Store all columns width in pixels.
    float [] columnWidthsInPx = new float[columnsCount];
    
    // Calculate the new table width and store each column width in pixels
    for (int i = 0; i < columnsCount; i++) {
      String resizedWidth = resizedColumnWidths.get(i).trim();

      float fixedWidthValue;
      try {
        // Only pixel values are accepted. "120px" becomes 120, and "50%" throws
        // IllegalArgumentException.
        if (resizedWidth.endsWith("px")) {
          fixedWidthValue = Float.parseFloat(resizedWidth.replace("px", "").trim());
        } else {
          throw new IllegalArgumentException("Unsupported width format: " + resizedWidth);
        }
      } catch(NumberFormatException e) {
          throw new IllegalArgumentException("Invalid width value: " + resizedWidth, e);
      }

      columnWidthsInPx[i] = fixedWidthValue;
      tableWidth += fixedWidthValue;
    }
    
    // The unit size is the average new column width in pixels.
    float unitSize = tableWidth / columnsCount;
    
    for (int i = 0; i < columnsCount; i++) {
      
      WidthRepresentation initialWidth = initialWidthRepresentations.get(i);
      float newColWidthInPixels = columnWidthsInPx[i];
      
      if (initialWidth.isRelativeToParent()) {
        
        // This is a fraction of the total, rounded to two decimals. Example: 100 / 400 gives 0.25.
        float proportionalWidth = newColWidthInPixels / tableWidth;
        proportionalWidth = (float) (Math.round(proportionalWidth * 100.0) / 100.0);
        
        finalWidthRepresentations[i] = new WidthRepresentation(0f, null, proportionalWidth, true);
      } else if (initialWidth.getRelativeWidth() > 0.0f) {
        
        // This is a multiple of the average column width, rounded to two decimals. Example: 300 /
        // 200 gives 1.5.
        float proportionalWidth = newColWidthInPixels / unitSize;
        proportionalWidth = (float) (Math.round(proportionalWidth * 100.0) / 100.0);
        
        finalWidthRepresentations[i] = new WidthRepresentation(0f, null, proportionalWidth, false);
      } else {
        // A purely fixed column keeps the new pixel width unchanged.
        finalWidthRepresentations[i] = new WidthRepresentation(newColWidthInPixels, WidthRepresentation.Unit.PIXEL, 0f, false);
      }
    }
    return finalWidthRepresentations;
  }
  
  /**
   * Get the width handler.
   * 
   * @param tableNode The table node.
   * 
   * @return The width handler.
   */
  private AuthorTableColumnWidthProviderBase getAuthorTableColumnWidthProvider(AuthorNode tableNode) {

    AuthorTableColumnWidthProviderBase tableColumnWidthProvider = null;
    // Give a chance to the right component to resize the columns
    if (tableNode instanceof AuthorElement) {
      AuthorAccess authorAccess = documentModel.getAuthorAccess();

      ExtensionsBundle authorExtensionsBundle = authorAccess.getEditorAccess().getExtensionsBundle();
      if (authorExtensionsBundle != null) {
        // The provider must be initialised with the table element before any width query or
        // commit.
        tableColumnWidthProvider = (AuthorTableColumnWidthProviderBase) authorExtensionsBundle.createAuthorTableColumnWidthProvider();

        AuthorElement tableElement = (AuthorElement) tableNode;
        tableColumnWidthProvider.init(tableElement);
      }
    }

    return tableColumnWidthProvider;
  }
}
