package ro.dalvetec.ecss.extensions.api.schemaaware;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/** 
 * This interface is used to communicate the result of an operation
 * through {@link WSSchemaAwareEditingHandlerAdapter} methods.
 * 
 * This interface is extendable and the expected results for an operation is
 * specified in the documentation of the method called.
 * The handler will receive in notifyOperationExecuted method the results object obtained
 * by calling {@link WSSchemaAwareEditingHandlerAdapter} corresponding method.
 * 
*/
@API ( type=APIType.EXTENDABLE, src=SourceType.PUBLIC )
public interface SchemaAwareHandlerResult extends SchemaAwareHandlerResultInsertConstants {
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleTyping(ContentInterval) handleTyping} results.
   */
  public static final String TYPE_HANDLE_TYPING_OPERATION = "result.value.handle.typing.operation";
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleInsertFragment(ContentInterval, String) handleInsertFragment} results.
   */
  public static final String TYPE_HANDLE_INSERT_FRAGMENT_OPERATION = "result.value.handle.insert.fragment.operation";
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleJoinElements(int, int) handleJoinElements} results.
   */
  public static final String TYPE_HANDLE_JOIN_ELEMENTS_OPERATION = "result.value.handle.join.elements.operation";
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleDeleteSelection(ContentInterval) handleDeleteSelection} results.
   */
  public static final String TYPE_HANDLE_DELETE_SELECTION_OPERATION = "result.value.handle.delete.selection.operation";
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleDeleteElementTags(ContentInterval) handleDeleteElementTags} results.
   */
  public static final String TYPE_HANDLE_DELETE_ELEMENT_TAGS_OPERATION = "result.value.handle.delete.element.tags.operation";
  /**
   * Constant for {@link AuthorSchemaAwareEditingHandler#handleDelete(ContentInterval) handleDelete} results.
   */
  public static final String TYPE_HANDLE_DELETE_OPERATION = "result.value.handle.delete.operation";

/**
 * Returns the type of the operation.
 * 
 * @return the type of the operation. It is a constant from known operations (TYPE_*).
 */
String getType();
  
/**
 * Get the result of the operation with the specified name.
 * 
 * @param resultID the name of the result. 
 * 
 * @return the result for the specified name.
 */
Object getResult(String resultID);
}
