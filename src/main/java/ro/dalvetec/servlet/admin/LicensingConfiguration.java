package ro.dalvetec.servlet.admin;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.EncryptionServices;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.errors.UserReadableException;

/**
 * Bean that manages Licensing configuration. Licensing info is placed in a 
 * properties file.
 *
 */
class LicensingConfiguration {
  
//Class Logger.
  private static final Logger log = LoggerFactory.getLogger(LicensingConfiguration.class);
  
  /** The comment prefix that marks that the license file was edited from the admin page */
  private static final String MODIFIED_COMMENT_PREFIX = "modified";
  
  /** For storing the licensing server password in plain text */
  private static final String LICENSING_SERVER_PASSWORD_KEY = "licensing.server.password";
  
  /** For storing the licensing server password in encoded format */
  private static final String LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY = "licensing.server.encryptedPassword";
  
  private static final String LICENSING_SERVER_USER_KEY = "licensing.server.user";
  
  private static final String LICENSING_SERVER_URL_KEY = "licensing.server.url";
  
  /** For storing the backup licensing server password in plain text */
  private static final String BACKUP_LICENSING_SERVER_PASSWORD_KEY = "backup.licensing.server.password";
  
  /** For storing the backup licensing server password in encoded format */
  private static final String BACKUP_LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY = "backup.licensing.server.encryptedPassword";
  
  private static final String BACKUP_LICENSING_SERVER_USER_KEY = "backup.licensing.server.user";
  
  private static final String BACKUP_LICENSING_SERVER_URL_KEY = "backup.licensing.server.url";
  
  /** 
   * The backing map containing the key values pairs loaded from the file. 
   * This map is unmodifiable.
   **/
  private Map<String, String> licenseInfo = Collections.emptyMap();
  
  /**
   * Default constructor.
   */
  public LicensingConfiguration() {
  }
  
  /**
   * Constructor for instantiation from the gui admin page
   * @param url licensing server url
   * @param user licensing server user
   * @param pass licensing server password
   * @param bkUrl backuplicensing server url
   * @param bkUser backuplicensing server user
   * @param bkPass backuplicensing server password
   */
  public LicensingConfiguration(String url, String user, String pass, String bkUrl, String bkUser, String bkPass) {
    Map<String, String> newLicenseInfo = new HashMap<>();
    // Forms from the admin page always use the http licensing server type.
    newLicenseInfo.put("licensing.server.type", "http");
    newLicenseInfo.put(LICENSING_SERVER_URL_KEY, url);
    newLicenseInfo.put(LICENSING_SERVER_USER_KEY, user);
    newLicenseInfo.put(LICENSING_SERVER_PASSWORD_KEY, pass);
    // The backup entries are written only when a backup URL is given; the user and password come
    // along with it even if they are null.
    if (bkUrl != null) {
      newLicenseInfo.put(BACKUP_LICENSING_SERVER_URL_KEY, bkUrl);
      newLicenseInfo.put(BACKUP_LICENSING_SERVER_USER_KEY, bkUser);
      newLicenseInfo.put(BACKUP_LICENSING_SERVER_PASSWORD_KEY, bkPass);
    }
    
    // The map is wrapped as unmodifiable, so saving works on a copy.
    licenseInfo = Collections.unmodifiableMap(newLicenseInfo);
  }
  
