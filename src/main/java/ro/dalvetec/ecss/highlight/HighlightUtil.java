package ro.dalvetec.ecss.highlight;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.util.Equaler;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.changetracking.ChangeTrackingPainter;
import ro.dalvetec.ecss.component.IAuthorViewport;
import ro.dalvetec.ecss.dom.AuthorDocumentRoot;
import ro.dalvetec.ecss.dom.AuthorEditabilityInfo;
import ro.dalvetec.ecss.dom.AuthorElement;
import ro.dalvetec.ecss.dom.AuthorNodeUtil;
import ro.dalvetec.ecss.extensions.api.AuthorSchemaManager;
import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.highlights.ColorHighlightPainter;
import ro.dalvetec.ecss.extensions.api.highlights.HighlightPainter;
import ro.dalvetec.ecss.extensions.api.highlights.TextForegroundHighlighterPainter;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;
import ro.dalvetec.ecss.g.AuthorAccessController;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.find.TextSearchUtil;

/**
 * Utility for highlights.
 */
public class HighlightUtil {

  /**
   * Maximum number of steps used by computeSelectionBounds to extend the selection bounds outside of the non-editable areas.
   */
  private static final int MAX_SCAN_STEPS = 200;

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(HighlightUtil.class.getName());
  

  /**
   * Checks if the selection is okay. The selection not okay when is spanning to
   * different references or is not allowed to do highlights, for example by
   * being in a read-only area.
   * 
   * @param viewport
   *          The viewport to determine the selection from.
   * @return <code>true</code> if the selection is okay.
   */
  public static boolean isValidSelection(IAuthorViewport viewport) {
    ContentInterval selection = viewport.getAPISelectionModel().getSelectionInterval();
    int start = selection.getStartOffset();
    int end = selection.getEndOffset();
    // Returns true only when both ends lie under the same base URL and reference, and the range
    // passes isValidRange. A bad offset counts as not spanning references.
    return !(spansDifferentReferences(viewport.getController(), start, end) || !isRangeSelectable(viewport.getController(), start, end));
  }

