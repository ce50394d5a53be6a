package com.valtevik.webapp.ce.edit;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.TrackChange;
import com.valtevik.webapp.ce.model.context.EditContext;

/**
 * Insertion of text (or a single character) at a given position.
 * 
 * <p>This class is also able to merge subsequent changes.</p> 
 * 
 * 
 */
public class InsertTextEdit extends PositionedEdit implements Mergeable, Neighbourable {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(InsertTextEdit.class);
  
  /**
   * The text.
   */
  private String text;

  /**
   * The track change if any, null otherwise.
   */
  private TrackChange trackChange;
  
  /**
   * The author name.
   */
  private String author;
  
  
  /**
   * Constructor.
   * 
   * @param kind The kind of the edit.
   * @param offset Where to add the text.
   * @param text The text to add.
   * @param trackChange The associated track change, if any.
   */
  public InsertTextEdit(
      int kind, 
      int offset, 
      String text,
      TrackChange trackChange) {
    this(kind, offset, text, trackChange, null);
  }
  
  /**
   * Constructor.
   * 
   * @param kind The kind of the edit.
   * @param offset Where to add the text.
   * @param text The text to add.
   * @param trackChange The associated track change, if any.
   * @param author The author name.
   */
  public InsertTextEdit(
      int kind, 
      int offset, 
      String text,
      TrackChange trackChange,
      String author) {
    super(kind, offset);
    this.text = text;
    this.trackChange = trackChange;
    this.author = author;
  }

  @Override
  public void apply(EditContext ec) {
    final InternalAuthorDocumentController controller = ec.getController();
    
    controller.insertText(getOffset(), getText());
    
    // Add the track change.
    final int startOffset = offset;
    // The end offset is inclusive: inserting "abc" at 10 gives the range 10..12. Empty text gives
    // an end before the start.
    final int endOffset = offset + text.length() - 1;
    if (this.trackChange != null) {
      logger.debug("Adding at {}:{} track change {}", startOffset, endOffset, this.trackChange);
      EditUtils.applyTrackChange(
        startOffset, endOffset, 
        this.trackChange, ec.getReviewController(), controller, 
        true, true);
    }
    // With a known author the range is attributed to that author; otherwise removable color
    // highlights are cleared from the new text.
    if (this.author != null) {
      new AttributedInsertEdit(this.kind, author, startOffset, endOffset).apply(ec);
    } else {
      new RemoveColorHighlightEdit(this.kind, startOffset, endOffset).apply(ec);
    }
  }

  /**
   * @return The text that was inserted.
   */
  public String getText() {
    return text;
  }

  /**
   * @return The track change information. <code>Null</code> if this edit was not done in track changes mode.
   */
  public TrackChange getTrackChange() {
    return trackChange;
  }

  
  @Override
  public boolean mergeWith(Edit edit) {
    boolean merged = false;
    if (edit instanceof InsertTextEdit) {
      final InsertTextEdit other = (InsertTextEdit) edit;
      
      // Appends when the other edit starts just past this text: "ab" at 5 then "c" at 7 gives
      // "abc" at 5. Track change and author must match.
      if (offset + text.length() == other.offset
          && Objects.equals(trackChange, other.trackChange)
          && Objects.equals(author, other.author)
          ) {
        merged = true;
        text += other.getText();
      } else if (offset == other.offset
          && Objects.equals(trackChange, other.trackChange)
          && Objects.equals(author, other.author)) {
        merged = true;
        text = other.text + text; 
      }
    }
    return merged;
  }

  @Override
  public String toString() {
    return new StringBuilder("InsertText[").append(offset).append(", ")
        .append(text).append("]")
        .append(trackChange == null ? "" 
            : " @ " + trackChange)
        .toString();
  }

  @Override
  public boolean isNeighbourOf(Edit edit) {
    boolean continuationOf = false;
    if (edit instanceof InsertTextEdit) {
      InsertTextEdit ite = (InsertTextEdit) edit;
      // Only single-character insertions are neighbours, and only when this one comes exactly one
      // offset after the other, as in typing.
      if (isSingleCharacter() && ite.isSingleCharacter()) {
        continuationOf = ite.getOffset() + 1 == this.getOffset();
      }
    }
    return continuationOf;
  }

  /**
   * @return <code>true</code> if this edit is the insertion of a single character (not necessarily
   * visible).
   */
  private boolean isSingleCharacter() {
    return getText().length() == 1;
  }
  
}
