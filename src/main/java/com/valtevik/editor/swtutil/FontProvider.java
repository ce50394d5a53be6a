package com.valtevik.editor.swtutil;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the font of the SWT editors.
 */
public class FontProvider {

  private static final FontProvider INSTANCE = new FontProvider();

  public static FontProvider getInstance() {
    return INSTANCE;
  }

  /**
   * @return The font data of the editor font.
   */
  public FontData getFontData() {
    // A font may carry several FontData entries; only the first is used.
    return Display.getDefault().getSystemFont().getFontData()[0];
  }
}
