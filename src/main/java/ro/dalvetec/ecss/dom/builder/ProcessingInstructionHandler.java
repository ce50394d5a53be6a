package ro.dalvetec.ecss.dom.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.util.Equaler;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.ProblemReporter;
import ro.dalvetec.ecss.changetracking.Change;
import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.changetracking.ChangeTrackingController;
import ro.dalvetec.ecss.changetracking.ChangeTrackingPIUtil;
import ro.dalvetec.ecss.component.validation.AuthorDocumentPositionedInfo;
import ro.dalvetec.ecss.dom.ContentRange;
import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.dom.ParseContext;
import ro.dalvetec.ecss.dom.content.ContentIterator;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.highlight.AttributeChangeHighlight;
import ro.dalvetec.xml.parser.XmlParser;

/**
 * Handles processing instructions
 */
public class ProcessingInstructionHandler  {
  /**
   * Offset and raw data of an insert start instruction that waits for its matching end.
   */
  private static class InsertStart {
    private int offset = -1;
    private String content = null;

    public InsertStart(int startOffset, String content) {
      this.offset = startOffset;
      this.content = content;
    }
  }
  /**
   * An open comment or custom highlight; the mark ID is taken out of the attributes and used only
   * to match the end instruction.
   */
  private static class OpenHighlight {
    private final PersistentHighlightType type;
    private int offset = -1;
    private LinkedHashMap<String, String> attributes = null;
    private String markId = null;
    
    public OpenHighlight(int startOffset, String content, PersistentHighlightType type) {
      this.offset = startOffset;
      this.type = type;
      this.attributes = BasicXmlUtil.extractPIAttributes(content, true);
      // Missing or unparsable data yields an empty attribute map, so the mark ID is null.
      if (attributes == null) {
        attributes = new LinkedHashMap<String, String>();
      }
      // A null mark ID matches only an end instruction with no mark ID.
      markId = attributes.remove("mid");
    }
  }
  private XmlParser xmlParser = new XmlParser(true, true, true);
  
  /** A stack used to track insert change tracking processing instructions */
  private Stack<InsertStart> insertStack = new Stack<InsertStart>();

  /** The shift of offsets caused by the text inserted for delete markers */
  private int offsetShift = 0;

  /** Keeps the text which must contain the special delete change tracking processing instruction  */
  private ContentRange contentRange;

  /**
   * The editor state.
   */
  private final EditorState editorState;

  /** A stack of open comments or custom highlights */
  private Stack<OpenHighlight> commentStack = new Stack<OpenHighlight>();

  /** The problem reporter (can be null). */
  private ProblemReporter problemReporter;

  /** A list of persistent highlights */
  private final List<ChangeHighlight> changeList;
  
  /**
   * Raw data of the last attribute change instruction, or null once applied.
   */
  private String pendingAttributes;

  /** The logger. */
  private static final Logger logger = LoggerFactory.getLogger(ProcessingInstructionHandler.class.getName());
  
  /**
   * Define if the parser treat in a specific way the processing instructions related to the change tracking:
   * oxy_insert_start, oxy_insert_end, oxy_delete, oxy_options.
   */
  private final boolean trackChanges;
  
  /**
   * Constructor.
   *
   */
  public ProcessingInstructionHandler(
          EditorState editorState, boolean overrideChangeTrackingConfig) {
    this.changeList = new ArrayList<ChangeHighlight>();
    this.editorState = editorState;
    this.trackChanges = overrideChangeTrackingConfig;
    this.problemReporter = editorState.getProblemReporter();
  }
  
