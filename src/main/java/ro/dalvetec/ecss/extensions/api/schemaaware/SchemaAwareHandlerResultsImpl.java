package ro.dalvetec.ecss.extensions.api.schemaaware;

import java.util.HashMap;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Implementation for {@link SchemaAwareHandlerResult}.
 */
@API ( type=APIType.EXTENDABLE, src=SourceType.PUBLIC )
public class SchemaAwareHandlerResultsImpl implements SchemaAwareHandlerResult {

  /**
   * Map containing the results of the operation.
   */
  private HashMap<String, Object> resultsMap = new HashMap<String, Object>();

  /**
   * The type of the operation.
   */
  private final String operationID;

  /**
   * Constructor.
   * @param operationID The type of the operation. The type can be one of vales defined
   * as <code>TYPE_*</code> in this class.
   */
  public SchemaAwareHandlerResultsImpl(String operationID) {
    // Stored as given with no check against the TYPE_* constants, and getType returns it
    // unchanged.
    this.operationID = operationID;
  }

  /**
   * Add a result for the operation.
   * @param resultID The name of the result.
   * @param value The new result value for the specified resultID.
   */
  public void addResult(String resultID, Object value) {
    // Adding a second value under the same resultID replaces the first, since the map holds one
    // value per key.
    resultsMap.put(resultID, value);
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult#getResult(java.lang.String)
   */
  public Object getResult(String resultID) {
    // Returns null both for an unknown resultID and for one that was added with a null value.
    return resultsMap.get(resultID);
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult#getType()
   */
  public String getType() {
    return operationID;
  }
}
