package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.List;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.exml.n.ValidationResult;
import ro.dalvetec.exml.n.ValidatorFactory;

/**
 * Runs a validation unit. The one engine here is the JDK's XML Schema validation; the unit's
 * document is read from the editor content when it is the edited document.
 */
public class ValidationRunner {

  public static void validateUnit(URL documentUrl, ValidationUnit unit, ContentReader content,
      int validationMode, int mode, Object advancedOptions, List messages, List pending) {
    try {
      // A null unit URL means the document itself. A relative one resolves against documentUrl, so
      // "b.xml" beside file:/d/a.xml gives file:/d/b.xml.
      String unitUrl = unit.getUrl() == null ? documentUrl.toString() : new URL(documentUrl, unit.getUrl()).toString();
      // Only the edited document is read from the editor content; every other unit gets a null
      // reader.
      ContentReader reader = unitUrl.equals(documentUrl.toString()) ? content : null;
      ValidationResult result = ValidatorFactory.createValidator(null)
          .validate(unitUrl, reader, validationMode, mode);
      messages.addAll(result.getMessages());
      pending.addAll(result.getPendingErrors());
    } catch (java.net.MalformedURLException e) {
      messages.add(new ro.dalvetec.document.DocumentMessage(3, e.getMessage()));
    }
  }
}
