package ro.dalvetec.jws;

/**
 * JWS constants.
 */
public interface JWSConstants {
  
  /**
   * The name of a Java system property that sets the value for Oxygen custom options directory.
   * The value is the path to the custom options directory.
   */
  public String COM_VALTEVIK_CUSTOM_OPTIONS_DIR = "com.valtevik.customOptionsDir";
  
  /**
   * The Element tag name.
   */
  public final String ZIP_ENTRY = "zipEntry";

  /**
   * Name of a system property whose value is a file name looked up under etc/ on the class path.
   */
  public final String JWS_DEPLOYER_IMAGE = "jwsDeployerImage";
  
  public final String NAME_ATTR = "name";

  public final String TIMESTAMP_ATTR = "timestamp";

  /**
   * Attribute which says if the zip entry should point to oxygen options directory.
   */
  public final String OPTIONS_DIR_ATTR = "optionsDir";

  /**
   * Class path resource listing the zipEntry elements that are synchronized.
   */
  public final String DEPLOY_XML_FILE = "deploy.xml";

  public final String DEPLOY_ELEMENT = "deploy";

  public final String MAIN_CLASS  = "mainClass";
  
  public final String CLASS_PATH_DIR = "classPathDir";
  
  /**
   * Space separated JVM arguments for the launched application; VM_ARGS_MAC is appended after them
   * only on macOS.
   */
  public final String VM_ARGS = "vmArgs";
  
  public final String VM_ARGS_MAC = "vmArgsMac";
}
