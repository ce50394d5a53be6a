package com.valtevik.editor.swtutil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Image conversions between AWT and SWT.
 */
public class SWTImageUtil {

  private SWTImageUtil() {
  }

  /**
   * @param image     An AWT image, fully loaded.
   * @param withAlpha true to keep the transparency, false to put the image on white.
   * @return The SWT image data (24-bit RGB plus alpha), or null if the image has no size yet.
   */
  public static ImageData convertToSWT(java.awt.Image image, boolean withAlpha) {
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // AWT gives -1 while the size is not yet known.
    if (w <= 0 || h <= 0) {
      return null;
    }
    // Drawing into an ARGB image first gives one pixel layout whatever the source type.
    BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = argb.createGraphics();
    // Without alpha, transparent parts end up white and the result has no alpha channel.
    if (!withAlpha) {
      g.setColor(java.awt.Color.WHITE);
      g.fillRect(0, 0, w, h);
    }
    g.drawImage(image, 0, 0, null);
    g.dispose();
    // The masks put red, green and blue in bits 16-23, 8-15 and 0-7; ARGB 0x80FF8000 gives pixel
    // 0xFF8000 and alpha 0x80.
    ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int pixel = argb.getRGB(x, y);
        data.setPixel(x, y, pixel & 0xFFFFFF);
        if (withAlpha) {
          data.setAlpha(x, y, (pixel >>> 24) & 0xFF);
        }
      }
    }
    return data;
  }
}
