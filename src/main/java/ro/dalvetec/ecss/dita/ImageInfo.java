package ro.dalvetec.ecss.dita;

import ro.dalvetec.ecss.extensions.s1000d.image.ElementSizeInfo;

/**
 * What an insert-image dialog collects: the image location, the figure title, the width and height
 * with their units and the reproduction scale, as the ordered property map of
 * {@link ElementSizeInfo} ("width", "height", "title", "scale", "url").
 */
public class ImageInfo extends ElementSizeInfo {

  /**
   * @param url         The image location.
   * @param alt         Alternate text (not collected by the S1000D dialogs).
   * @param title       The figure title.
   * @param keyref      Key reference (not collected by the S1000D dialogs).
   * @param placement   Placement (not collected by the S1000D dialogs).
   * @param align       Alignment (not collected by the S1000D dialogs).
   * @param width       The width number, empty for none.
   * @param widthUnit   The width unit.
   * @param height      The height number, empty for none.
   * @param heightUnit  The height unit.
   * @param scale       The reproduction scale, empty for none.
   */
  public ImageInfo(String url, String alt, String title, String keyref, String placement, String align,
      String width, String widthUnit, String height, String heightUnit, String scale) {
    // Width and height go in first, through the superclass.
    super(width, widthUnit, height, heightUnit);
    // Null or empty values are skipped, so their key is absent instead of holding an empty string.
    putIfNotEmpty("url", url);
    // The S1000D dialogs do not collect alt, keyref, placement or align, so these are normally
    // absent.
    putIfNotEmpty("alt", alt);
    putIfNotEmpty("title", title);
    putIfNotEmpty("keyref", keyref);
    putIfNotEmpty("placement", placement);
    putIfNotEmpty("align", align);
    putIfNotEmpty("scale", scale);
  }

  /**
   * A key that is already present is replaced.
   */
  private void putIfNotEmpty(String key, String value) {
    if (value != null && !value.isEmpty()) {
      properties.put(key, value);
    }
  }
}
