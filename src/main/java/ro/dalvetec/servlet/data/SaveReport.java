/*
 * Reports which reference URLs a save wrote and whether it was an autosave.
 */
package ro.dalvetec.servlet.data;

import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.URLStreamHandlerWithContextUtil;

public class SaveReport {
  
  private List<String> savedReferenceUrls;
  private boolean isAutosave;

  /**
   * Each URL is converted to its stripped external form once, here, keeping list order, so getters
   * return strings only.
   */
  public SaveReport(List<URL> savedReferenceUrls, boolean isAutosave) {
    this.savedReferenceUrls = savedReferenceUrls
        .stream()
          .map(URLStreamHandlerWithContextUtil.getInstance()::toStrippedExternalForm)
        .collect(Collectors.toList());
    this.isAutosave = isAutosave;
  }

  public List<String> getSavedReferenceUrls() {
    return savedReferenceUrls;
  }
  
  public boolean isAutosave() {
    return isAutosave;
  }
}
