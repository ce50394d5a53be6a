package ro.dalvetec.content;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Adds what the file system knows of a document to its information.
 */
public class DocumentInfoUpdater {

  public static void fill(URL url, LinkedHashMap info) {
    if (url != null && "file".equals(url.getProtocol())) {
      File f = new File(url.getPath());
      if (f.exists()) {
        info.put("Size", f.length() + " bytes");
        info.put("Last modified", new Date(f.lastModified()).toString());
      }
    }
  }
}
