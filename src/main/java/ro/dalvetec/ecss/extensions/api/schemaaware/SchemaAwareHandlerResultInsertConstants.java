package ro.dalvetec.ecss.extensions.api.schemaaware;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/** 
 * Constants specific for the extra data kept by
 * {@link AuthorSchemaAwareEditingHandler#handleInsertFragment(ContentInterval, String)}
 */
@API ( type=APIType.EXTENDABLE, src=SourceType.PUBLIC )
public interface SchemaAwareHandlerResultInsertConstants {

  /**
   * Constant for the offset at which the caret must be placed
   * after a handleInsertFragment call. Used for indicating an
   * insertion (including replace) in selection operation.
   */
  public static final String RESULT_ID_HANDLE_INSERT_FRAGMENT_OFFSET = "result.id.handle.insert.fragment.offset";
}
