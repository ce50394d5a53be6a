package ro.dalvetec.servlet;

import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.util.Locale;
import java.util.Map;

/**
 * The image types the application serves, by file extension.
 */
public class ImageTypeDetector {

  /**
   * Keys are lower case and carry no leading dot, so ".png" finds nothing while "PNG" matches
   * after lookup lower-cases it.
   */
  private static final Map<String, MediaType> IMAGE_TYPES = ImmutableMap.<String, MediaType>builder()
      .put("png", MediaType.PNG)
      .put("gif", MediaType.GIF)
      .put("jpg", MediaType.JPEG)
      .put("jpeg", MediaType.JPEG)
      .put("svg", MediaType.SVG_UTF_8)
      .put("bmp", MediaType.BMP)
      .put("ico", MediaType.ICO)
      .put("webp", MediaType.WEBP)
      .put("tif", MediaType.TIFF)
      .put("tiff", MediaType.TIFF)
      .build();

  private ImageTypeDetector() {
  }

  /**
   * @param extension A file extension.
   * @return <code>true</code> if it is the extension of an image.
   */
  public static boolean isImageExtension(String extension) {
    return getImageMediaType(extension) != null;
  }

  /**
   * @param extension A file extension.
   * @return The image media type, or <code>null</code> if it is not an image extension.
   */
  public static MediaType getImageMediaType(String extension) {
    // A null extension answers null instead of throwing. Locale.ROOT keeps lower-casing
    // independent of the server's default locale, so "TIF" still matches under a Turkish locale.
    return extension == null ? null : IMAGE_TYPES.get(extension.toLowerCase(Locale.ROOT));
  }
}
