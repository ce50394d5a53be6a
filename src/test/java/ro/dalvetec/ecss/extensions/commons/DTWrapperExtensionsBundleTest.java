/*
 * Checks how DTWrapperExtensionsBundle builds extensions for a document type. The provider from
 * docType names the extension classes, and its class path points at the test classes themselves,
 * so the nested classes here load by name. A configured class that loads and fits is created. A
 * name that fails to load or is no extension is reported in the shared "Errors" results, and the
 * wrapped bundle, created from OldBundle's name, answers instead. Without a class path neither is
 * created.
 */
package ro.dalvetec.ecss.extensions.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.StylesFilter;
import ro.dalvetec.ecss.extensions.api.link.ElementLocatorProvider;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.exml.IDEAccess;
import ro.dalvetec.exml.editor.persistance.IndividualExtensionsProvider;

/**
 * The wrapper bundle creates the configured extension classes from the document type's class path
 * and falls back to the wrapped bundle.
 */
public class DTWrapperExtensionsBundleTest {

  /** A configured styles filter. */
  public static class Filter implements StylesFilter {
    @Override
    public String getDescription() {
      return "filter";
    }
  }

  /** The bundle of the document type. */
  public static class OldBundle extends ExtensionsBundle {
    @Override
    public String getDescription() {
      return "old";
    }

    @Override
    public String getDocumentTypeID() {
      return "old.dt";
    }

    @Override
    public StylesFilter createAuthorStylesFilter() {
      // A lambda serves because, as Filter shows, getDescription is all a StylesFilter needs; "old
      // filter" marks that the wrapped bundle answered rather than a configured class.
      return () -> "old filter";
    }
  }

  /** Not an extension. */
  public static class NotAnExtension {
  }

  /**
   * One entry: the directory or archive this test class was loaded from, so every nested class
   * here is on it; going through a URI turns escapes such as %20 back into plain characters.
   */
  private static String[] classPath() throws Exception {
    return new String[] {
        new File(DTWrapperExtensionsBundleTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()};
  }

  /**
   * Only the class path, the CSS styles filter and the element locator vary; every other extension
   * name is null, meaning not configured.
   */
  private static IndividualExtensionsProvider docType(String[] cp, String cssFilter, String locator) {
    return new IndividualExtensionsProvider() {
      public String[] getClasspath() {
        return cp;
      }

      public String getCSSStylesFilterExtension() {
        return cssFilter;
      }

      public String getAuthorSwingDndExtension() {
        return null;
      }

      public String getAuthorSWTDndExtension() {
        return null;
      }

      public String getTextSWTDndExtension() {
        return null;
      }

      public String getElementLocatorExtenssion() {
        return locator;
      }

      public String getSchemaManagerFilterExtenssion() {
        return null;
      }

      public String getAttributesValueEditorClassName() {
        return null;
      }
    };
  }

  @Test
  public void configuredClassIsCreated() throws Exception {
    // Filter is configured by name; the document type ID is no per-extension setting, so it must
    // come from the OldBundle the wrapper creates.
    DTWrapperExtensionsBundle bundle = new DTWrapperExtensionsBundle(
        docType(classPath(), Filter.class.getName(), null), new AuthorExtensionPO(), OldBundle.class.getName());
    assertEquals("filter", bundle.createAuthorStylesFilter().getDescription());
    assertEquals("old.dt", bundle.getDocumentTypeID());
  }

  @Test
  public void missingClassIsReportedAndWrappedBundleUsed() throws Exception {
    // The results list is shared by the whole run, so error counts are taken relative to what was
    // already there.
    int before = IDEAccess.getInstance().getResults("Errors").size();
    DTWrapperExtensionsBundle bundle = new DTWrapperExtensionsBundle(
        docType(classPath(), "no.such.Filter", NotAnExtension.class.getName()), new AuthorExtensionPO(),
        OldBundle.class.getName());
    assertEquals("old filter", bundle.createAuthorStylesFilter().getDescription());
    // A class that is no extension cannot be loaded as one either.
    ElementLocatorProvider locator = bundle.createElementLocatorProvider();
    assertNull(locator);
    List<DocumentPositionedInfo> errors = IDEAccess.getInstance().getResults("Errors");
    // Exactly one error per bad name, the filter's before the locator's.
    assertEquals(before + 2, errors.size());
    assertTrue(errors.get(before).getMessage(), errors.get(before).getMessage().contains("no.such.Filter"));
    assertTrue(errors.get(before + 1).getMessage().contains(NotAnExtension.class.getName()));
  }

  @Test
  public void unsetClassNamesReportNoError() throws Exception {
    // Null class names count as unset and are skipped without an error, so the count must not
    // move.
    int before = IDEAccess.getInstance().getResults("Errors").size();
    DTWrapperExtensionsBundle bundle = new DTWrapperExtensionsBundle(
        docType(classPath(), null, null), new AuthorExtensionPO(), OldBundle.class.getName());
    assertNull(bundle.createAuthorReferenceResolver());
    assertNull(bundle.createAuthorSWTDndListener());
    assertEquals(before, IDEAccess.getInstance().getResults("Errors").size());
  }

  @Test
  public void noClassPathNoBundle() {
    DTWrapperExtensionsBundle bundle = new DTWrapperExtensionsBundle(
        docType(null, Filter.class.getName(), null), new AuthorExtensionPO(), OldBundle.class.getName());
    // With a null class path even the configured Filter and OldBundle stay uncreated, so both
    // answers are null.
    assertNull(bundle.createAuthorStylesFilter());
    assertNull(bundle.getDocumentTypeID());
  }
}
