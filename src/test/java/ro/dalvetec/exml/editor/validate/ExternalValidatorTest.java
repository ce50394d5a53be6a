/*
 * Each test writes an XML Schema and a document that names it into a temporary folder, then points
 * a recording editor at the document. The validator reads content from that editor, not from the
 * file. It reports status text, messages, mode and status back to the editor and refuses to run
 * while the editor's lock is taken. The tests check line numbers, mode and status, background and
 * asynchronous runs. They also check how a scenario set on the shared scenario manager decides
 * which runs go ahead.
 */
package ro.dalvetec.exml.editor.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.content.StringContent;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.n.Validator;
import ro.dalvetec.exml.n.ValidatorFactory;
import ro.dalvetec.exml.project.c.ProjectSchemaManager;

/**
 * Validates documents against a schema of our own through the validator and its editor.
 */
public class ExternalValidatorTest {

  /**
   * Allows only a list element holding one or more item elements whose content is an int.
   */
  static final String SCHEMA = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n"
      + " <xs:element name='list'><xs:complexType><xs:sequence>\n"
      + "  <xs:element name='item' type='xs:int' maxOccurs='unbounded'/>\n"
      + " </xs:sequence></xs:complexType></xs:element>\n</xs:schema>\n";

  static final String INVALID = "<?xml version='1.0'?>\n"
      + "<list xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='list.xsd'>\n"
      + "  <item>1</item>\n"
      + "  <item>two</item>\n"
      + "  <item>3</item>\n"
      + "  <other/>\n"
      + "</list>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The editor as the desktop program would hand it in, recording what it is told. */
  class Editor implements ValidationEditor {
    final EditorLock lock = new EditorLock();
    URL url;
    String content;
    List messages;
    String mode;
    /**
     * Starts at -1 so that a status never reported can be told apart from a reported 0.
     */
    int status = -1;
    final List<String> statuses = new ArrayList<String>();
    /**
     * Counts down once, on the first marker update, so that a test can wait for an asynchronous
     * run to finish.
     */
    final CountDownLatch markersUpdated = new CountDownLatch(1);
    public EditorLock getLock() { return lock; }
    public void updateMarkers() { markersUpdated.countDown(); }
    public URL getDocumentUrl() { return url; }
    public void showStatus(String s, boolean clear, int type) { statuses.add(s); }
    public ContentReader getContentReader() { return new StringContent(content); }
    public void addMessage(DocumentMessage message) { }
    public void setMessages(List m, String mode, int status) { messages = m; this.mode = mode; this.status = status; }
    public ProjectSchemaManager getSchemaManager() { return new ProjectSchemaManager(); }
    public boolean isUsingDefaultScenario() { return true; }
    public String getDocumentType() { return "XML"; }
    public String getDefaultEngineType() { return "JDK"; }
    public Validator getValidator() {
      try {
        return ValidatorFactory.createValidator(null);
      } catch (java.net.MalformedURLException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private Editor editor;

  @Before
  public void documents() throws Exception {
    // The schema sits next to the document, so the relative location list.xsd in the document
    // resolves to it.
    Files.write(new File(tmp.getRoot(), "list.xsd").toPath(), SCHEMA.getBytes(StandardCharsets.UTF_8));
    File doc = new File(tmp.getRoot(), "doc.xml");
    Files.write(doc.toPath(), INVALID.getBytes(StandardCharsets.UTF_8));
    editor = new Editor();
    editor.url = doc.toURI().toURL();
    // The validator reads this string through getContentReader, while the document URL gives the
    // base against which the schema location is resolved.
    editor.content = INVALID;
  }

  /**
   * The list comes untyped from setMessages, so each element is cast to read its line.
   */
  private static List<Integer> lines(List messages) {
    List<Integer> lines = new ArrayList<Integer>();
    for (Object m : messages) {
      lines.add(((DocumentMessage) m).getLine());
    }
    return lines;
  }

  @Test
  public void invalidDocumentGetsItsMessagesAtTheirLines() throws Exception {
    ExternalValidator v = new ExternalValidator(editor, null);
    // The foreground run returns null here, and the editor already holds its results when the
    // asserts run.
    assertNull(v.startValidation(Validator.VALIDATION, false, 1));
    assertFalse(v.isValid());
    // the bad value is reported twice (type and element), the stray element once
    assertEquals("[4, 4, 6]", lines(editor.messages).toString());
    assertEquals("normal_validation", editor.mode);
    assertEquals(2, editor.status);
    assertEquals("Validation - failed. Errors: 3", editor.statuses.get(editor.statuses.size() - 1));
  }

  @Test
  public void validDocumentInTheBackground() throws Exception {
    // Replacing the bad value and removing the stray element makes the document valid.
    editor.content = INVALID.replace("two", "2").replace("  <other/>\n", "");
    ExternalValidator v = new ExternalValidator(editor, null);
    // join waits for the background run, so its outcome is in place before the asserts.
    v.validateInBackground(Validator.VALIDATION).join();
    assertTrue(v.isValid());
    assertNull(editor.messages);
    assertEquals("Document is valid.", editor.statuses.get(editor.statuses.size() - 1));
  }

  @Test
  public void filterLeavingNoMessages() throws Exception {
    // The filter drops every message, so the run counts as valid, with no messages and status 0.
    ExternalValidator v = new ExternalValidator(editor, null, messages -> new DocumentMessage[0], 100);
    v.startValidation(Validator.VALIDATION, false, 1);
    assertNull(editor.messages);
    assertEquals(0, editor.status);
    assertTrue(v.isValid());
  }

  @Test
  public void busyEditorIsRefused() throws Exception {
    ExternalValidator v = new ExternalValidator(editor, null);
    // While the editor's lock is held, a foreground run throws BusyException and an asynchronous
    // run leaves the messages untouched. The lock is released at the end so nothing stays blocked.
    editor.lock.acquire(10);
    try {
      v.startValidation(Validator.VALIDATION, false, 1);
      fail();
    } catch (ExternalValidator.BusyException e) {
      assertEquals("Another operation is in progress.", e.getMessage());
    }
    v.validateAsync(editor.getValidator(), true, 0);
    assertNull(editor.messages);
    editor.lock.release();
  }

  @Test
  public void asyncValidationWithTheSchemaTheDocumentNames() throws Exception {
    new ExternalValidator(editor, null).validateWithSelectedSchema();
    // The latch waits up to ten seconds for the asynchronous run to update the markers; false
    // means it never did.
    assertTrue(editor.markersUpdated.await(10, TimeUnit.SECONDS));
    assertEquals("custom_validation", editor.mode);
    assertEquals("[4, 4, 6]", lines(editor.messages).toString());
    // the lock is free again
    editor.lock.acquire(10);
  }

  @Test
  public void wellFormednessCheckReportsTheBrokenLine() throws Exception {
    editor.content = "<list>\n  <item>1</item>\n  <item>2</list>\n";
    ExternalValidator v = new ExternalValidator(editor, null);
    v.startValidation(Validator.WELLFORMED, false, 1);
    assertEquals("[3]", lines(editor.messages).toString());
    assertEquals("Well-formed check - failed. Errors: 1", editor.statuses.get(editor.statuses.size() - 1));
  }

  @Test
  public void automaticValidationIsAllowedByAScenarioUnitOrByTheValidator() throws Exception {
    Editor noValidator = new Editor() {
      // With no validator and no scenario, automatic validation is not allowed.
      public Validator getValidator() { return null; }
    };
    noValidator.url = editor.url;
    assertFalse(new ExternalValidator(noValidator, null).allowsAutomaticValidation());
    ValidationUnit unit = new ValidationUnit(null, new ValidationEngine("JDK", "17"), "17", null,
        ValidationUnitType.XML, null);
    // The scenario manager is shared by all tests, so the scenario is removed again in finally.
    ValidationScenarioManager.getInstance().setScenario(editor.url,
        new ValidationScenario(java.util.Arrays.asList(unit), true));
    try {
      assertTrue(new ExternalValidator(editor, null).allowsAutomaticValidation());
    } finally {
      ValidationScenarioManager.getInstance().setScenario(editor.url, null);
    }
  }

  @Test
  public void scenarioUnitsRunAndAutomaticRunsNeedAUnitThatAllowsThem() throws Exception {
    // Unlike the previous test, the unit is built with Boolean.FALSE as its last argument, and
    // under it the automatic run below is refused.
    ValidationUnit unit = new ValidationUnit(null, new ValidationEngine("JDK", "17"), "17", null,
        ValidationUnitType.XML, Boolean.FALSE);
    ValidationScenarioManager.getInstance().setScenario(editor.url,
        new ValidationScenario(java.util.Arrays.asList(unit), true));
    try {
      ExternalValidator v = new ExternalValidator(editor, null);
      assertEquals("JDK", v.getValidationEngineType());
      ro.dalvetec.exml.editor.ValidationOptions automatic = new ro.dalvetec.exml.editor.ValidationOptions() {
        public int getMode() { return 0; }
        public boolean shouldSplit() { return true; }
      };
      // With these options validateContent returns false without reporting anything, so the mode
      // stays null. The explicit run that follows still validates with the scenario's unit.
      assertFalse(v.validateContent(new StringContent(INVALID), Validator.VALIDATION, automatic));
      assertNull(editor.mode);
      v.startValidation(Validator.VALIDATION, false, 1);
      assertEquals("[4, 4, 6]", lines(editor.messages).toString());
    } finally {
      ValidationScenarioManager.getInstance().setScenario(editor.url, null);
    }
  }
}