  /**
   * Handle the processing instructions encountered by the parser.
   * 
   * @param documentProvider Document provider.
   * @param target The target of the processing instruction.
   * @param data The data of the processing-instruction or null if none is supplied.
   * @param context The parse context.
   * @param alwaysTrackChange <code>true</code> if the changes should be added directly as 
   *   persistent highlights, <code>false</code> otherwise.
   * @throws BadLocationException 
   * @throws SAXException 
   */
  boolean handleProcessingInstruction(
          DocumentModel documentProvider, String target, 
          String data, ParseContext context, boolean alwaysTrackChange) throws BadLocationException, SAXException {
    boolean toReturn = true;
    // In tracking mode changes become plain highlights and the nesting checks for inserts are
    // skipped.
    boolean track = alwaysTrackChange || trackChanges;
    
    if ("oxy_custom_start".equals(target) || "oxy_comment_start".equals(target)) {
      // Start of a comment or custom highlight
      editorState.reportProcessingInstruction(null, editorState.getCurrentOffset());
      
      PersistentHighlightType type = null;
      if ("oxy_custom_start".equals(target)) {
        type = PersistentHighlightType.CUSTOM_HIGHLIGHT;
      } else {
        type = PersistentHighlightType.COMMENT;
      }
      OpenHighlight openHighlight = new OpenHighlight(editorState.getCurrentOffset(), data, type);
      commentStack.push(openHighlight);
    } else if ("oxy_custom_end".equals(target) || "oxy_comment_end".equals(target)) {
      // oxy_comment_end or oxy_custom_end
      PersistentHighlightType type = null;
      if ("oxy_custom_end".equals(target)) {
        type = PersistentHighlightType.CUSTOM_HIGHLIGHT;
      } else {
        type = PersistentHighlightType.COMMENT;
      }
      OpenHighlight openHighlight = popOpenComment(type, data);
      if (openHighlight != null) {
        int startOffset = openHighlight.offset;
        // Report processing instruction end offset.
        editorState.reportProcessingInstruction(null, -1);
        int lastOffsetOnChangedElement = editorState.getCurrentOffset() - 1;
        // The start equals the current offset when no content was parsed between start and end, so
        // the range would be empty.
        boolean emptyHighlight = startOffset == lastOffsetOnChangedElement + 1;
        LinkedHashMap<String, String> attributes = openHighlight.attributes;
        // An empty highlight is kept aside and applied when the document is finished.
        if (emptyHighlight) {
          ChangeHighlight emptyChange = new ChangeHighlight(
                  startOffset, lastOffsetOnChangedElement + 1, type, attributes);
          // The property marks this highlight as empty; it is only added to the highlighter in
          // finishDocument.
          emptyChange.setProperty("empty_marker_key", "empty_marker_key");
          changeList.add(emptyChange);
        } else if (startOffset <= lastOffsetOnChangedElement) {
          documentProvider.getHighlightSupport().getHighlighter().addHighlight(
                  documentProvider.getContent().createPosition(startOffset),
                  documentProvider.getContent().createPosition(
                          lastOffsetOnChangedElement),
                  type, openHighlight.attributes, false);
        }
      } else {
        // Found oxy_comment_end without oxy_comment_start!
        toReturn = false;
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(
                  documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Found end comment processing instruction without a start.");
          problemReporter.report(3, dpi);
        }
      }
    } else if ("oxy_insert_start".equals(target)) {
      // Outside tracking mode, inserts cannot nest; inside it, starts are stacked and matched by
      // their ends in reverse order.
      if (!insertStack.isEmpty() && !track) {
        // Found oxy_insert_start nested in another insert! 
        // Ignore it.
        toReturn = false;
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Found insert processing instruction without an end.");
          problemReporter.report(3, dpi);
        }
        
      } else {
        // Report to the editor the position of this processing instruction.
        editorState.reportProcessingInstruction(null, editorState.getCurrentOffset());
        
        int offset = editorState.getCurrentOffset();
        
        // Push the change tracking data
        InsertStart item = new InsertStart(offset, data);
        insertStack.push(item);
      }
    } else if ("oxy_insert_end".equals(target)) {
      if (!insertStack.isEmpty()) {
        InsertStart item = insertStack.pop();
        int startOffset = item.offset;
        LinkedHashMap<String, String> attributes = getChangeAttributes(item.content);
        Object obj = attributes.get("type");
        // Split and surround inserts report the current offset as the end position of the
        // instruction instead of -1.
        boolean surround = "split".equals(obj) || "surround".equals(obj);
        // Report processing instruction end offset. 
        editorState.reportProcessingInstruction(null, surround ? editorState.getCurrentOffset() : -1);
        int endOffset = editorState.getCurrentOffset() - 1;
        
        if (startOffset <= endOffset) {
          applyChange(documentProvider, attributes, startOffset, endOffset, 
              PersistentHighlightType.CHANGE_INSERT, track);
        }
      } else {
        // oxy_insert_end without oxy_insert_start!
        toReturn = false;
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Ignoring end processing instruction for insert change tracking which does not have a start.");
          problemReporter.report(3, dpi);
        }
      }
    } else if ("oxy_delete".equals(target)) {
      if (!insertStack.isEmpty() && !track) {
        // Found oxy_delete nested in an insert!
        // Ignore it.
        
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(
                  documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Ignoring processing instruction for delete change tracking which is inside an insert change tracking.");
          problemReporter.report(3, dpi);
        }
        toReturn = false;
      } else {
        // Report to the editor the position of this processing instruction.
        editorState.reportProcessingInstruction(null, editorState.getCurrentOffset());
        
        int startOffset = editorState.getCurrentOffset();
        
        ElementNode targetNode;
        
        if(editorState.getContext().getCurrentNode() instanceof ElementNode) {
          targetNode = (ElementNode) editorState.getContext().getCurrentNode();
        } else {
          targetNode = editorState.getContext().getCurrentNode().getParentElement();
        }
        
        int endOffset = ChangeTrackingPIUtil.computeDeleteEndOffset(data, editorState.getInput().getText(), targetNode, 
                editorState.getCurrentOffset(), xmlParser, editorState.getParserContext(), context, documentProvider.getParseOptions());
        // A negative result means the delete content could not be computed, so the instruction is
        // not handled.
        if (endOffset >= 0) {
          // The current offset is set to the offset returned for the end of the deleted content;
          // the last included offset is one less.
          editorState.setCurrentOffset(endOffset);
          endOffset = editorState.getCurrentOffset() - 1;
          
          // If endOffset == startOffset - 1 the content is empty.
          if (startOffset <= endOffset) {
            LinkedHashMap<String, String> attributes = getChangeAttributes(data);

            applyChange(documentProvider, attributes, startOffset, endOffset, 
                PersistentHighlightType.CHANGE_DELETE, track);
          } else {
            if (problemReporter != null) {
              DocumentPositionedInfo dpi = createPositionedInfo(
                      documentProvider, editorState.getCurrentOffset());
              dpi.setMessage("Ignoring processing instruction for delete " + 
                      "change tracking which has empty content.");
              problemReporter.report(3, dpi);
            }
            toReturn = false;
          }
        } else {
          toReturn = false;
        }
      }
    } else if ("oxy_insert_marker".equals(target)) {
      if (!insertStack.isEmpty() && !track) {
        // Found oxy_insert_marker nested in another insert 
        // Ignore it.
        toReturn = false;
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Ignoring processing instruction for special insert change tracking which is inside an insert change tracking.");
          problemReporter.report(3, dpi);
        }
      } else {
        // Report to the editor the position of this processing instruction.
        editorState.reportProcessingInstruction(null, editorState.getCurrentOffset());
        if (contentRange != null) {
          int start = ChangeTrackingPIUtil.getStartIndex(data);
          int end = ChangeTrackingPIUtil.getEndIndex(data);
          if (start != -1 && end != -1) {
            // The end index is exclusive, so it is turned into the last included offset before
            // being shifted.
            end--;
            // Index positions from the data are relative to the content range start plus one,
            // shifted by text already inserted for earlier delete markers. For example, with range
            // start 10, shift 3 and start index 2, the offset is 2 + 10 + 1 + 3 = 16.
            start += contentRange.getStartOffset() + 1 + offsetShift;
            end += contentRange.getStartOffset() + 1 + offsetShift;

            // The marked range must not be empty and must end inside the content range.
            if (start <= end && end < contentRange.getEndOffset()) {
              LinkedHashMap<String, String> attributes = getChangeAttributes(data);
              
              applyChange(documentProvider, attributes, start, end, 
                      PersistentHighlightType.CHANGE_INSERT, track);
            }
          }
        }
      }
    } else if ("oxy_delete_marker".equals(target)) {
      if (!insertStack.isEmpty() && !track) {
        // Found oxy_delete_marker nested in another insert 
        // Ignore it.
        toReturn = false;
        if (problemReporter != null) {
          DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, editorState.getCurrentOffset());
          dpi.setMessage("Ignoring processing instruction for special delete change tracking which is inside an insert change tracking.");
          problemReporter.report(3, dpi);
        }
      } else {
        // Report to the editor the position of this processing instruction.
        editorState.reportProcessingInstruction(null, editorState.getCurrentOffset());
        if (contentRange != null) {
          int start = ChangeTrackingPIUtil.getStartIndex(data);
          String content = ChangeTrackingPIUtil.getContent(data);
          if (start != -1 && content != null && content.length() > 0) {
            start += contentRange.getStartOffset() + 1 + offsetShift;

            // The deleted text is inserted back only inside the content range.
            if (start <= contentRange.getEndOffset()) {
              LinkedHashMap<String, String> attributes = getChangeAttributes(data);
              
              documentProvider.insertChars(
                  start, content.toCharArray(), 0, content.length());
              // The current offset moves past the inserted text so that later offsets computed
              // from it keep pointing after it.
              editorState.setCurrentOffset(editorState.getCurrentOffset() + content.length());
              
              applyChange(documentProvider, attributes, start, start + content.length() - 1, 
                      PersistentHighlightType.CHANGE_DELETE, track);
              
              // Later marker positions in the same range are given relative to text without these
              // insertions, so each insertion grows the shift applied to them.
              offsetShift += content.length();
            }
          }
        }
      }
    } else if ("oxy_options".equals(target)) {
      if (!track) {
        String changeTrackingPiData = ChangeTrackingPIUtil.getState(data);

        ChangeTrackingController cte = documentProvider.getHighlightSupport().getChangeTrackingController();
        // A tracking mode of zero means no state is set yet, so the document option is applied; an
        // existing state wins.
        if (cte.getTrackingMode() == 0) {
          // Only applied when the tracking state was not set yet.
          cte.setTrackingChanges("on".equalsIgnoreCase(changeTrackingPiData));
        }
        documentProvider.getHighlightSupport().getChangeTrackingController().setOptionsProcessed(true);
      }
    } else if ("oxy_attributes".equals(target)) {
      // The data is kept until applyAttributeChanges is called for the element it belongs to.
      pendingAttributes = data;
    } else {
      // Targets not listed here are reported back to the caller as not handled.
      toReturn = false;
    }
    
    return toReturn;
  }

  /**
   * Extracts the attributes from a processing instruction change tracking string.
   * 
   * @param content The processing instruction.
   * 
   * @return The change tracking attributes.
   */
  private static LinkedHashMap<String, String> getChangeAttributes(String content) {
    // Content, start and end are position data for markers, not properties of the change, so they
    // are removed.
    LinkedHashMap<String, String> attributes = parseAttributeMap(content);
    // Remove the content and position pseudo-attributes
    attributes.remove("content");
    attributes.remove("start");
    attributes.remove("end");
    return attributes;
  }

  /**
   * Parses xml text into an {@link LinkedHashMap}
   * @param content The XML text.
   * @return An {@link LinkedHashMap} of pseudo-attributes keyed by their name.
   */
  private static LinkedHashMap<String, String> parseAttributeMap(
          String content) {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    ChangeTrackingController.parseAttributes(map, content);
    return map;
  }

  /**
   * Applies a possible step-wise change and a highlight on a specified range of text.
   * 
   * @param documentProvider Document provider.
   * @param clonedProperties Properties for the highlight.
   * @param startOffset Start offset of the highlight.
   * @param endOffset End offset of the highlight.
   * @param type Highlight type.
   * @param trackChanges Whether to add a plain highlight instead of a tracked change.
   * @throws BadLocationException
   */
  private static void applyChange(
          DocumentModel documentProvider, LinkedHashMap<String, String> clonedProperties, 
          int startOffset, int endOffset, PersistentHighlightType type, boolean trackChanges) throws BadLocationException {
    if (trackChanges) {
      documentProvider.getHighlightSupport().getHighlighter().addHighlight(
              documentProvider.getContent().createPosition(startOffset),
              documentProvider.getContent().createPosition(endOffset),
              type, clonedProperties, false);
    } else {
      Change change = documentProvider.getHighlightSupport().getChangeTrackingController().createChange(
              documentProvider.getContent().createPosition(startOffset),
              documentProvider.getContent().createPosition(endOffset),
              type, clonedProperties);

      // Called when a change of type "surround" was found
      if ("surround".equals(change.getChangeType())) {
        // The end of the change is moved before the first zero character after the start.
        ContentIterator startIterator = new ContentIterator(
                documentProvider.getContent(), startOffset);
        char crtChar;
        while (startIterator.hasNext()) {
          crtChar = startIterator.next();
          if (crtChar == '\0') {
            break;
          }
        }
        // The iterator has already passed the null character, so the index before it marks the new
        // end.
        endOffset = startIterator.getIndex() - 1;
        if (startOffset != endOffset) {
          change.setEndPosition(documentProvider.getContent().createPosition(endOffset));
        }
      }
      documentProvider.getHighlightSupport().getChangeTrackingController().addChange(change, false);
    }
  }

  /**
   * Creates a positioned info for the given offset.
   * 
   * @param documentProvider Document provider.
   * @param offset Position of the creates info.
   * 
   * @return Positioned info for the given location.
   */
  private static DocumentPositionedInfo createPositionedInfo(
          DocumentModel documentProvider, int offset) {
    // The info covers one character at the given offset; if positions cannot be created it is only
    // logged.
    DocumentPositionedInfo dpi = new AuthorDocumentPositionedInfo(
            DocumentPositionedInfo.SEVERITY_WARN,
            "", documentProvider.getSystemID(),
            offset, 1);

    try {
      dpi.setTemporaryPositions(
          documentProvider.getContent().createPosition(offset), 
          documentProvider.getContent().createPosition(offset + 1), "Author");
    } catch (BadLocationException e1) {
      logger.error(e1.getMessage(), e1);
    }
    dpi.setImposedInitialPage("Author");
    return dpi;
  }

