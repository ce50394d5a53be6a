/*
 * Draws the model's results into the viewport through a Highlighter, using one colour per result.
 * Any change of the model, and any colour setter, calls refresh, which removes every highlight
 * this handler added and adds them all again. Only results of the types passed in are painted.
 */
package ro.dalvetec.ecss.component.highlight;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultModel;
import ro.dalvetec.ui.results.ResultType;

/**
 * Paints the results of the model in the author viewport, through its non-persistent highlighter:
 * validation results by severity, the others in the colour of their type.
 */
public class ResultHighlightHandler {
  private static final Logger logger = LoggerFactory.getLogger(ResultHighlightHandler.class.getName());

  private final AuthorComponent component;
  private final Highlighter highlighter;
  private final ResultModel model;
  private final ResultType[] types;
  /**
   * Tags returned by addHighlight, kept so that refresh can remove exactly the highlights this
   * handler added and leave the others alone.
   */
  private final List<Object> tags = new ArrayList<>();
  /**
   * Colour for each non-validation type; a type with no entry falls back to findColor.
   */
  private final Map<ResultType, Color> resultColors = new EnumMap<>(ResultType.class);
  private Color errorColor = new Color(255, 120, 120);
  private Color warningColor = new Color(255, 200, 80);
  private Color infoColor = new Color(150, 220, 150);
  private Color findColor = new Color(255, 255, 0);

  public ResultHighlightHandler(AuthorComponent component, Highlighter highlighter, ResultModel model,
      ResultType[] types) {
    this.component = component;
    this.highlighter = highlighter;
    this.model = model;
    this.types = types;
    // The model is listened to for the handler's whole life, so each model change repaints every
    // result.
    model.addChangeListener(e -> refresh());
  }

  public void setErrorColor(Color c) {
    errorColor = c;
    refresh();
  }

  public void setWarningColor(Color c) {
    warningColor = c;
    refresh();
  }

  public void setInfoColor(Color c) {
    infoColor = c;
    refresh();
  }

  public void setFindColor(Color c) {
    findColor = c;
    refresh();
  }

  public void setResultColor(Color c, ResultType type) {
    resultColors.put(type, c);
    refresh();
  }

  /**
   * For a VALIDATION result carrying a DocumentPositionedInfo, SEVERITY_INFO gives infoColor,
   * SEVERITY_WARN gives warningColor, and any other severity gives errorColor.
   */
  private Color colorOf(RangeResult r) {
    if (r.getType() == ResultType.VALIDATION && r.getInfo() instanceof DocumentPositionedInfo) {
      int severity = ((DocumentPositionedInfo) r.getInfo()).getSeverity();
      return severity == DocumentPositionedInfo.SEVERITY_INFO ? infoColor
          : severity == DocumentPositionedInfo.SEVERITY_WARN ? warningColor : errorColor;
    }
    Color c = resultColors.get(r.getType());
    return c != null ? c : findColor;
  }

  /**
   * Highlights again all the results of the model.
   */
  private void refresh() {
    // Old highlights go first so that a result which is gone, or whose colour changed, leaves no
    // stale mark behind.
    for (Object tag : tags) {
      highlighter.removeHighlight(tag);
    }
    tags.clear();
    for (ResultType type : types) {
      List<RangeResult> results = model.getResults(type);
      // A type with no results in the model may return null, which is skipped.
      if (results != null) {
        for (RangeResult r : results) {
          try {
            tags.add(highlighter.addHighlight(r.getStartOffset(), r.getEndOffset(),
                new DefaultHighlighter.DefaultHighlightPainter(colorOf(r))));
          } catch (BadLocationException e) {
            // A result whose offsets fall outside the current document is skipped and the loop
            // goes on to the others.
            logger.debug("Result outside the document: " + r, e);
          }
        }
      }
    }
    // The component is repainted once, after all the highlights have been re-added.
    component.repaint();
  }
}
