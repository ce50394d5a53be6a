package ro.dalvetec.exml.editor.xmleditor;

import java.util.List;

import ro.dalvetec.document.DocumentMessage;

/**
 * Tells what a list of messages holds.
 */
public class ErrorUtils {

  /** @return True when a message is an error or worse (type 2 or more). */
  public static boolean hasErrors(List messages) {
    return hasTypeAtLeast(messages, 2);
  }

  /** @return True when a message is fatal (type 3), which stops the validation. */
  public static boolean hasBlockingErrors(List messages) {
    return hasTypeAtLeast(messages, 3);
  }

  /**
   * True when some DocumentMessage has a type at or above the given one. A null list, or entries
   * of other classes, count as no match.
   */
  private static boolean hasTypeAtLeast(List messages, int type) {
    if (messages != null) {
      for (Object m : messages) {
        if (m instanceof DocumentMessage && ((DocumentMessage) m).getType() >= type) {
          return true;
        }
      }
    }
    return false;
  }
}
