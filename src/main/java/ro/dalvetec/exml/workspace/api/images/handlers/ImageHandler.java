package ro.dalvetec.exml.workspace.api.images.handlers;

import java.awt.Image;
import java.io.IOException;

import ro.dalvetec.exml.workspace.api.images.handlers.providers.ImageContentProvider;

/**
 * Renders an image format that the JDK cannot read.
 */
public interface ImageHandler {
  /**
   * @param contentProvider Where the image comes from.
   * @param context         How to render it.
   * @return The rendered image.
   * @throws IOException if the content cannot be read or rendered.
   */
  Image getImage(ImageContentProvider contentProvider, ImageRenderingContext context) throws IOException;
}
