package examples.aids;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.StylesFilter;
import ro.dalvetec.ecss.extensions.api.UniqueAttributesRecognizer;
import ro.dalvetec.ecss.extensions.commons.DTWrapperExtensionsBundle;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.exml.IDEAccess;
import ro.dalvetec.exml.editor.persistance.IndividualExtensionsProvider;

/**
 * Does the desktop editor's part when it loads a document type that configures its extensions one
 * by one: wraps them in a {@link DTWrapperExtensionsBundle} and asks it for the extensions.
 * Usage: java examples.aids.ExtensionsBundleExample CLASSPATH_ENTRY STYLES_FILTER_CLASS BUNDLE_CLASS
 */
public class ExtensionsBundleExample {

  /** A framework's styles filter, configured by class name on the document type. */
  public static class NotesStylesFilter implements StylesFilter {
    @Override
    public String getDescription() {
      return "Styles filter of the notes framework";
    }
  }

  /** A framework's unique attributes recognizer, configured in the Author extensions. */
  public static class NotesIdRecognizer implements UniqueAttributesRecognizer {
    @Override
    public String getDescription() {
      return "Recognizes the id attributes of notes";
    }
  }

  /** The framework's older extensions bundle, named on the document type. */
  public static class NotesBundle extends ExtensionsBundle {
    @Override
    public String getDescription() {
      return "Notes bundle";
    }

    @Override
    public String getDocumentTypeID() {
      return "notes.framework";
    }
  }

  /**
   * Takes three arguments in this order: the classpath entry, the styles filter class name and the
   * bundle class name. With fewer than three it fails with an ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) {
    final String[] classPath = {args[0]};
    final String filterClass = args[1];
    // This document type configures only a classpath and a styles filter. Every other individual
    // extension answers null, so it counts as not set.
    IndividualExtensionsProvider documentType = new IndividualExtensionsProvider() {
      public String[] getClasspath() {
        return classPath;
      }

      public String getCSSStylesFilterExtension() {
        return filterClass;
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
        return null;
      }

      public String getSchemaManagerFilterExtenssion() {
        return null;
      }

      public String getAttributesValueEditorClassName() {
        return null;
      }
    };
    // The Author extensions name only the unique attributes recognizer, given by class name like
    // the others.
    AuthorExtensionPO authorExtensions = new AuthorExtensionPO();
    authorExtensions.setUniqueAttributesRecognizerClassName(NotesIdRecognizer.class.getName());

    // The bundle is built from the individual extensions plus the older bundle named by args[2].
    DTWrapperExtensionsBundle bundle = new DTWrapperExtensionsBundle(documentType, authorExtensions, args[2]);
    System.out.println("document type ID: " + bundle.getDocumentTypeID());
    // The filter may be null, and the print handles that case.
    StylesFilter filter = bundle.createAuthorStylesFilter();
    System.out.println("styles filter: " + (filter == null ? null : filter.getClass().getName() + " - " + filter.getDescription()));
    System.out.println("references resolver: " + bundle.createAuthorReferenceResolver());
    UniqueAttributesRecognizer recognizer = bundle.getUniqueAttributesIdentifier();
    System.out.println("unique attributes recognizer: "
        + (recognizer == null ? null : recognizer.getClass().getName() + " - " + recognizer.getDescription()));
    // Prints whatever is under "Errors" after the bundle was asked for its extensions.
    for (DocumentPositionedInfo error : IDEAccess.getInstance().getResults("Errors")) {
      System.out.println("Errors tab: " + error.getMessage());
    }
  }
}
