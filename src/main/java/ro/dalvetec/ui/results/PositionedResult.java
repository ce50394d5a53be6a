/*
 * Holds one result over a document range whose bounds are Swing Position objects, so the start and
 * end offsets are read on each call and move as text is inserted or removed before them; the info,
 * message and type stay as given.
 */
package ro.dalvetec.ui.results;

import javax.swing.text.Position;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ui.PositionedInfoMessage;

/**
 * A result over positions that follow the edits of the document.
 */
public class PositionedResult implements RangeResult {
  private final DocumentPositionedInfo info;
  private final PositionedInfoMessage message;
  private final Position start;
  private final Position end;
  private final ResultType type;

  public PositionedResult(DocumentPositionedInfo info, PositionedInfoMessage message, Position start, Position end,
      ResultType type) {
    this.info = info;
    this.message = message;
    this.start = start;
    this.end = end;
    this.type = type;
  }

  @Override
  public int getStartOffset() {
    return start.getOffset();
  }

  @Override
  public int getEndOffset() {
    return end.getOffset();
  }

  @Override
  public Object getInfo() {
    return info;
  }

  @Override
  public ResultType getType() {
    return type;
  }

  public PositionedInfoMessage getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // Shows the type, the half-open range and the message text, for example FIND_ALL[3,7) followed
    // by the text.
    return type + "[" + getStartOffset() + "," + getEndOffset() + ") " + message.getMessage();
  }
}
