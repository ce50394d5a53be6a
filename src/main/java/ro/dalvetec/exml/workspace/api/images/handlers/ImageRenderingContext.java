package ro.dalvetec.exml.workspace.api.images.handlers;

import java.awt.Dimension;

/**
 * How an image handler should render.
 */
public class ImageRenderingContext {

  private final Dimension preferredSize;

  /**
   * @param preferredSize The size to render at, or null for the image's own size.
   */
  public ImageRenderingContext(Dimension preferredSize) {
    // The Dimension is kept by reference, so later changes to it by the caller change what the
    // getter returns.
    this.preferredSize = preferredSize;
  }

  /**
   * @return The size to render at, or null for the image's own size.
   */
  public Dimension getPreferredSize() {
    return preferredSize;
  }
}
