/*
 * Fixed palette for the schema diagram; each getter that takes a flag chooses between an active
 * colour and a dimmed one when the diagram is inactive.
 */
package ro.dalvetec.exml.schemadiagram;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * The colours of the schema diagram.
 */
public class DiagramColors {
  private static final Color EDITOR_BACKGROUND = new Color(255, 255, 255);
  private static final Color FOREGROUND = new Color(0, 0, 0);
  private static final Color DIAGRAM_BACKGROUND = new Color(255, 255, 255);
  private static final Color INACTIVE = new Color(192, 192, 192);
  private static final Color NODE_BACKGROUND = new Color(240, 240, 232);
  private static final Color NODE_SELECTED_BACKGROUND = new Color(210, 225, 245);
  private static final Color SELECTED_TEXT_BACKGROUND = new Color(51, 153, 255);
  private static final Color TEXT_SELECTION_BACKGROUND = new Color(180, 200, 230);

  /**
   * @param inactive <code>true</code> for an inactive diagram.
   */
  public static Color getEditorBackground(boolean inactive) {
    // An inactive editor area takes the node fill colour rather than the INACTIVE colour used for
    // text and selections.
    return inactive ? NODE_BACKGROUND : EDITOR_BACKGROUND;
  }

  public static Color getForeground(boolean inactive) {
    return inactive ? INACTIVE : FOREGROUND;
  }

  public static Color getDiagramBackground() {
    return DIAGRAM_BACKGROUND;
  }

  public static Color getInactiveColor() {
    return INACTIVE;
  }

  /**
   * @param selected <code>true</code> for a selected node.
   * @param inactive <code>true</code> for an inactive diagram.
   */
  public static Color getNodeBackground(boolean selected, boolean inactive) {
    // Only a selected node changes when inactive; an unselected node keeps the same fill, so
    // getNodeBackground(false, true) returns NODE_BACKGROUND.
    if (selected) {
      return inactive ? INACTIVE : NODE_SELECTED_BACKGROUND;
    }
    return NODE_BACKGROUND;
  }

  public static Color getSelectedTextBackground(boolean inactive) {
    // When inactive, selection highlights turn into INACTIVE, the same colour inactive text uses,
    // so selections no longer stand out.
    return inactive ? INACTIVE : SELECTED_TEXT_BACKGROUND;
  }

  public static Color getTextSelectionBackground(boolean inactive) {
    return inactive ? INACTIVE : TEXT_SELECTION_BACKGROUND;
  }
}
