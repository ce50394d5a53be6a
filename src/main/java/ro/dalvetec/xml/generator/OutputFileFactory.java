package ro.dalvetec.xml.generator;

import java.io.File;
import java.util.List;

/**
 * Chooses the files the instances are written to.
 */
public interface OutputFileFactory {

  /**
   * @return The files, or null when the user cancelled.
   */
  List<File> createOutputFiles(String proxyNamespace, String prefix, File dir, int count);
}