  /**
   * Save properties to the license file.
   * @param licensePropertiesFile the license file
   * @throws UserReadableException if anything goes wrong
   */
  public void saveLicenseConfigurationToDisk(File licensePropertiesFile) {
    // The copy lets the passwords be encrypted without changing the stored map, so getMap() still
    // returns plain-text passwords.
    Map<String, String> newLicenseInfo = new HashMap<>(this.licenseInfo);
    //Encrypt password
    encriptPasswords(newLicenseInfo);
    
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(licensePropertiesFile);
      // The comment starts with MODIFIED_COMMENT_PREFIX, so Properties writes a first line of
      // "#modified..." that wasSavedFromAdminPage detects.
      String comment = "modified-v28.1.0-" + new Date().getTime();
      Properties props = new Properties();
      props.putAll(newLicenseInfo);
      props.store(out, comment);
      out.flush();
      // The data is flushed and synced to disk before close, so a crash right after saving cannot
      // leave a partly written license file.
      out.getFD().sync();
    } catch (IOException e) {
      log.error(String.valueOf(e), e);
      // Every I/O failure is shown to the user as a UserReadableException with the original
      // message.
      throw new UserReadableException(e.getMessage());
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          log.error("Could not close license file output stream: " + e, e);
        }
      }
    }
    
  }
 
  public static boolean wasSavedFromAdminPage(File licensePropertiesFile) {
    boolean toReturn = false;
    if (licensePropertiesFile.exists()) {
      String firstLine = null;
      try {
        // Only the first line is read. A read error is treated the same as a file that does not
        // carry the marker.
        firstLine = Files.asCharSource(licensePropertiesFile, Charsets.UTF_8).readFirstLine();
      } catch (IOException ex) {
        // we ignore it for the time being
      }
      // Properties.store writes the comment as its first line, prefixed with "#".
      if (firstLine != null && firstLine.startsWith("#" + MODIFIED_COMMENT_PREFIX)) {
        toReturn = true;      
      }
    }

    return toReturn;
  }
  
  /**
   * Loads a configuration file.
   * @param licensePropertiesFile the file descriptor.
   */
  public void loadLicenseInfoFromDisk(File licensePropertiesFile) {
    FileInputStream inStream = null;
    // The field stays null unless loading succeeds, so a failed load makes getMap() return null
    // and isConfigured() return false.
    this.licenseInfo = null;
    try {
      inStream = new FileInputStream(licensePropertiesFile);
      final Properties props = new Properties();
      // Properties.load reads ISO-8859-1 from a byte stream.
      props.load(inStream);
      final Map<String, String> propsMap = new HashMap<>((Map) props);
      // A decryption failure throws IOException and is handled by the catch below, leaving
      // licenseInfo null.
      decryptPassword(propsMap, LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY, LICENSING_SERVER_PASSWORD_KEY);
      decryptPassword(propsMap, BACKUP_LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY, BACKUP_LICENSING_SERVER_PASSWORD_KEY);
      final Map<String, String> licenseInfoMap = ImmutableMap.copyOf((Map) props);
      this.licenseInfo = licenseInfoMap;
    } catch (FileNotFoundException e) {
      // this is not treated as an error - we might have a use case with some non-editing users in which case we do not
      // have a license file at all.
    } catch (IOException e){
      log.error("Could not read the license file", e);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          log.error("Could not close stream to the license file", e);
        }
      }
    }
  }

  /**
   * Returns the licensing configuration map. It is <code>null</code> if loading
   * the configuration from file failed. 
   *
   * @return The map with the licensing configuration.
   */
  public Map<String,String> getMap() {
    return licenseInfo;
  }

  @Override
  public boolean equals(Object obj) {
    return licenseInfo.equals(obj);
  }

  @Override
  public int hashCode() {
    return licenseInfo.hashCode();
  }

  /**
   * 
   * @param newLicenseInfo the license info, passed as argument formed from the input fields in the gui
   */
  private void encriptPasswords(Map<String, String> newLicenseInfo) {
    //Encrypt password including backup fallback license if there is
    newLicenseInfo.put(LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY,
         EncryptionServices.getStrongEncryptor().encrypt(newLicenseInfo.get(LICENSING_SERVER_PASSWORD_KEY)));
    // The plain-text password is removed so that only the encrypted form reaches the file.
    newLicenseInfo.remove(LICENSING_SERVER_PASSWORD_KEY);
    
    // The backup password is encrypted only when one is present.
    if(newLicenseInfo.get(BACKUP_LICENSING_SERVER_PASSWORD_KEY) != null){
      newLicenseInfo.put(BACKUP_LICENSING_SERVER_ENCRYPTED_PASSWORD_KEY,
                         EncryptionServices.getStrongEncryptor().encrypt(newLicenseInfo.get(BACKUP_LICENSING_SERVER_PASSWORD_KEY)));
      newLicenseInfo.remove(BACKUP_LICENSING_SERVER_PASSWORD_KEY);
    }
  }

  /**
   * Decrypts the encrypted password, if present.
   * @param props the properties that were just read - will be modified by removing the encoded password and replacing it
   * with the decoded one
   * @throws IOException if the password could not be decrypted
   */
  private void decryptPassword( Map<String, String> props,
      String encodedPasswordKey, 
      String decodedPasswordKey) throws IOException {
    String encryptedPass = props.get(encodedPasswordKey);
    // A blank or whitespace-only encrypted value is ignored, and any plain-text key is kept as it
    // is.
    if(encryptedPass != null && encryptedPass.trim().length() > 0) {
      encryptedPass = EncryptionServices.getStrongEncryptor().decrypt(encryptedPass.trim());
      // A null result means the value could not be decrypted; this is reported with a localized
      // message.
      if (encryptedPass == null) {
        PluginResourceBundle rb = ((WebappPluginWorkspace)PluginWorkspaceProvider.getPluginWorkspace())
        .getResourceBundle();
        throw new IOException(rb.getMessage("Could_not_decrypt_license_server_password"));
      }      
      props.put(decodedPasswordKey, encryptedPass);
      props.remove(encodedPasswordKey);
    }
  }

  /**
   * Check if all required requirements to connect to the licensing server are set.
   * 
   * @return <code>true</code> if is configured, and <code>false</code> otherwise.
   */
  public boolean isConfigured() {
    // Only the primary server URL is required; the user, the password and the backup entries are
    // optional here.
    return licenseInfo != null && licenseInfo.containsKey(LICENSING_SERVER_URL_KEY);
  }
}
