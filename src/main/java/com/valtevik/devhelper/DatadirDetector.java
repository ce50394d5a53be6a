package com.valtevik.devhelper;

import java.io.File;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletContext;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;

/**
 * Servlet extension to detect the dataDir location
 */
public class DatadirDetector extends ServletPluginExtension {
  
  /**
   * Local copy of the webapp data directory file.
   */
  public static File dataDir;

  @Override
  public void init() throws ServletException {
    super.init();

    
    ServletContext servletContext = getServletConfig().getServletContext();
    // Kept static so the CSS inspector operation can read it without a servlet reference; it stays
    // unset until this init runs.
    dataDir = (File)servletContext.getAttribute("OXYGEN_WEBAPP_DATA_DIR");
  }

  @Override
  public String getPath() {
    return "devhelper";
  }

}
