package ro.dalvetec.ui;

import java.awt.RenderingHints;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * Settings for drawing text into SVG.
 */
public class SvgSupport {

  /**
   * Makes the SVG text use fractional metrics and smoothing, so it measures as on screen.
   */
  public static void configureText(SVGGraphics2D g) {
    // The hints affect only text drawn after this call, so configure before drawing.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
  }
}
