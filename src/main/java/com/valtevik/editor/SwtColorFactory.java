package com.valtevik.editor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Makes SWT colours from AWT ones.
 */
public class SwtColorFactory {

  /**
   * @return A new SWT colour on the default display (the caller disposes it).
   */
  public static Color create(java.awt.Color c) {
    // Only red, green and blue are copied; the AWT colour's alpha is dropped.
    return new Color(Display.getDefault(), c.getRed(), c.getGreen(), c.getBlue());
  }
}
