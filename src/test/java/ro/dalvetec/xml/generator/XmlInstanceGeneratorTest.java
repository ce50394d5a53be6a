/*
 * Loads a sample library schema with the Xerces XS loader, wraps it in generator options, and
 * checks what XmlInstanceGenerator writes by validating it against the same schema with the JDK
 * validator. loadSchema runs before each test and fills schema, schemaInfo and root, which
 * options() passes on to the generator. files() names the output files so the tests can find them,
 * and shown collects the messages the generator displays.
 */
package ro.dalvetec.xml.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.apache.xerces.dom.DOMXSImplementationSourceImpl;
import org.apache.xerces.xs.XSElementDeclaration;

import ro.dalvetec.progress.ProgressEvent;
import ro.dalvetec.progress.ProgressMonitor;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Generates instances of a schema and validates them against it.
 */
public class XmlInstanceGeneratorTest {

  /**
   * Target namespace of library.xsd, also bound to the prefix lib as the proxy namespace in
   * options().
   */
  static final String NS = "urn:dalvetec:library";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File schema;
  private SchemaInfo schemaInfo;
  private XSElementDeclaration root;
  /**
   * JUnit 4 creates a new test instance for each test method, so this list starts empty in every
   * test.
   */
  private final List<String> shown = new ArrayList<String>();

  @Before
  public void loadSchema() throws Exception {
    // File(URI) accepts only a file: URI, so library.xsd must sit beside this class on the file
    // system and not inside a jar.
    schema = new File(getClass().getResource("library.xsd").toURI());
    XSImplementation impl = (XSImplementation) new DOMXSImplementationSourceImpl()
        .getDOMImplementation("XS-Loader");
    XSLoader loader = impl.createXSLoader(null);
    XSModel model = loader.loadURI(schema.toURI().toString());
    schemaInfo = new SchemaInfo(model, schema.toURI().toString());
    // The global element library in NS. It is returned as the root element and is also passed to
    // writeDocument.
    root = model.getElementDeclaration("library", NS);
  }

  /** Options as the generator dialog would hand them in. */
  private GeneratorOptions options(final File dir, final int count, final boolean optional) {
    final ProxyNamespaceMapping mapping = new ProxyNamespaceMapping();
    mapping.addMapping("lib", NS);
    // The single settings entry takes the optional flag in two places. Passing false is what keeps
    // the note element out of the output in withoutOptionalItemsTheInstanceIsStillValid.
    final Settings any = new Settings("{<ANY>}<ANY>", 1, (short) 0, true, optional, optional, 0, 2, null);
    return new GeneratorOptions() {
      public List<Settings> getSettingsList() { return Arrays.asList(any); }
      public SchemaInfo getSchemaInfo() { return schemaInfo; }
      public ProxyNamespaceMapping getNamespaceMapping() { return mapping; }
      public String getTargetNamespace() { return NS; }
      public int getInstancesCount() { return count; }
      public String getProxyNamespace() { return NS; }
      public String getProxyPrefix() { return "lib"; }
      public File getOutputDirectory() { return dir; }
      public XSElementDeclaration getRootElement() { return root; }
      // Every confirmation answers true and showMessage only records into shown, so a run needs no
      // user interaction.
      public boolean isOpenFirstInstance() { return false; }
      public boolean confirmOpenLargeFile(File file) { return true; }
      public void showMessage(String message) { shown.add(message); }
      public boolean confirmContinue(long bytesWritten) { return true; }
      public int getMaxRecursionDepth() { return 6; }
    };
  }

  private static OutputFileFactory files() {
    // Ignores namespace and prefix and numbers from 1. A count of 2 gives instance1.xml and
    // instance2.xml in dir, which are the names the tests look up.
    return (ns, prefix, dir, count) -> {
      List<File> files = new ArrayList<File>();
      for (int i = 1; i <= count; i++) {
        files.add(new File(dir, "instance" + i + ".xml"));
      }
      return files;
    };
  }

  @Test
  public void generatesValidInstances() throws Exception {
    File out = new File(tmp.getRoot(), "out");
    new XmlInstanceGenerator(options(out, 2, true), files(), null, null).generate();
    for (int i = 1; i <= 2; i++) {
      File f = new File(out, "instance" + i + ".xml");
      SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema)
          .newValidator().validate(new StreamSource(f));
      String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      // The file text is the failure message, so a wrong prolog shows the whole output.
      assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
      // the schema default of the optional note, escaped, in the encoding declared
      assertEquals("Tom & J\u00e9r\u00f4me", DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(f).getElementsByTagName("note").item(0).getTextContent());
    }
    // Two instances must produce exactly one shown message in total, not one per file.
    assertEquals(Arrays.asList("Operation successful."), shown);
  }

  @Test
  public void withoutOptionalItemsTheInstanceIsStillValid() throws Exception {
    StringWriter w = new StringWriter();
    new XmlInstanceGenerator(options(tmp.getRoot(), 1, false), files(), null, null)
        .writeDocument(root, NS, w);
    // Output goes only to a string, with no files. No note may appear anywhere, yet the result
    // must still validate.
    assertFalse(w.toString(), w.toString().contains("note"));
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema)
        .newValidator().validate(new StreamSource(new StringReader(w.toString())));
  }

  @Test
  public void cancelDeletesThePartialFileAndNullFileListCancels() throws Exception {
    ProgressMonitor cancelAfterFirst = new ProgressMonitor() {
      int notes;
      public void setNote(String note) { notes++; }
      public void setProgress(ProgressEvent event) { }
      // Reports canceled as soon as the generator has set any note, so the run stops after its
      // first progress note.
      public boolean isCanceled() { return notes > 0; }
      public void finish() { }
    };
    File out = new File(tmp.getRoot(), "cancel");
    try {
      new XmlInstanceGenerator(options(out, 1, true), files(), null, cancelAfterFirst).generate();
      fail();
    } catch (GenerationException e) {
      assertEquals("Operation canceled by user.", e.getMessage());
    }
    // A canceled run must leave no partial instance1.xml behind.
    assertFalse(new File(out, "instance1.xml").exists());
    try {
      // A factory that returns null instead of a file list is treated as a cancel and gives the
      // same message.
      new XmlInstanceGenerator(options(out, 1, true), (ns, p, d, c) -> null, null, null).generate();
      fail();
    } catch (GenerationException e) {
      assertEquals("Operation canceled by user.", e.getMessage());
    }
  }

  @Test
  public void rootWithoutNamespaceGetsNoNamespaceSchemaLocation() throws Exception {
    StringWriter w = new StringWriter();
    // Empty namespace with a null prefix. The expected start tag declares xsi, puts the
    // generator's lineSeparator before the noNamespaceSchemaLocation attribute, and is left
    // unclosed, without '>'.
    XmlInstanceGenerator.writeRootElementStart("doc", "", null, "doc.xsd", new ProxyNamespaceMapping(), w);
    assertEquals("<doc xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + XmlInstanceGenerator.lineSeparator + " xsi:noNamespaceSchemaLocation=\"doc.xsd\"", w.toString());
  }
}
