/*
 * Reads and writes the licence server settings in license.properties, under the data folder that
 * the servlet context names. A read loads a fresh configuration from the file and answers with
 * whether it is configured, whether the admin page saved it, and the settings without password
 * keys. A save writes the posted form and then answers with a fresh read.
 */
package ro.dalvetec.servlet.admin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.cache.NoCache;

/**
 * The licence server settings of the administrator, kept in a file of the data folder. The
 * passwords are never sent back.
 */
@Path("/admin/license")
@RolesAllowed("admin")
public class RESTAdminLicense {

  /**
   * The file of the data folder that holds the licence server settings.
   */
  static final String LICENSE_FILE_NAME = "license.properties";

  /**
   * Answers with the keys "configured", "savedFromAdminPage" and "settings" in that order, since
   * the map is a LinkedHashMap.
   */
  @GET
  @NoCache
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, Object> getLicenseSettings(@Context HttpServletRequest request) {
    File licenseFile = getLicenseFile(request);
    LicensingConfiguration configuration = new LicensingConfiguration();
    configuration.loadLicenseInfoFromDisk(licenseFile);
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("configured", configuration.isConfigured());
    answer.put("savedFromAdminPage", LicensingConfiguration.wasSavedFromAdminPage(licenseFile));
    // The TreeMap copy sorts the keys and lets password keys be dropped without touching the
    // configuration's own map; no map gives "settings": null.
    Map<String, String> settings = configuration.getMap() == null ? null : new TreeMap<>(configuration.getMap());
    if (settings != null) {
      // The suffix match ignores case: "backupPassword" lowercases to "backuppassword" and is
      // removed.
      settings.keySet().removeIf(key -> key.toLowerCase().endsWith("password"));
    }
    answer.put("settings", settings);
    return answer;
  }

  /**
   * Saves the settings of the licence server and, when its URL is given, of the backup server.
   */
  @POST
  @NoCache
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, Object> saveLicenseSettings(@Context HttpServletRequest request,
      @FormParam("url") @DefaultValue("") String url,
      @FormParam("user") @DefaultValue("") String user,
      @FormParam("password") @DefaultValue("") String password,
      @FormParam("backupUrl") String backupUrl,
      @FormParam("backupUser") @DefaultValue("") String backupUser,
      @FormParam("backupPassword") @DefaultValue("") String backupPassword) {
    // backupUrl has no default, so it is null when the form omits it; the other fields fall back
    // to "".
    new LicensingConfiguration(url, user, password, backupUrl, backupUser, backupPassword)
        .saveLicenseConfigurationToDisk(getLicenseFile(request));
    // Reading the file back shows the client what was actually stored, still without passwords.
    return getLicenseSettings(request);
  }

  private static File getLicenseFile(HttpServletRequest request) {
    // If the context attribute is unset the parent is null, and the name then resolves against the
    // working directory.
    return new File((File) request.getServletContext().getAttribute("OXYGEN_WEBAPP_DATA_DIR"), LICENSE_FILE_NAME);
  }
}
