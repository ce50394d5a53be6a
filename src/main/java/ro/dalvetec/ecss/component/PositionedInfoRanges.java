package ro.dalvetec.ecss.component;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.dom.AuthorDocumentRoot;
import ro.dalvetec.exml.editor.format.IndentOptions;

/**
 * The Author range of a message given by content offset and length.
 */
public class PositionedInfoRanges {

  /**
   * @param info The message, with its offset and length in the Author content.
   * @param indentOptions The indent options of the editor.
   * @param root The document.
   * @param maxEnd The largest end offset allowed, -1 for the end of the content.
   * @return {start, end} with an exclusive end, or <code>null</code> when the message has no offset
   *         in the content.
   */
  public static int[] computeRange(DocumentPositionedInfo info, IndentOptions indentOptions, AuthorDocumentRoot root,
      int maxEnd) {
    int length = root.getContent().getLength();
    // A maxEnd of -1 means the whole content. Any other value is capped at the content length, so
    // length 50 with maxEnd 80 gives a limit of 50.
    int limit = maxEnd == -1 ? length : Math.min(maxEnd, length);
    int start = info.getOffset();
    // A start equal to the limit is accepted and yields an empty range.
    if (start < 0 || start > limit) {
      return null;
    }
    // A negative length counts as zero, and the end never passes the limit. Offset 45, length 10
    // and limit 50 give {45, 50}.
    return new int[] {start, Math.min(limit, start + Math.max(0, info.getLength()))};
  }
}