  /**
   * Checks if the provided range is spanning to different references.
   * 
   * @param controller The document controller.
   * @param startOffset The selection start offset.
   * @param endOffset The selection end offset.
   * 
   * @return true if the selection spans to different references.
   */
  public static boolean spansDifferentReferences(AuthorDocumentController controller, int startOffset, int endOffset) {
    boolean mixedSelection = false;
    try {
      AuthorNode nodeAtSelectionStart = controller.getNodeAtOffset(startOffset);
      AuthorNode nodeAtSelectionEnd = controller.getNodeAtOffset(endOffset);
      // If either end has no node, the range is reported as not spanning references.
      if (nodeAtSelectionStart != null && nodeAtSelectionEnd != null) {
        // Ends whose nodes have different XML base URLs count as mixed before any reference
        // ancestors are compared.
        if (!Equaler.verifyEquals(nodeAtSelectionStart.getXMLBaseURL(), 
            nodeAtSelectionEnd.getXMLBaseURL())) {
          // Different docs, mixed selection
          mixedSelection = true;
        } else {
          // References ancestors
          AuthorReferenceNode startRef = findReferenceAncestor(nodeAtSelectionStart);
          AuthorReferenceNode endRef = findReferenceAncestor(nodeAtSelectionEnd);
          mixedSelection = !Equaler.verifyEquals(startRef, endRef);
        }
      }
    } catch (BadLocationException bl) {
      // A bad offset is logged only at debug level and leaves the result false.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(bl.getMessage(), bl);
      }
    }
    return mixedSelection;
  }

  /**
   * Find a reference node that is an ancestor of the current node or is the 
   * current node.
   * @param node The node to search from.
   * @return A reference node ancestor or null if one was not found.
   */
  private static AuthorReferenceNode findReferenceAncestor(AuthorNode node) {
    if (node != null) {
      // A node of type 7 is returned as the reference node, and the node itself counts. Otherwise
      // the search walks the parents and yields null when none matches.
      if (node.getType() == AuthorNode.NODE_TYPE_REFERENCE) {
        return (AuthorReferenceNode) node;
      } else {
        return findReferenceAncestor(node.getParent());
      }
    }
    return null;
  }

  /**
   * Check if a selection is allowed to do highlights on.
   * 
   * @param controller
   *          The document controller.
   * @param startOffset
   *          The start offset.
   * @param endOffset
   *          The end offset.
   *          
   * @return true if a selection is allowed to do highlights on.
   */
  private static boolean isRangeSelectable(AuthorDocumentController controller, int startOffset, int endOffset) {
    AuthorDocumentRoot documentReference = controller.getDocumentRoot();
    // The document controller itself serves as the access controller for editability checks.
    AuthorAccessController authorAccess = controller;
    AuthorSchemaManager asm = controller.getAuthorSchemaManager();
    return isValidRange(authorAccess, documentReference, asm, startOffset,
        endOffset);
  }

  /**
   * Computes the correct range for the selection.
   * 
   * @param viewport
   *          The current viewport.
   * 
   * @return the correct start and end offsets for the selection.
   */
  public static int[] getSelectionBounds(IAuthorViewport viewport) {
    ContentInterval selection = viewport.getAPISelectionModel().getSelectionInterval();
    return computeSelectionBounds(viewport.getController(), viewport.getController().getDocumentRoot(), 
        viewport.getController().getAuthorSchemaManager(), selection.getStartOffset(), selection.getEndOffset());
  }

  /**
   * Computes the correct range for the selection.
   * 
   * @param authorAccess The author access.
   * @param documentReference The document reference.
   * @param asm The author schema manager.
   * @param startOffset The selection start offset.
   * @param endOffset The selection end offset.
   * 
   * @return the correct start and end offsets for the selection.
   */
  public static int[] computeSelectionBounds(AuthorAccessController authorAccess, 
      AuthorDocumentRoot documentReference, AuthorSchemaManager asm, int startOffset, int endOffset) {
    int[] bounds = null;
    if (startOffset != endOffset) {
      try {
        boolean isOnEmptyElement = false;
        isOnEmptyElement = isEmptyElementOffset(asm,
            documentReference, startOffset);
        // An empty element at either end widens the range by one offset on that side before the
        // selectable checks.
        if (isOnEmptyElement) {
          startOffset--;
        }

        isOnEmptyElement = isEmptyElementOffset(asm, documentReference,
            endOffset);
        if (isOnEmptyElement) {
          endOffset++;
        }

        // Move the bounds out of the offsets where highlights are not allowed
        final boolean selectable = authorAccess.hasEditPermission() && !authorAccess.isReadOnly();
        if (!selectable) {
          boolean selectionFixed = false;
          // Fix the start
          for (int stepStart = 0; !selectionFixed && stepStart < MAX_SCAN_STEPS && startOffset <= endOffset; stepStart++) {
            if (isOffsetSelectable(authorAccess, documentReference, startOffset)) {
              selectionFixed = true;
            } else {
              startOffset++;
            }
          }
          // Fix the end
          selectionFixed=false;
          // This runs after the start was moved. The endOffset >= startOffset guard stops the end
          // scan once it reaches the moved start, so the two scans never cross.
          for (int fixAttempts = 0; !selectionFixed && fixAttempts < MAX_SCAN_STEPS && endOffset >= startOffset; fixAttempts++) {
            if (isOffsetSelectable(authorAccess, documentReference, endOffset)) {
              selectionFixed = true;
            } else {
              endOffset--;
            }
          }
        } 
        // The stored end is inclusive, one less than the exclusive end offset: a selection from 10
        // to 15 yields {10, 14}. The caret branch applies the same minus-one rule to the offset
        // range it finds.
        bounds = new int[] { startOffset, endOffset - 1 };
      } catch (BadLocationException e) {
        LOGGER.error(e.getMessage(), e);
      }
      // The selection branch returns here, so the empty-array fallback at the end of the method
      // applies only to the caret branch.
      return bounds;
    } else {
      try {
        // Try to get the range on caret position.
        AuthorElement node = AuthorNodeUtil.getNodeAt(documentReference,
            startOffset);
        // At an element boundary, the range is the caret offset and the offset just before it.
        if (node.isBoundary()) {
          bounds = new int[] { startOffset - 1, startOffset };
        } else {
          int[] offsetRange = AuthorNodeUtil.getOffsetRange(
              documentReference, startOffset);
          if (offsetRange != null) {
            bounds = new int[] { offsetRange[0], offsetRange[1] - 1 };
          } else {
            // The offsetRange variable is null so first
            // check that the node is a child of the
            // documentReference to see if it can
            // accept child elements at start offset.
            int offset = startOffset;
            AuthorElement parentDoc = AuthorNodeUtil.getNodeAt(
                documentReference, offset);
            // With no range around the caret, a single-offset range is produced. The exception is
            // the document root's own start offset, which produces nothing.
            if (parentDoc != null
                && (parentDoc != documentReference || offset != documentReference
                .getStartOffset())) {
              bounds = new int[] { offset, offset };
            }
          }
        }
      } catch (BadLocationException e) {
        LOGGER.warn(e.getMessage(), e);
      }
    }

    // The caret branch gives callers an empty array, never null, when no range applies or an
    // offset is invalid.
    if (bounds == null) {
      bounds = new int[0];
    }
    return bounds;
  }

  /**
   * Check if a range is in a valid state for highlights.
   * 
   * @param authorAccess
   *          The document controller.
   * @param documentReference
   *          The original author document reference.
   * @param startOffset
   *          The start offset.
   * @param endOffset
   *          The end offset.
   * 
   * @return <code>true</code> if the range is valid
   */
  public static boolean isValidRange(AuthorAccessController authorAccess,
      AuthorDocumentRoot documentReference, AuthorSchemaManager asm,
      int startOffset, int endOffset) {
    boolean isAllowed = false;
    if (startOffset != endOffset) {
      try {
        boolean isOnEmptyElement = isEmptyElementOffset(asm, documentReference,
            startOffset);
        if (isOnEmptyElement) {
          startOffset--;
        }

        isOnEmptyElement = isEmptyElementOffset(asm, documentReference,
            endOffset);
        if (isOnEmptyElement) {
          endOffset++;
        }

        // Skip the offsets where highlights are not allowed
        while (startOffset <= endOffset && !isOffsetSelectable(authorAccess, documentReference, startOffset)) {
          startOffset++;
        }
        while (endOffset >= startOffset && !isOffsetSelectable(authorAccess, documentReference, endOffset)) {
          endOffset--;
        }
        isAllowed = (startOffset < endOffset);
      } catch (BadLocationException e) {
        LOGGER.error(e.getMessage(), e);
      }
    } else {
      try {
        // Try to get the range on caret position.
        AuthorElement node = AuthorNodeUtil.getNodeAt(documentReference, startOffset);
        if (node.isBoundary()) {
          // The caret-branch checks test only the two end offsets of the candidate range, not the
          // offsets between them.
          isAllowed = isRangeAllowed(authorAccess, documentReference, startOffset - 1, startOffset);
        } else {
          int[] offsetRange = AuthorNodeUtil.getOffsetRange(
              documentReference, startOffset);
          if (offsetRange != null) {
            isAllowed = isRangeAllowed(authorAccess, documentReference, offsetRange[0], offsetRange[1]);
          } else {
            // The offsetRange variable is null so first check
            // that the node is a child of the
            // documentReference to see if it can accept child
            // elements at start offset.

            int offset = startOffset;
            AuthorElement parentDoc = AuthorNodeUtil.getNodeAt(documentReference, offset);
            if (parentDoc != null
                && (parentDoc != documentReference || offset != documentReference.getStartOffset())) {
              // The document root's own start offset is rejected, as in computeSelectionBounds.
              // Elsewhere the one-offset range after the caret is checked.
              isAllowed = isRangeAllowed(authorAccess, documentReference,
                  offset, offset + 1);
            }
          }
        }
      } catch (BadLocationException e) {
        LOGGER.warn(e.getMessage(), e);
      }
    }

    return isAllowed;
  }

  /**
   * Checks if a range is allowed to do highlights on.
   * 
   * @param authorAccess
   *          The document controller.
   * @param documentReference
   *          The author document reference.
   * @param startOffset
   *          The start offset.
   * @param endOffset
   *          The end offset.
   * 
   * @return <code>true</code> if the range is valid.
   */
  private static boolean isRangeAllowed(AuthorAccessController authorAccess,
      AuthorDocumentRoot documentReference, final int startOffset, final int endOffset) {
    boolean rangeAllowed = true;
    try {
      // Only the two end offsets are tested. An invalid offset counts as not allowed instead of
      // propagating the exception.
      rangeAllowed = isOffsetSelectable(authorAccess, documentReference, startOffset)
         && isOffsetSelectable(authorAccess, documentReference, endOffset);
    } catch (BadLocationException e) {
      LOGGER.error(e.getMessage(), e);
      rangeAllowed = false;
    }

    return rangeAllowed;
  }
  
  /**
   * Checks if a range is allowed to do highlights on.
   * 
   * @param authorAccess
   *          The document controller.
   * @param documentReference
   *          The author document reference.
   * @param startOffset
   *          The start offset.
   * @param endOffset
   *          The end offset.
   * 
   * @return <code>true</code> if the range is valid.
   */
  public static boolean checkRangeAllowed(AuthorAccessController authorAccess,
      AuthorDocumentRoot documentReference, final int startOffset, final int endOffset) {
    return isRangeAllowed(authorAccess, documentReference, startOffset, endOffset);
  }

  /**
   * Checks if an offset is allowed for doing highlights on.
   * 
   * @param authorAccess
   *          The document controller.
   * @param documentReference
   *          The author document reference.
   * @param offset
   *          The offset to check.
   * 
   * @return <code>true</code> if an offset is valid.
   * @throws BadLocationException
   *           If the provided offset is not in content.
   */
  private static boolean isOffsetSelectable(AuthorAccessController authorAccess,
      AuthorDocumentRoot documentReference, int offset) throws BadLocationException {
    boolean valid = true;
    // In read-only mode editability is not consulted, so only the node-type test below can reject
    // the offset.
    if (!authorAccess.isReadOnly()) {
      AuthorEditabilityInfo editability = AuthorNodeUtil.getEditability(authorAccess,
          documentReference, offset);
      valid = editability.isEditable() && editability.isSelectable();
    }
    if (valid) {
      AuthorNode node = AuthorNodeUtil.getNodeAt(documentReference, offset);
      if (node != null) {
        // Nodes of types 4, 3 and 5 at the offset never accept highlights, whatever their
        // editability.
        switch (node.getType()) {
          case AuthorNode.NODE_TYPE_CDATA:
          case AuthorNode.NODE_TYPE_COMMENT:
          case AuthorNode.NODE_TYPE_PI:
            valid = false;
            break;
        }
      }
    }
    return valid;
  }

  /**
   * Removes all the highlights of a specific type in the current selection or at
   * caret position if there is no selection.
   * 
   * @param viewport The current viewport.
   * @param highlightType
   *          The highlight type.
   */
  public static void removeHighlights(IAuthorViewport viewport, PersistentHighlightType highlightType) {
    

    // Same end-minus-one convention as computeSelectionBounds. At the caret both ends are the
    // caret offset.
    List<HighlightItem> items = viewport.getController().getHighlightManager()
        .getHighlightModel()
        .getHighlights(
            viewport.hasSelection() ? viewport.getSelectionStart() : viewport.getCaretOffset(), 
            viewport.hasSelection() ? viewport.getSelectionEnd() - 1 : viewport.getCaretOffset(),
            highlightType, false);
    
    if (highlightType == PersistentHighlightType.COMMENT && items != null && !items.isEmpty()) {
      // Comments are narrowed to those passing the manager's highlight filters, so hidden comments
      // are left in place.
      items = HighlightFilters.filterComments(items, viewport.getController().getHighlightManager().getHighlightFilters());
    }
    
    if (items != null && !items.isEmpty()) {
      try {
        // All removals form one compound edit. It is closed in the finally block even when a
        // removal throws, so the removals undo together.
        viewport.getController().beginCompoundEdit();
        for (int i = 0; i < items.size(); i++) {
          HighlightItem item = items.get(i);
          boolean doRemove = false;
          // Custom highlights are removed only when they are content highlights. Every other type
          // found in the range is removed.
          if (item.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT) {
            if (isContentHighlight(item)) {
              doRemove = true;
            }
          } else {
            doRemove = true;
          }
          if (doRemove) {
            viewport.getController().removeHighlightItem(item);
          }
        }
      } finally {
        viewport.getController().endCompoundEdit();
      }
    }
  }

  /**
   * Checks if there are any highlights of a specific type in the current
   * selection or at caret position if there is no selection.
   * 
   * @param viewport The current viewport.
   * @param highlightType The persistent highlight type.
   * 
   * @return <code>true</code> if there are any highlights of specific type in
   *         the current selection or at caret position if there is no
   *         selection.
   */
  public static boolean hasHighlights(IAuthorViewport viewport, PersistentHighlightType highlightType) {
    
    HighlightModel model = viewport.getController().getHighlightManager().getHighlightModel();
    // Same end-minus-one convention as removeHighlights, so that the highlights found are those it
    // removes.
    int start = viewport.hasSelection() ? viewport.getSelectionStart() : viewport.getCaretOffset();
    int end = viewport.hasSelection() ? viewport.getSelectionEnd() - 1 : viewport.getCaretOffset();
  
    boolean hasHighlights = false;

    AuthorDocumentRoot documentReference = viewport.getController().getDocumentRoot();
    // Editability is read at the selection start and end as reported by the viewport. Both must be
    // editable and selectable.
    AuthorEditabilityInfo infoStart = AuthorNodeUtil.getEditability(viewport.getController(), documentReference, viewport.getSelectionStart());
    AuthorEditabilityInfo infoEnd = AuthorNodeUtil.getEditability(viewport.getController(), documentReference, viewport.getSelectionEnd());
    boolean selectable = infoStart.isEditable() && infoStart.isSelectable() && infoEnd.isEditable() && infoEnd.isSelectable();
    // For comments at the caret, the ends of the offset range around the caret replace those
    // checks when such a range exists.
    if (!viewport.hasSelection() && highlightType == PersistentHighlightType.COMMENT) {
      int[] range = AuthorNodeUtil.getOffsetRange(documentReference, start);
      if (range != null) {
        infoStart = AuthorNodeUtil.getEditability(viewport.getController(), documentReference, range[0]);
        infoEnd = AuthorNodeUtil.getEditability(viewport.getController(), documentReference, range[1]);
        selectable = infoStart.isEditable() && infoStart.isSelectable() && infoEnd.isEditable() && infoEnd.isSelectable();
      }
    }
    
    // When the range is not selectable the result is false, even if highlights exist there.
    if (selectable) {
      List<HighlightItem> items = model.getHighlights(start, end, highlightType, false);
      
      if (highlightType == PersistentHighlightType.COMMENT && items != null && !items.isEmpty()) {
        items = HighlightFilters.filterComments(items, viewport.getController().getHighlightManager().getHighlightFilters());
      }
  
      if (items != null && !items.isEmpty()) {
        for (int i = 0; i < items.size(); i++) {
          HighlightItem item = items.get(i);
          boolean found = false;
          // Same rule as removeHighlights: custom highlights count only when they are content
          // highlights.
          if (item.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT) {
            if (isContentHighlight(item)) {
              found = true;
            }
          } else {
            found = true;
          }
          if (found) {
            hasHighlights = true;
            break;
          }
        }
      }
    }
    return hasHighlights;
  }

  /**
   * @param entry The entry to check.
   * 
   * @return <code>true</code> if is content highlight entry.
   */
  private static boolean isContentHighlight(PersistentHighlightEntry entry) {
    boolean result = false;
    // A content highlight is a custom highlight whose "type" property equals
    // "oxy_content_highlight". No other type qualifies.
    if (entry.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT
        && "oxy_content_highlight".equals(entry
            .getProperty("type"))) {
        result = true;
    }
    return result;
  }


  /**
   * Higlight text max display text. If it's too long it will be truncated
   * 
   * @param viewport The current viewport.
   * @param highlightEntry The persistent highlight entry.
   * @param maxLength The maximum number of characters to display.
   * 
   * @return the Highlight text.
   */
  public static String getHighlightText(IAuthorViewport viewport, PersistentHighlightEntry highlightEntry, int maxLength) {
    // Null characters in the content are shown as spaces.
    return getHighlightTextWithPadding(viewport, highlightEntry, maxLength, ' ');
  }

  /**
   * Get the highlight text, with the specified padding for null values.
   *
   * @param viewport         The current used viewport of the actual editor.
   * @param highlightEntry   The highlight entry
   * @param maxLength        The maximum length of string to be displayed
   * @param padding          The padding to replace null values, (e.g '\0' values in new lines)
   * @return The highlight text.
   */
  public static String getHighlightTextWithPadding(
      IAuthorViewport viewport,
      PersistentHighlightEntry highlightEntry,
      int maxLength,
      char padding) {
    String result = null;

    StringBuffer text = new StringBuffer();

    PersistentHighlightType type = highlightEntry.getType();

    // Attribute changes are shown as name="value". Deletions use the old value. Other changes read
    // the value from the current document and show only the name when the value is absent there.
    if (type == PersistentHighlightType.CHANGE_ATTRIBUTE_DELETED
        || type == PersistentHighlightType.CHANGE_ATTRIBUTE_INSERTED
        || type == PersistentHighlightType.CHANGE_ATTRIBUTE_MODIFIED) {
      result = HighlightTextUtil.getHighlightName(highlightEntry);

      if (PersistentHighlightType.CHANGE_ATTRIBUTE_DELETED == highlightEntry.getType()) {
        // Regular old value delete
        result = result + "=\"" + highlightEntry.getOldValue() + "\"";
      } else {
        String attributeValue = HighlightTextUtil.getAttributeValue(viewport.getController().getAuthorDocumentNode(),
            highlightEntry);
        if (attributeValue != null) {
          result = result + "=\"" + attributeValue + "\"";
        }
      }

    } else if ("surround".equals(highlightEntry.getKind())) {
      result = "";
      try {
        // The element one offset past the highlight start is examined. When it begins exactly at
        // the highlight start its name is shown in angle brackets, otherwise "<...>". A bad offset
        // yields an empty string.
        AuthorElement element = viewport.getController().getElementAt(
            highlightEntry.getStartOffset() + 1);
        if (element.getStartOffset() == highlightEntry.getStartOffset()) {
          // Surround range
          result = "<"+ element.getDisplayName() +">";
        } else {
          result = "<...>";
        }
      } catch (BadLocationException e) {
        LOGGER.error(e.getMessage(), e);
      }
    } else {
      // Regular text range
      try {
        int startOffset = highlightEntry.getStartOffset();
        int endOffset = highlightEntry.getEndOffset();
        Content authorContent = viewport.getController().getDocumentRoot().getContent();

        int addedChars = 0;
        int lastWordBoundaryIndex = -1;
        char previousChar = 0;
        Segment segment = new Segment();
        // The end offset is inclusive. A negative maxLength disables the limit. A maxLength of 0
        // stops before any character and yields an empty string.
        for (int offset = startOffset; offset <= endOffset; offset++) {
          if (addedChars >= maxLength && maxLength >= 0) {
            // We have enough characters
            break;
          }

          // Runs of separators collapse to their first character, and that character's position in
          // the output is remembered as the last word boundary.
          boolean previousIsSeparator = CharClassifier.isSeparator(previousChar);
          authorContent.getChars(offset, 1, segment);
          previousChar = segment.charAt(0);
          // The padding replaces null characters before the separator test, so a padding that is
          // itself a separator joins in the collapsing.
          if (previousChar == '\0') {
            // Replace the null character with the padding
            previousChar = padding;
          }
          char charAt = previousChar;

          if (CharClassifier.isSeparator(charAt)) {
            // Collapse consecutive separators
            if (!previousIsSeparator) {
              lastWordBoundaryIndex = addedChars;
              addedChars++;
              text.append(charAt);
            }
          } else {
            addedChars++;
            text.append(charAt);
          }
        }
        // The test uses the raw offset span, not the collapsed length. Example: "hello world foo"
        // with maxLength 8 collects "hello wo", the last boundary is 5, and the result is
        // "hello...". Without a boundary, the first maxLength characters are kept.
        if (endOffset - startOffset + 1 > maxLength && maxLength > 0) {
          // The highlight text is longer than the maximum length
          if (lastWordBoundaryIndex == -1) {
            // We didn't find a word boundary
            result = text.substring(0, maxLength) + "...";
          } else {
            result = text.substring(0, lastWordBoundaryIndex) + "...";
          }
        } else {
          result = text.toString();
        }
      } catch (BadLocationException e) {
        // The regular text branch then returns null, whereas the surround branch returns an empty
        // string.
        LOGGER.error(e.getMessage(), e);
      }

    }
    return result;
  }

  /**
   * Get custom painter configured color.
   * @param entry The persistent highlight entry.
   * @param viewport The current viewport.
   * @return the color of the entry.
   */
  public static Color getHighlightColor(IAuthorViewport viewport, PersistentHighlightEntry entry) {
    
    HighlightPainter painter = viewport.getAuthorHighlightsProvider().getHighlightFor(entry).getPainter();
    Color color = null;
    // Colors are tried in order: the background of a color painter, then the text foreground, then
    // the change-tracking paint color. The result is null when the painter provides none.
    if (painter instanceof ColorHighlightPainter) {
      // Background highlight
      color = ((ColorHighlightPainter)painter).getBgColor();
    } 
    if (color == null && painter instanceof TextForegroundHighlighterPainter) {
      color = ((TextForegroundHighlighterPainter)painter).getTextForegroundColor();
    }
    if (color == null && painter instanceof ChangeTrackingPainter) {
      color = ((ChangeTrackingPainter)painter).getPaintColor(true);
    }
    
    return color;
  
  }

  /**
   * Return <code>true</code> if the provided highlight should NOT be shown.
   * @param highlight The highlight to check.
   * @param viewport The active viewport.
   * @return <code>true</code> if the highlight is filtered out.
   */
  public static boolean isFilteredOut(
      AuthorPersistentHighlight highlight,
      IAuthorViewport viewport) {
    // With no highlight manager, every highlight counts as filtered out. Only filter mode 3
    // consults the filter checker; any other mode shows every highlight.
    boolean filteredOut = true;
    HighlightManager hm = viewport.getController().getHighlightManager();
    if (hm != null) {
      if (hm.getHighlightFilters().getFilterMode() == HighlightFilters.MODE_BY_AUTHOR) {
        // In this filter mode the filter checker decides.
        if (!hm.getFilterChecker().isFiltered(highlight)) {
          filteredOut = false;
        }
      } else {
        filteredOut = false;
      }
    }
    return filteredOut;
  }

  /**
   * <p>
   * Check if offset contains an element that is empty (auto-closing).
   * </p> 
   * 
   * @param asm The schema manager.
   * @param documentReference The document reference.
   * @param offset The offset to check.
   * @return <code>true</code> if offset contains an empty element, <code>false</code> otherwise.
   * 
   * @throws BadLocationException if the given position does not represent a valid location
   *  in the associated document.
   */
  public static boolean isEmptyElementOffset(AuthorSchemaManager asm,
      AuthorDocumentRoot documentReference, int offset) throws BadLocationException {
    boolean isOnEmptyElement = false;
    AuthorNode node = AuthorNodeUtil.getNodeAt(documentReference, offset);
    // Returns false without a schema manager or for nodes not of type 0.
    if (asm != null && node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      try {
        // A start and end one offset apart means the node holds no content. Only then is the
        // schema asked whether the element at that position is declared empty.
        if (node.getStartOffset() + 1 == node.getEndOffset()) {
          CIElement contextItem = 
              asm.getElementDescription(
                  asm.createWhatElementsCanGoHereContext(node.getStartOffset() + 1));
          if (contextItem != null) {
            isOnEmptyElement = contextItem.isEmpty();
          }
        }
      } catch (BadLocationException e) {
        // This should not happen...
        LOGGER.error(e.getMessage(), e);
      }
    }
    return isOnEmptyElement;
  }
  
  /**
   * Checks if a specified filter text matches a persistent highlight entry. 
   * 
   * @param highlightEntry - The highlight entry.
   * @param filterText - The filter text.
   * 
   * @return <code>true</code> if filter doesn't match highlight entry.
   */
  public static boolean doesNotMatchFilter(PersistentHighlightEntry highlightEntry, String filterText, IAuthorViewport viewport) {
    boolean matched = true;
    // A null or empty filter matches every entry, so the method returns false.
    if (filterText != null && !filterText.isEmpty()) {
      // A filter longer than one character and wrapped in double quotes is unquoted, and must then
      // equal the whole text, ignoring case. Example: "\"note\"" matches the text "Note" but not
      // "a note". A lone quote character is searched as plain text.
      boolean matchWholeWord = filterText.length() > 1 && filterText.startsWith("\"") && filterText.endsWith("\"");
      if (matchWholeWord) {
        filterText = filterText.substring(1, filterText.length() - 1);
      }   
      PersistentHighlightType highlightEntryType = highlightEntry.getType();
      if (highlightEntryType == PersistentHighlightType.CUSTOM_HIGHLIGHT) {
        // search in custom highlight properties (except oxy_content_highlight)
        if ("oxy_content_highlight".equals(highlightEntry.getProperty("type"))) {
          String text = HighlightUtil.getHighlightText(viewport, highlightEntry, Integer.MAX_VALUE);
          if (!text.isEmpty()) {
            if (matchWholeWord) {
              matched = filterText.equalsIgnoreCase(text);
            } else {
              matched = matchesText(filterText, text);
            }
          } else {
            matched = false;
          }
        } else {
          matched = TextSearchUtil.matchesAny(
              TextSearchUtil.buildPattern(filterText),
              highlightEntry.getClonedProperties().values());
        }
      } else {
        // Match against the text property of the highlight
        if (matchWholeWord) {
          matched = filterText.equalsIgnoreCase(highlightEntry.getText());
        } else {
          matched = matchesText(filterText, highlightEntry.getText());
        }
        if (!matched) {
          if (highlightEntryType != PersistentHighlightType.COMMENT) {
            String text = HighlightUtil.getHighlightText(viewport, highlightEntry, Integer.MAX_VALUE);
            if (!text.isEmpty()) {
              if (matchWholeWord) {
                matched = filterText.equalsIgnoreCase(text);
              } else {
                matched = matchesText(filterText, text);
              }
            }
          }
          if (!matched) {
            String hintText = highlightEntry.getDescription();
            if (hintText != null && hintText.trim().length() > 0) {
              if (matchWholeWord) {
                matched = filterText.equalsIgnoreCase(hintText);
              } else {
                matched = matchesText(filterText, hintText);
              } 
            } 
          }
        }
      }
    }
    return !matched;
  }


  /**
   * Checks if a given text contains a given filter. 
   * 
   * @param filterText - The filter text.
   * @param text - The text to apply the filter to.
   * 
   * @return <code>true</code> if text contains filter.
   */
  private static boolean matchesText(String filterText, String text) {
    boolean result = false;
    // Only the text is lowercased; the filter reaches buildPattern unchanged.
    text = text.toLowerCase();
    result = TextSearchUtil.matchesAny(
        TextSearchUtil.buildPattern(filterText),
        Arrays.asList(text));
    return result;
  }

}
