package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;

import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * The document types loaded by the application, by id.
 */
public class DocumentTypeInfoRepository {

  private static final Logger log = LoggerFactory.getLogger(DocumentTypeInfoRepository.class);

  /**
   * The descriptor of a framework, in its folder.
   */
  public static final String DESCRIPTOR = "framework.properties";

  private static final DocumentTypeInfoRepository INSTANCE = new DocumentTypeInfoRepository();

  /**
   * A concurrent map, so lookups can run while types are being added.
   */
  private final Map<String, DocumentTypeInfo> documentTypes = new ConcurrentHashMap<>();

  private DocumentTypeInfoRepository() {
  }

  public static DocumentTypeInfoRepository getInstance() {
    return INSTANCE;
  }

  /**
   * @return The document type, or <code>null</code> if none has that id.
   */
  public DocumentTypeInfo getDocumentTypeInfo(String documentTypeId) {
    return documentTypes.get(documentTypeId);
  }

  /**
   * @return The document type of documents with this root element, or <code>null</code> if none.
   */
  public DocumentTypeInfo findDocumentTypeInfo(String rootName, String rootNamespace) {
    // A ConcurrentHashMap gives no fixed iteration order. If two types match the same root, which
    // one is returned is not fixed.
    return documentTypes.values().stream().filter(type -> type.matches(rootName, rootNamespace)).findFirst().orElse(null);
  }

  /**
   * Called when a document type is loaded.
   */
  public void addDocumentTypeInfo(String documentTypeId, DocumentTypeInfo info) {
    // A type with an id already present replaces the earlier one.
    documentTypes.put(documentTypeId, info);
  }

  /**
   * Loads the document type of each folder of the frameworks folder that holds a {@value #DESCRIPTOR}:
   * <code>id</code>, <code>name</code>, <code>rootElement</code>, <code>rootNamespace</code> and,
   * for n = 1, 2, ..., the style groups <code>css.n.title</code>, <code>css.n.files</code> (paths in
   * the framework folder, separated by commas) and <code>css.n.main</code> (<code>true</code> for a
   * main style, otherwise an alternate one).
   */
  public void loadDocumentTypes(File frameworksDir) {
    // listFiles gives null if the folder is not a directory or cannot be read. The loop then runs
    // over an empty array.
    File[] frameworks = frameworksDir.listFiles(dir -> new File(dir, DESCRIPTOR).isFile());
    for (File framework : frameworks != null ? frameworks : new File[0]) {
      Properties descriptor = new Properties();
      try (Reader reader = Files.newBufferedReader(new File(framework, DESCRIPTOR).toPath())) {
        descriptor.load(reader);
        List<CSSGroup> groups = new ArrayList<>();
        // Groups must be numbered from 1 without gaps. For example, css.1 and css.3 load only
        // css.1, because the loop stops at the first missing title.
        for (int n = 1; descriptor.getProperty("css." + n + ".title") != null; n++) {
          List<URL> files = new ArrayList<>();
          for (String path : descriptor.getProperty("css." + n + ".files", "").split(",")) {
            // Paths are relative to the framework folder and trimmed, so "a.css, b.css" gives two
            // files.
            files.add(new File(framework, path.trim()).toURI().toURL());
          }
          groups.add(new CSSGroup(descriptor.getProperty("css." + n + ".title"),
              Boolean.parseBoolean(descriptor.getProperty("css." + n + ".main")), files));
        }
        // Without an id property, the folder name is the id.
        String id = descriptor.getProperty("id", framework.getName());
        addDocumentTypeInfo(id, new DocumentTypeInfo(id, descriptor.getProperty("rootElement"),
            Strings.emptyToNull(descriptor.getProperty("rootNamespace")), null, groups));
        log.info("Document type '{}' ({}) loaded from {}", descriptor.getProperty("name"), id, framework);
      } catch (IOException e) {
        log.error("Cannot load the document type of " + framework, e);
      }
    }
  }
}
