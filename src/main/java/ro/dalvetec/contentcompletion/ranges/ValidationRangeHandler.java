/*
 * Picks the colour a result range is marked with. Find-all results take the find colour; a result
 * with a DocumentPositionedInfo takes the completion colour when its data is the string
 * "completion", and otherwise a colour chosen by its severity; any other result takes the error
 * colour. Each colour starts at a fixed default, and each setter replaces one of them.
 */
package ro.dalvetec.contentcompletion.ranges;

import java.awt.Color;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ui.results.RangeHandler;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultType;

/**
 * Marks validation results by severity; find results in the find colour.
 */
public class ValidationRangeHandler implements RangeHandler {
  private Color errorColor = Color.RED;
  private Color warningColor = Color.ORANGE;
  private Color infoColor = Color.GREEN.darker();
  private Color findColor = Color.BLUE;
  private Color completionColor = Color.MAGENTA;

  public void setErrorColor(Color c) {
    errorColor = c;
  }

  public void setWarningColor(Color c) {
    warningColor = c;
  }

  public void setInfoColor(Color c) {
    infoColor = c;
  }

  public void setFindColor(Color c) {
    findColor = c;
  }

  /**
   * @param c The colour of the problems found by content completion.
   */
  public void setCompletionColor(Color c) {
    completionColor = c;
  }

  @Override
  public Color getColor(RangeResult result) {
    // This check runs first, so a find result never takes a severity colour.
    if (result.getType() == ResultType.FIND_ALL) {
      return findColor;
    }
    if (result.getInfo() instanceof DocumentPositionedInfo) {
      DocumentPositionedInfo info = (DocumentPositionedInfo) result.getInfo();
      // Null or non-string data fails this test and falls through to the severity switch.
      if ("completion".equals(info.getData())) {
        return completionColor;
      }
      switch (info.getSeverity()) {
        case DocumentPositionedInfo.SEVERITY_INFO:
          return infoColor;
        case DocumentPositionedInfo.SEVERITY_WARN:
          return warningColor;
        // Error, fatal and any unknown severity value all share the error colour.
        default:
          return errorColor;
      }
    }
    return errorColor;
  }
}
