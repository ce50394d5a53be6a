package ro.dalvetec.exml.workspace.api.images;

import ro.dalvetec.exml.workspace.api.images.handlers.ImageHandler;

/**
 * The host's image services.
 */
public interface ImageUtilities {
  /**
   * @param extension A file extension without the dot, such as "cgm".
   * @return The host's renderer for that image format, or null if the host has none.
   */
  ImageHandler getImageHandlerFor(String extension);
}
