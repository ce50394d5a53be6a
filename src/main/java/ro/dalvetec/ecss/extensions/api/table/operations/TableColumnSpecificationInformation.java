package ro.dalvetec.ecss.extensions.api.table.operations;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.component.AuthorContentMetadata;
import ro.dalvetec.ecss.extensions.api.WidthRepresentation;

/**
 * Various informations about specification of the column.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class TableColumnSpecificationInformation implements AuthorContentMetadata {

  /**
	 * Serial version UID.
	 */
  private static final long serialVersionUID = 5273315963174368281L;
  
  /**
   * Information about column width. 
   */
  private WidthRepresentation widthRepresentation;
  
  /**
   * Column specification constructor.
   * @param widthRepresentation The representation of column width specification.
   */
  public TableColumnSpecificationInformation(WidthRepresentation widthRepresentation) {
      // Stored as given, with no null check. There is no setter, so the width stays fixed for the
      // life of this metadata object.
      this.widthRepresentation = widthRepresentation;
  }
  
  /**
   * @return the widthRepresentation.
   */
  public WidthRepresentation getWidthRepresentation() {
    // Null if the constructor received null.
    return widthRepresentation;
  }
}
