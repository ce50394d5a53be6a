package com.valtevik.webapp.ce.edit;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;

import com.valtevik.webapp.ce.model.TrackChange;
import com.valtevik.webapp.ce.model.context.EditContext;
import com.valtevik.webapp.ce.model.util.ContentUtils;

/**
 * Edit that represents the insertion of a node.
 * 
 * 
 */
public class InsertNodeEdit extends PositionedEdit {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(InsertNodeEdit.class);
  
  /**
   * The name of the node.
   */
  protected String nodeName;
  
  /**
   * The flags of the node.
   */
  protected int flags;
  
  /**
   * The attributes of the node.
   */
  protected Map attributes;
  
  /**
   * The start track change of the node if it exists, null otherwise.
   */
  protected TrackChange startTrackChange;
  
  /**
   * The end track change of the node if it exists, null otherwise.
   */
  protected TrackChange endTrackChange;

  /**
   * Constructor.
   * 
   * @param kind The kind of edit.
   * @param offset Insertion offset.
   * @param nodeName Name of the inserted node.
   * @param flags Flags of the inserted node.
   * @param attributes Attributes of the inserted node.
   * @param startTrackChange The start track change of the node if it exists, null otherwise.
   * @param endTrackChange The endtrack change of the node if it exists, null otherwise.
   */
  public InsertNodeEdit(
      int kind, int offset, String nodeName, int flags, Map attributes,
      TrackChange startTrackChange, TrackChange endTrackChange) {
    super(kind, offset);
    this.nodeName = nodeName;
    this.flags = flags;
    this.attributes = attributes;
    this.startTrackChange = startTrackChange;
    this.endTrackChange = endTrackChange;
  }

  @Override
  public void apply(EditContext ec) {
    final InternalAuthorDocumentController controller = ec.getController();
    
    // The two pseudo node names take the reference path; any other name is created as a plain
    // element through createElement.
    if ("#reference".equals(nodeName) || "#error".equals(nodeName)) {
      insertReferenceNode(controller);
    } else {
      insertNode(controller);
    }
    updateTrackChanges(controller, ec.getReviewController());
  }

  /**
   * Track changes are applied only after the node is in the document, since the ranges are
   * computed from offset and offset + 1 around the inserted node.
   */
  private void updateTrackChanges(InternalAuthorDocumentController controller, ReviewController reviewController) {
    // When both ends share author and type, one change is applied over the whole node instead of
    // two separate marks at each edge.
    if (startTrackChange != null && endTrackChange !=null 
        && Objects.equals(startTrackChange.getAuthor(), endTrackChange.getAuthor())
        && Objects.equals(startTrackChange.getType(), endTrackChange.getType())) {
      logger.debug("Update node track change to {}", startTrackChange);
      EditUtils.applyTrackChange(offset, offset + 1, startTrackChange, reviewController, controller, true, true);
      
    } else {
      if (startTrackChange != null) {
        logger.debug("Update node start track change to {}", startTrackChange);
        // The start change is a zero-length range at the node start; the last two flags differ
        // from the end change so each marks only its own side.
        EditUtils.applyTrackChange(offset, offset, startTrackChange, reviewController, controller, true, false);
      }
      if (endTrackChange != null) {
        logger.debug("Update node end track change to {}", endTrackChange);
        EditUtils.applyTrackChange(offset + 1, offset + 1, endTrackChange, reviewController, controller, false, true);
      }
    }
  }

  /**
   * @param controller The CE controller.
   */
  private void insertNode(final InternalAuthorDocumentController controller) {
    // Insert the element.
    boolean inserted = controller.insertElement(
        offset, controller.createElement(nodeName));
    
    if (inserted) {
      try {
        // The new element is looked up at offset + 1, the first position inside it; offset itself
        // still resolves to the parent.
        AuthorElement element = (AuthorElement) controller.getNodeAtOffset(offset + 1);
        ContentUtils.initializeNode(controller, element);
        markReferencedContent(controller, element);
      } catch (BadLocationException e) {
        logger.error(e.getMessage(), e);
      }
    } else {
      // A failed insertion throws so the edit is not treated as applied; a lookup failure after a
      // successful insert is only logged.
      throw new IllegalStateException("Node could not be inserted: " + nodeName);
    }
  }

  /**
   * Insert a reference node.
   * 
   * @param controller The CE controller.
   */
  private void insertReferenceNode(final InternalAuthorDocumentController controller) {
    // A "#reference" edit must carry "#referenceDisplayName" and "#referenceBaseURL" entries, or
    // the cast and getValue fail with an exception before anything is inserted.
    AuthorReferenceNode referenceNode = "#reference".equals(nodeName)
        ? controller.createContentReferenceNode(
            (((AttrValue)attributes.get("#referenceDisplayName")).getValue()),
            (((AttrValue)attributes.get("#referenceBaseURL")).getValue()))
        : controller.createErrorNode();
        
    if (referenceNode instanceof AuthorElement) {
      AuthorElement element = (AuthorElement) referenceNode;
      for (Iterator<?> iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        String name = (String) entry.getKey();
        // Keys starting with "#" carry construction data, not XML attributes, so they are not
        // copied onto the element.
        if (!name.startsWith("#")) {
          logger.debug("Add reference attribute {} = {} ", name, attributes.get(name));
          element.setAttribute(
              name, 
              (AttrValue)entry.getValue());
        }
      }
    }
    boolean inserted = controller.insertElement(
        offset, 
        referenceNode);
    
    // Pseudo classes are set only for content references; error nodes are inserted as they are.
    if (inserted && "#reference".equals(nodeName)) {
      try {
        // Read at offset + 1, as insertNode does; offset itself still resolves to the parent.
        AuthorNode insertedNode = controller.getNodeAtOffset(offset + 1);
        if (insertedNode instanceof AuthorElement) {
          controller.setPseudoClass("-oxy-has-valid-referenced-content", (AuthorElement) insertedNode);
          controller.removePseudoClass("-oxy-lazy-expand-ref", (AuthorElement) insertedNode);
        }
      } catch (BadLocationException ex) {
        logger.error("Cannot set -oxy-has-valid-referenced-content pseudoclass!", ex);
      }
    }
    // This check follows the pseudo class step, so a failed insert skips that step and then
    // throws.
    if (!inserted) {
      throw new IllegalStateException("Node could not be inserted: " + nodeName);
    }
  }
  
  /**
   * Marks the inserted element as referenced content when the node at the insertion offset is a reference.
   * 
   * @param controller The CE controller.
   * @param element the inserted node.
   */
  private void markReferencedContent(final InternalAuthorDocumentController controller,
      AuthorElement element) {
    try {
      AuthorNode nodeAtOffset = controller.getNodeAtOffset(offset);
      // The inserted element counts as referenced content when its parent, the node at offset, is
      // a "#reference" node.
      if (nodeAtOffset != null && "#reference".equals(nodeAtOffset.getName())) {
        controller.setPseudoClass("-oxy-referenced-content", element);
      }
    } catch (BadLocationException ex) {
      logger.error("Cannot set -oxy-referenced-content pseudoclass!", ex);
    }
  }

  @Override
  public String toString() {
    return new StringBuffer("InsertNode[").append(offset).append(", ").append(nodeName)
        .append(" @").append(attributes).append("track changes start: ").append(startTrackChange)
        .append(" end: ").append(endTrackChange).append("]").toString();
  }
}