/**
   * Get the latest open highlight based on the specified type and mark ID.
   * 
   * @param type The highlight type.
   * @param data Data of the PI with mid to be matched. Can be <code>null</code>.
   * 
   * @return The latest open highlight based on this type.
   */
  private OpenHighlight popOpenComment(PersistentHighlightType type, String data) {
    // The search goes from the top of the stack down, so the most recent open highlight with the
    // same type and mark ID is closed, even if newer ones of another type stay open.
    if (commentStack.isEmpty()) return null;
    
    String pseudoAttr = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "mid", false);
    for (int i = commentStack.size() - 1; i >= 0; i--) {
      OpenHighlight item = commentStack.get(i);
      if (item.type == type && Equaler.verifyEquals(pseudoAttr, item.markId)) {
        return commentStack.remove(i);
      }
    }
    
    return null;
  }

  /**
   * Sets the content range where to apply the insert and delete changes marker changes.
   * 
   * @param range Range to set.
   */
  void setContentRange(ContentRange range) {
    // The shift is valid only within a single content range, so it starts again at zero for each
    // new range.
    this.offsetShift = 0;
    this.contentRange = range;
  }

  /**
   * Reset data used to keep track of the changes.
   */
  void reset()  {
    xmlParser = new XmlParser(true, true, true);
    changeList.clear();
    insertStack.clear();
    offsetShift = 0;
    contentRange = null;
    // The comment stack is replaced rather than cleared; insert starts and the shift are cleared
    // as well.
    commentStack = new Stack<OpenHighlight>();
  }
  
  /**
   * Finish document parse.
   * @param documentProvider Document provider.
   */
  void finishDocument(DocumentModel  documentProvider) {
    if (!changeList.isEmpty()) {
      // A highlight whose positions cannot be created is logged and skipped; the remaining ones
      // are still added.
      for (int i = 0, size = changeList.size(); i < size; i++) {
        try {
          ChangeHighlight crtChange = changeList.get(i);
          // The change are fine, apply them to change tracking.
          documentProvider.getHighlightSupport().getHighlighter().addHighlight(
                  documentProvider.getContent().createPosition(crtChange.getStartOffset()), 
                  documentProvider.getContent().createPosition(crtChange.getEndOffset()), 
                  crtChange.getType(), crtChange.getClonedProperties(), false);
        } catch (BadLocationException e1) {
          logger.error(e1.getMessage(), e1);
        }
      }
      changeList.clear();
    }

    if (problemReporter != null) {
      if(!commentStack.isEmpty()) {
        for (int i = 0; i < commentStack.size(); i++) {
          OpenHighlight item = commentStack.get(i);
          DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, item.offset);
          dpi.setMessage("Found comment processing instruction without an end.");
          problemReporter.report(3, dpi);
        }
      }

      if (!insertStack.isEmpty()) {
        // Only the most recent unclosed insert is reported, while every unclosed comment is
        // reported.
        InsertStart item = insertStack.peek();
        DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, item.offset);
        dpi.setMessage("Found insert processing instruction without an end.");
        problemReporter.report(3, dpi);
      }
    }
  }
  
  /**
   * <p>Close the dangling changes.</p>
   * <p>The dangling change is a change which is open, but the
   * ending changes tracking processing instructions are missing from the file.</p>
   * 
   * @param documentProvider Document provider.
   */
  void closeOpenChanges(DocumentModel documentProvider) {
    // Dangling changes are closed only in tracking mode, and each is extended up to the last
    // parsed offset.
    if (trackChanges) {
      try {
        if(!commentStack.isEmpty()) {
          for (int i = commentStack.size() - 1; i >= 0; i--) {
            OpenHighlight item = commentStack.remove(i);
            int startOffset = item.offset;
            int endOffset = editorState.getCurrentOffset() - 1;
            if (startOffset <= endOffset) {
              documentProvider.getHighlightSupport().getHighlighter().addHighlight(
                      documentProvider.getContent().createPosition(startOffset), 
                      documentProvider.getContent().createPosition(endOffset), 
                      item.type, item.attributes, false);
            }
          }
        }
        
        if (!insertStack.isEmpty()) {
          for (int i = insertStack.size() - 1; i >= 0; i--) {
            InsertStart item = insertStack.remove(i);
            
            int startOffset = item.offset;
            
            LinkedHashMap<String, String> attributes = getChangeAttributes(item.content);
            int endOffset = editorState.getCurrentOffset() - 1;
            
            if (startOffset <= endOffset) {
              applyChange(
                  documentProvider, attributes, startOffset, endOffset, 
                  PersistentHighlightType.CHANGE_INSERT, true);
            }
          }
        }
      } catch (BadLocationException e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  void applyAttributeChanges(DocumentModel documentProvider, AuthorElement ae, boolean trackChanges)
      throws BadLocationException {
    // Either flag turns on plain highlights in place of controller changes.
    trackChanges = trackChanges || this.trackChanges;
    if (pendingAttributes != null) {
      LinkedHashMap<String, String> attributes = BasicXmlUtil.extractPIAttributes(pendingAttributes, true);
      if (attributes != null) {
        for (String name : attributes.keySet()) {
          String attrData = attributes.get(name);
          AttributeChangeHighlight tempHighlight = null;
          try {
            tempHighlight = AttributeChangeHighlight.parse(attrData);
          } catch (Exception e) {
            // Nothing to do, we signal the problem below.
          }
          if (tempHighlight != null) {
            boolean changeAllowed = true;
            if (tempHighlight.getType() == PersistentHighlightType.CHANGE_ATTRIBUTE_INSERTED ||
                tempHighlight.getType() == PersistentHighlightType.CHANGE_ATTRIBUTE_MODIFIED) {
              // The attribute is new or changed, make sure it is set.
              AttrValue attr = ae.getAttribute(name);
              // An insert or modify record is applied only if the attribute is explicitly
              // specified on the element; for a delete record the attribute must be absent.
              if (attr == null || !attr.isSpecified()) {
                // The attribute no longer exists on the element.
                changeAllowed = false;
                if (problemReporter != null) {
                  DocumentPositionedInfo dpi =
                      createPositionedInfo(documentProvider, ae.getStartOffset() + 1);
                  dpi.setMessage("Processing instruction related to attribute insertion/modification" + 
                      " references attribute \"" + name + "\" which" + 
                      " no longer exists on the element.");
                  problemReporter.report(3, dpi);
                }
              }
            } else if (tempHighlight.getType() == PersistentHighlightType.CHANGE_ATTRIBUTE_DELETED) {
              // The attribute is deleted, make sure it is no set.
              AttrValue attr = ae.getAttribute(name);
              if (attr != null && attr.isSpecified()) {
                // The attribute still exists on the element.
                changeAllowed = false;
                if (problemReporter != null) {
                  DocumentPositionedInfo dpi =
                      createPositionedInfo(documentProvider, ae.getStartOffset() + 1);
                  dpi.setMessage("Processing instruction related to attribute deletion" + 
                      " references attribute \"" + name + "\" which" + 
                      " exists on the element.");
                  problemReporter.report(3, dpi);
                }
              }
            }
            if (changeAllowed) {
              if (trackChanges) {
                tempHighlight.setAttributeName(name);
                tempHighlight.setElement(ae);
                documentProvider.getHighlightSupport().getHighlighter().addHighlight(
                    documentProvider.getContent().createPosition(tempHighlight.getStartOffset()),
                    documentProvider.getContent().createPosition(tempHighlight.getEndOffset()),
                    tempHighlight.getType(),
                    tempHighlight.getClonedProperties(),
                    false);
              } else {
                documentProvider.getHighlightSupport().getChangeTrackingController().addAttributeChange(ae, name, tempHighlight, true);
              }
            }
          } else if (problemReporter != null) {
            DocumentPositionedInfo dpi = createPositionedInfo(documentProvider, editorState.getCurrentOffset());
            dpi.setMessage("Processing instruction related to attribute changes has invalid format:" + attrData);
            problemReporter.report(3, dpi);
          }
        }
      }
      
      // Pending data is applied at most once, even if some entries were invalid.
      pendingAttributes = null;
    }
  }
}
