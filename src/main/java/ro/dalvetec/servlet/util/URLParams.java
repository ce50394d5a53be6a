package ro.dalvetec.servlet.util;

/**
 * URL params for WebApp.
 */
public final class URLParams {
  /**
   * actionId URL parameter.
   */
  public static final String ACTION_ID = "actionId";
    
  /**
   * count URL parameter.
   */
  public static final String COUNT = "count";
    
  /**
   * anchor URL parameter.
   */
  public static final String ANCHOR = "anchor";
    
  /**
   * attrName URL parameter.
   */
  public static final String ATTR_NAME = "attrName";
  
  /**
   * A server deployment unique identifier.
   */
  public static final String SERVER_DEPLOYMENT_ID = "serverDeploymentId";
    
  /**
   * descrFileUrl URL parameter.
   */
  public static final String DESCR_FILE_URL = "descrFileUrl";

  /**
   * descriptorLocation URL parameter.
   */
  public static final String DESCRIPTOR_LOCATION = "descriptorLocation";
  
  /**
   * docId parameter.
   */
  public static final String DOC_ID = "docId";
  /**
   * docDisposeId parameter.
   */
  public static final String DOC_DISPOSE_ID = "docDisposeId";

  /**
   * Room Id parameter
   */
  public static final String ROOM_ID = "roomId";
  
  
  /**
   * documentID parameter.
   */
  public static final String DOCUMENT_ID = "documentID";
    
  /**
   * endOffset parameter.
   */
  public static final String END_OFFSET = "endOffset";
    
  /**
   * errPluginKey parameter.
   */
  public static final String ERR_PLUGIN_KEY = "errPluginKey";
    
  /**
   * fileName URL parameter.
   */
  public static final String FILE_NAME = "fileName";
    
  /**
   * fileUrl URL parameter.
   */
  public static final String FILE_URL = "fileUrl";
    
  /**
   * frameworkId URL parameter.
   */
  public static final String FRAMEWORK_ID = "frameworkId";

  /**
   * hash URL parameter.
   */
  public static final String HASH = "hash";
  
  /**
   * hashList URL parameter.
   */
  public static final String HASH_LIST = "hashList";

  /**
   * The URL parameter for hdpi.
   */
  public static final String HDPI = "hdpi";

  /**
   * ID URL parameter.
   */
  public static final String ID = "id";

  /**
   * A flag signaling if the title recompute is needed to display the full title in UI.
   */
  public static final String RECOMPUTE_TITLES = "recomputeTitles";
  
  /**
   * ids URL parameter.
   */
  public static final String IDS = "ids";
    
  /**
   * name URL parameter.
   */
  public static final String NAME = "name";
    
  /**
   * The URL parameter for the URL which the user should be redirected.
   */
  public static final String PATH = "path";
  
  /**
   * redirectQueryParams URL parameter.
   */
  public static final String REDIRECT_QUERY_PARAMS = "redirectQueryParams";
    
  /**
   * nodeId parameter.
   */
  public static final String NODE_ID = "nodeId";

  /**
   * targetURL URL parameter.
   */
  public static final String TARGET_URL = "targetURL";
  
  /**
   * userID URL parameter.
   */
  public static final String USER_ID = "userID";
  
  /**
   * type URL parameter.
   */
  public static final String TYPE = "type";
  
  /**
   * markerId URL parameter.
   */
  public static final String MARKER_ID = "markerId";
  
  /**
   * resourceURL URL parameter.
   */
  public static final String RESOURCE_URL = "resourceURL";
  
  /**
   * The URL parameter for the "save" field.
   */
  public static final String SAVE = "save";
  
 /**
  * selection URL parameter.
  */
 public static final String SELECTION = "selection";
  
 /**
  * sessionCache URL parameter.
  */
 public static final String SESSION_CACHE = "sessionCache";
 
 /**
  * timeout URL parameter.
  */
 public static final String TIMEOUT = "timeout";
 
 /**
  * url URL parameter.
  */
 public static final String URL = "url";
 
 /**
  * Link to a ditaProject file
  */
 public static final String DITA_PROJECT_URL = "ditaProjectUrl";
 
 /**
  * userName URL parameter.
  */
 public static final String USER_NAME = "userName";
  
  /**
   * The key used to specify the target server when uploading a file.
   */
  public static final String UPLOAD_DESTINATION = "upload_destination";
  
  
  /**
   * version URL parameter.
   */
  public static final String VERSION = "version";

  /**
   * ditaval URL parameter.
   */
  public static final String DITAVAL = "ditaval";

  /**
   * Validation context id
   */
  public static final String DITA_PROJECT_CONTEXT_ID = "ditaProjectContextId";
  
  /**
   * Map Param
   */
  public static final String MAP = "map";
  
  /**
   * Show excluded checkbox param
   */
  public static final String SHOW_EXCLUDED_CONTENT = "showExcludedContent";

  /**
   * Indicates the provider for a VirtualFiles storage
   */
  public static final String PROVIDER = "provider";
  /**
   * Hidden constructor
   */
  private URLParams() {
  }
}
