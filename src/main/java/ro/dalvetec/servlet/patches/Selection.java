package ro.dalvetec.servlet.patches;

import javax.ws.rs.FormParam;

import ro.dalvetec.servlet.util.FormParams;

/**
 * The selection of the client, sent with an edit: its start and end positions.
 */
public class Selection {

  /**
   * The ids are Long so a missing form field can be told apart from id 0. The int distances become
   * 0 when the field is missing.
   */
  @FormParam(FormParams.START_REFERENCE_NODE_ID)
  private Long startReferenceNodeId;

  @FormParam(FormParams.START_DISTANCE)
  private int startDistance;

  @FormParam(FormParams.END_REFERENCE_NODE_ID)
  private Long endReferenceNodeId;

  @FormParam(FormParams.END_DISTANCE)
  private int endDistance;

  /**
   * @return The start, or <code>null</code> if the client sent no selection.
   */
  public CaretPosition getStartCaretPosition() {
    return startReferenceNodeId == null ? null : new CaretPosition(startReferenceNodeId, startDistance);
  }

  /**
   * @return The end, or the start if the client sent only a caret.
   */
  public CaretPosition getEndCaretPosition() {
    // Without an end id the selection collapses to a caret at the start. The end distance is then
    // ignored.
    return endReferenceNodeId == null ? getStartCaretPosition() : new CaretPosition(endReferenceNodeId, endDistance);
  }
}
