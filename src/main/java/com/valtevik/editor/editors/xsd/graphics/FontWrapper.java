package com.valtevik.editor.editors.xsd.graphics;

import java.awt.Font;

/**
 * The font of a diagram, as the host toolkit font.
 */
public class FontWrapper {

  /**
   * This is an AWT font even on the SWT path; SwtGraphics.setFont converts it.
   */
  private final Font hostFont;

  public FontWrapper(Font hostFont) {
    this.hostFont = hostFont;
  }

  /**
   * @return The font, given to the AWT or SWT graphics.
   */
  public Font getHostFont() {
    return hostFont;
  }
}
