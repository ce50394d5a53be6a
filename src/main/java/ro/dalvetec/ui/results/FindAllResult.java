/*
 * A Find All match kept as a positioned result; it adds nothing to PositionedResult, so its
 * offsets follow document edits the same way.
 */
package ro.dalvetec.ui.results;

import javax.swing.text.Position;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ui.PositionedInfoMessage;

/**
 * A match of Find All.
 */
public class FindAllResult extends PositionedResult {

  public FindAllResult(DocumentPositionedInfo info, PositionedInfoMessage message, Position start, Position end,
      ResultType type) {
    super(info, message, start, end, type);
  }
}
