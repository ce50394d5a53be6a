package ro.dalvetec.servlet.util;

/**
 * Form params used across multiple resources.
 */
public class FormParams {
  /**
   * Location form param
   */
  public static final String LOCATION = "location";

  /**
   * URL form param
   */
  public static final String URL = "url";

  /**
   * Ditaval form param
   */
  public static final String DITAVAL = "ditaval";

  /**
   * UserName form param
   */
  public static final String USER_NAME = "userName";

  /**
   * Markers ID's
   */
  public static final String MARKERS_IDS = "markersIds";

  /**
   * As link
   */
  public static final String AS_LINK = "asLink";

  /**
   * Attribute name
   */
  public static final String ATTRIBUTE_NAME = "attributeName";

  /**
   * Form param name for the value given with an attribute name.
   */
  public static final String ATTRIBUTE_VALUE = "attributeValue";

  /**
   * Form param name for a group of attributes sent in one request.
   */
  public static final String ATTRIBUTES = "attributes";

  /**
   * Paremeters for backspace
   */
  public static final String BACKSPACE = "backspace";

  /**
   * Form parameters for comments and replies to comments.
   */
  public static final String COMMENT = "comment";

  /**
   * Count
   */
  public static final String COUNT = "count";

  /**
   * Distance form param
   */
  public static final String DISTANCE = "distance";

  /**
   * Ditamap
   */
  public static final String DITAMAP_URL = "ditamapUrl";

  /**
   * DisplayName form param
   */
  public static final String DISPLAY_NAME = "displayName";

  /**
   * Type form param used in JaxRs code.
   */
  public static final String TYPE = "type";

  /**
   * Document id
   */
  public static final String DOC_ID = "docId";

  /**
   * End distance for annotation selector
   */
  public static final String END_DISTANCE = "endDistance";

  /**
   * The id of the node to which the end annotation selector offset is relative to.
   */
  public static final String END_REFERENCE_NODE_ID = "endReferenceNodeId";

  /**
   * Params relative to delete tracked changes sentinel.
   */
  public static final String END_SENTINEL_TYPE = "endSentinelType";
  
  /**
   * The end offset to find
   */
  public static final String END_OFFSET = "endOffset";

  /**
   * File URL
   */
  public static final String FILE_URL = "fileURL";

  /**
   * Save format
   */
  public static final String FORMAT = "format";
  
  /**
   * HTML to search
   */
  public static final String HTML = "html";

  /**
   * Is backwards
   */
  public static final String IS_BACKWARDS = "isBackwards";

  /**
   * Marker id
   */
  public static final String MARKER_ID = "markerId";

  /**
   * Match case form param
   */
  public static final String MATCH_CASE = "matchCase";

  /**
   * Mode
   */
  public static final String MODE = "mode";

  /**
   * New word
   */
  public static final String NEW_WORD = "newWord";

  /**
   * Node id
   */
  public static final String NODE_ID = "nodeId";

  /**
   * Old word
   */
  public static final String OLD_WORD = "oldWord";

  /**
   * Parent Id
   */
  public static final String PARENT_ID = "parentId";

  /**
   * Form parameters for comments and replies to comments.
   */
  public static final String REPLY_COMMENT = "replyComment";

  /**
   * Reviewer name
   */
  public static final String REVIEWER_NAME = "reviewerName";

  /**
   * Param relative to review delete tracked changes.
   */
  public static final String SENTINEL_TYPE = "sentinelType";

  /**
   * Start distance for annotation selector
   */
  public static final String START_DISTANCE = "startDistance";

  /**
   * The id of the node to which the start annotation selector offset is relative to.
   */
  public static final String START_REFERENCE_NODE_ID = "startReferenceNodeId";

  /**
   * Start sentinel type
   */
  public static final String START_SENTINEL_TYPE = "startSentinelType";

  /**
   * Start offset
   */
  public static final String START_OFFSET = "startOffset";
  
  /**
   * Param that indicates if the search is in text
   */
  public static final String SEARCH_IN_TEXT = "searchInText";

  /**
   * Param that indicates if the search is in attribute values
   */
  public static final String SEARCH_IN_ATTRIBUTE_VALUES = "searchInAttributeValues";

  /**
   * Tags display mode
   */
  public static final String TAGS_DISPLAY_MODE = "tagsDisplayMode";

  /**
   * targetURL
   */
  public static final String TARGET_URL = "targetURL";
  
  /**
   * Base URL
   */
  public static final String BASE_URL = "baseURL";
  
  /**
   * The id of the node relative to which the insert fragment operation is done.
   */
  public static final String REFERENCE_NODE_ID = "referenceNodeId";
  
  /**
   * Target url
   */
  public static final String TARGETUrl = "targetUrl";

  /**
   * Text
   */
  public static final String TEXT = "text";
  
  /**
   * Sync
   */
  public static final String SYNC = "sync";

  /**
   * Text to find
   */
  public static final String TEXT_TO_FIND = "textToFind";

  /**
   * Text to replace
   */
  public static final String TEXT_TO_REPLACE = "textToReplace";

  /**
   * To edit
   */
  public static final String TO_EDIT = "toEdit";

  /**
   * Value
   */
  public static final String VALUE = "value";

  /**
   * Valid
   */
  public static final String VALID = "valid";

  /**
   * Match whole words
   */
  public static final String WHOLE_WORDS = "wholeWords";

  /**
   * Match start offset
   */
  public static final String MATCH_START_OFFSET = "matchStartOffset";

  /**
   * Match end offset
   */
  public static final String MATCH_END_OFFSET = "matchEndOffset";

  /**
   * If the search should perform current word replacement
   */
  public static final String WORD_LEVEL = "wordLevel";

  /**
   * The xml to search
   */
  public static final String XML = "xml";

  /**
   * Form param to ask if the document should be resolved with CSS property titles
   */
  public static final String CSS_TITLES = "cssTitles";
  
  /**
   * An offset pair representing the selection.
   */
  public static final String SELECTION = "selection";
  
  /**
   * Form param to ask if the document should be resolved with variables expanded 
   * in ask values
   */
  public static final String EXPANDED_ASK_VARIABLES = "expandedAskVariables";
  
  /**
   * Confirm file overwriting
   */
  public static final String CONFIRM_FILE_OVERWRITE = "confirmOverwrite";
  
  /**
   * Selected intervals the edited node covers
   */
  public static final String SELECTED_INTERVALS = "selectedIntervals";
  
  /**
   * Content for references saved from other domains
   */
  public static final String CONTENT = "content";
  
  /**
   * Invitation access room Id
   */
  public static final String ROOM_ID = "roomId";

  /**
   * Invitation access room type
   */
  public static final String ROOM_TYPE = "roomType";
  
  /**
   * Is a column selected when performing the copyFragment action
   */
  public static final String IS_A_COLUMN_SELECTED = "isAColumnSelected";

  /**
   * Are rows selected when performing the copyFragment action
   */
  public static final String ROWS_SELECTED = "onlyRowsSelected";

  /**
   * Link to a ditaProject file
   */
  public static final String DITA_PROJECT_URL = "ditaProjectUrl";

  /**
   * Validation context id
   */
  public static final String DITA_PROJECT_CONTEXT_ID = "ditaProjectContextId";
  
  /**
   * Param name containing a modification stamp of a file.
   */
  public static final String IF_MATCH = "ifMatch";

  /**
   * Hide constructor
   */
  private FormParams() {

  }

}
