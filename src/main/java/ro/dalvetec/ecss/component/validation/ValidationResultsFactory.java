/*
 * Turns validation messages into positioned results that follow edits because they are anchored to
 * Swing Positions in the Author content. A message that names a node, or that has a content
 * offset, is resolved on the spot. Messages that only have a line are collected and resolved
 * together through one PositionedInfoResolver. All of this runs under the document update lock.
 */
package ro.dalvetec.ecss.component.validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.PositionedInfoRanges;
import ro.dalvetec.ecss.dom.AuthorDocumentRoot;
import ro.dalvetec.ecss.dom.builder.PositionedInfoResolver;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.exml.editor.concurrent.locks.DocumentUpdateLock;
import ro.dalvetec.exml.editor.format.IndentOptions;
import ro.dalvetec.ui.PositionedInfoMessage;
import ro.dalvetec.ui.results.PositionedResult;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultType;

/**
 * Makes the results of validation messages: a message about a node covers the node, one with a
 * content offset its range, one with a line and column in the XML text the node found there.
 */
public class ValidationResultsFactory {
  private static final Logger logger = LoggerFactory.getLogger(ValidationResultsFactory.class.getName());

  /**
   * Returns one result for each message that resolves to a range inside the content. A message
   * with no node, a negative offset and no positive line gives nothing.
   */
  public static Collection<? extends RangeResult> createResults(String docId, AuthorDocumentController controller,
      List<DocumentPositionedInfo> infos, IndentOptions indentOptions, DocumentUpdateLock lock, ResultType type) {
    List<RangeResult> results = new ArrayList<>();
    // The lock stays held until every Position has been created, so the offsets cannot go stale
    // partway through.
    lock.lock();
    try {
      AuthorDocumentRoot root = controller.getDocumentRoot();
      List<DocumentPositionedInfo> byLine = new ArrayList<>();
      for (DocumentPositionedInfo info : infos) {
        int[] range = null;
        AuthorNode node = info instanceof IAuthorDocumentPositionedInfo ? ((IAuthorDocumentPositionedInfo) info).getNode()
            : null;
        if (node != null) {
          // Node end offsets are inclusive; adding one gives the exclusive end that add expects.
          range = new int[] {node.getStartOffset(), node.getEndOffset() + 1};
        } else if (info.getOffset() >= 0) {
          range = PositionedInfoRanges.computeRange(info, indentOptions, root, -1);
        } else if (info.getLine() > 0) {
          // These get a null range here, so add skips them on this pass; they are added in the
          // second pass below.
          byLine.add(info);
        }
        add(results, root, info, range, type);
      }
      if (!byLine.isEmpty()) {
        // A single resolver maps every line-based message; closing it can only fail with an
        // IOException, which is logged.
        try (PositionedInfoResolver resolver = new PositionedInfoResolver(root, byLine, indentOptions)) {
          for (DocumentPositionedInfo info : byLine) {
            int[] interval = resolver.getInterval(info);
            // The resolver's interval end is inclusive: an interval of 12..20 becomes the range
            // 12..21.
            add(results, root, info, interval == null ? null : new int[] {interval[0], interval[1] + 1}, type);
          }
        } catch (IOException e) {
          logger.warn("Could not close mapper.", e);
        }
      }
    } finally {
      lock.unlock();
    }
    return results;
  }

  private static void add(List<RangeResult> results, AuthorDocumentRoot root, DocumentPositionedInfo info, int[] range,
      ResultType type) {
    if (range == null) {
      return;
    }
    try {
      Position start = root.getContent().createPosition(range[0]);
      // The end is clamped to the content length so that a range reaching past the last character
      // still yields a result.
      Position end = root.getContent().createPosition(Math.min(range[1], root.getContent().getLength()));
      info.setTemporaryPositions(start, end, "Author");
      results.add(new PositionedResult(info, new PositionedInfoMessage(info, info.getMessageProvider()), start, end,
          type));
    } catch (BadLocationException e) {
      // A start offset outside the content drops just this message.
      logger.debug("Message outside the document: " + info, e);
    }
  }
}
