package ro.dalvetec.ecss.extensions.s1000d.image;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Store data relative to size.
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public class ElementSizeInfo {

  /**
   * The first entry of SIZE_UNITS and the initial combo selection.
   */
  public static final String DEFAULT_SIZE_UNIT = "[pt]";
  public static final String[] SIZE_UNITS =
      {DEFAULT_SIZE_UNIT, "cm", "mm", "pi", "in"};

  /**
   * Map.of is immutable and rejects duplicate keys, so SIZE_UNITS entries must stay distinct.
   */
  public static final Map<String, String> UNITS_DESCRIPTION = Map.of(
      SIZE_UNITS[0], "Default (points)",
      SIZE_UNITS[1], "centimeters",
      SIZE_UNITS[2], "millimeters",
      SIZE_UNITS[3], "picas",
      SIZE_UNITS[4], "inches");

  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";

  /**
   * Insertion order is kept so width comes before height in toString and getProperties.
   */
  protected final Map<String, String> properties = new LinkedHashMap<>();

  /**
   * Constructs the size info with the given values | property name for the value and value name.
   *
   * @param key The property name. Valid values: width, height.
   * @param value The value which should be displayed conjointly with the property name.
   */
  public ElementSizeInfo(String key, String value) {
    properties.put(key, value);
  }

  /**
   * Constructs the size info with the given values | property name for the value and value name.
   *
   * @param width The width of the image.
   * @param widthUnit The unit measure for the width.
   * @param height The height of the image.
   * @param heightUnit The unit measure for the height.
   */
  public ElementSizeInfo(String width, String widthUnit, String height, String heightUnit) {
    addPropertyIfNotEmpty(WIDTH, width, widthUnit);
    addPropertyIfNotEmpty(HEIGHT, height, heightUnit);
  }

  /**
   * A null or empty value adds nothing. A null unit adds the bare number, for example "12" with
   * unit "cm" gives "12cm".
   */
  private void addPropertyIfNotEmpty(String key, String value, String unit) {
    if (value != null && !value.isEmpty()) {
      String unitValue = unit == null ? "" : unit;
      properties.put(key, value + unitValue);
    }
  }

  public String getValue(String key) {
    return properties.get(key);
  }

  public Map<String, String> getProperties() {
    return Collections.unmodifiableMap(properties);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    final Set<String> keySet = properties.keySet();
    for (String key : keySet) {
      // Entries are appended with no separator between them.
      sb.append(key).append(": ").append(properties.get(key));
    }
    return sb.toString();
  }

}
