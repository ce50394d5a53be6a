/*
 * Produces sample text for a simple type. It tries an enumerated value first, then the item type
 * of a list or the first member of a union, then a value chosen by built-in kind, with numbers
 * clamped to the bound facets and other text padded or cut to the length facets. The static
 * counter and the ID set of InstanceGeneratorSchemaManager together keep ID values unique, so
 * initialize and that set's reset are both needed before each new document.
 */
package ro.dalvetec.xml.generator;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

import ro.dalvetec.xml.generator.schema.InstanceGeneratorSchemaManager;

/**
 * Makes sample values for simple types: an enumerated value, else a value of the built-in type
 * kept within the type's bounds and length facets. Patterns are not followed.
 */
public class ValueGenerator {

  /**
   * This counter is shared by every call, so ID suffixes keep rising until initialize sets it back
   * to 0.
   */
  private static int counter;

  /** Starts the numbering of generated names again. */
  public static void initialize() {
    counter = 0;
  }

  public static String generateValue(XSSimpleTypeDefinition type, Settings settings, String ns,
      String name, GeneratorOptions options) {
    // Only generateContent 2 means random. Null settings or any other value give the first
    // enumeration item and a number of 0 or the nearest bound.
    boolean random = settings != null && settings.getGenerateContent() == 2;
    StringList enumeration = type.getLexicalEnumeration();
    if (enumeration != null && enumeration.getLength() > 0) {
      int i = random ? RandomPicker.pick(0, enumeration.getLength() - 1, -1) : 0;
      return enumeration.item(i);
    }
    if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST) {
      // One generated item is a list of length one.
      return generateValue(type.getItemType(), settings, ns, name, options);
    }
    if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_UNION) {
      XSObjectList members = type.getMemberTypes();
      // Only the first member type is used, even when random values are asked for.
      return generateValue((XSSimpleTypeDefinition) members.item(0), settings, ns, name, options);
    }
    String base = name == null ? "value" : name;
    switch (type.getBuiltInKind()) {
      case XSConstants.BOOLEAN_DT: return "true";
      case XSConstants.FLOAT_DT:
      case XSConstants.DOUBLE_DT:
      case XSConstants.DECIMAL_DT:
      case XSConstants.INTEGER_DT:
      case XSConstants.NONPOSITIVEINTEGER_DT:
      case XSConstants.NEGATIVEINTEGER_DT:
      case XSConstants.LONG_DT:
      case XSConstants.INT_DT:
      case XSConstants.SHORT_DT:
      case XSConstants.BYTE_DT:
      case XSConstants.NONNEGATIVEINTEGER_DT:
      case XSConstants.UNSIGNEDLONG_DT:
      case XSConstants.UNSIGNEDINT_DT:
      case XSConstants.UNSIGNEDSHORT_DT:
      case XSConstants.UNSIGNEDBYTE_DT:
      case XSConstants.POSITIVEINTEGER_DT:
        return number(type, random);
      case XSConstants.DATETIME_DT: return "2006-05-04T18:13:51.0";
      case XSConstants.DATE_DT: return "2006-05-04";
      case XSConstants.TIME_DT: return "18:13:51.0";
      case XSConstants.DURATION_DT: return "P1D";
      case XSConstants.GYEARMONTH_DT: return "2006-05";
      case XSConstants.GYEAR_DT: return "2006";
      case XSConstants.GMONTHDAY_DT: return "--05-04";
      case XSConstants.GDAY_DT: return "---04";
      case XSConstants.GMONTH_DT: return "--05";
      case XSConstants.HEXBINARY_DT: return "0FB7";
      case XSConstants.BASE64BINARY_DT: return "ZGVmYXVsdA==";
      case XSConstants.ANYURI_DT: return "http://www.example.com/";
      case XSConstants.LANGUAGE_DT: return "en";
      case XSConstants.ID_DT: {
        Set<String> ids = InstanceGeneratorSchemaManager.getInstance().getIds();
        // The pre-increment makes the first ID base_1, and the loop skips suffixes already taken.
        // For example, with a_1 and a_2 in the set and counter at 0, the result is a_3, which is
        // then added.
        String id = base + "_" + (++counter);
        while (ids.contains(id)) {
          id = base + "_" + (++counter);
        }
        ids.add(id);
        return id;
      }
      case XSConstants.IDREF_DT: {
        Set<String> ids = InstanceGeneratorSchemaManager.getInstance().getIds();
        // The set keeps insertion order, so an IDREF names the first ID handed out, or the bare
        // base name when none has been given yet.
        return ids.isEmpty() ? base : ids.iterator().next();
      }
      default:
        // String and other kinds get the name, or "value" when the name is null, fitted to the
        // length facets.
        return fitLength(type, base);
    }
  }

  /**
   * A number within the type's inclusive and exclusive bounds: 0 when allowed, else the bound
   * nearest to it (random within a short range when asked for).
   */
  private static String number(XSSimpleTypeDefinition type, boolean random) {
    // Float, double and decimal count as integral only when fractionDigits is "0"; every other
    // numeric kind above is integral.
    boolean integral = type.getBuiltInKind() != XSConstants.FLOAT_DT
        && type.getBuiltInKind() != XSConstants.DOUBLE_DT
        && type.getBuiltInKind() != XSConstants.DECIMAL_DT
        || "0".equals(type.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_FRACTIONDIGITS));
    BigDecimal step = BigDecimal.ONE;
    BigDecimal min = facet(type, XSSimpleTypeDefinition.FACET_MININCLUSIVE);
    BigDecimal minEx = facet(type, XSSimpleTypeDefinition.FACET_MINEXCLUSIVE);
    // An exclusive bound is used only when it is at least as tight as the inclusive one, and it is
    // moved one step inside, so minExclusive 5 gives min 6.
    if (minEx != null && (min == null || minEx.compareTo(min) >= 0)) {
      min = minEx.add(step);
    }
    BigDecimal max = facet(type, XSSimpleTypeDefinition.FACET_MAXINCLUSIVE);
    BigDecimal maxEx = facet(type, XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE);
    if (maxEx != null && (max == null || maxEx.compareTo(max) <= 0)) {
      max = maxEx.subtract(step);
    }
    // A random start in 0..100 is clamped afterwards, so 42 with maxInclusive 10 becomes 10.
    BigDecimal value = random ? BigDecimal.valueOf(RandomPicker.pick(0, 100, -1)) : BigDecimal.ZERO;
    if (min != null && value.compareTo(min) < 0) {
      value = min;
    }
    if (max != null && value.compareTo(max) > 0) {
      value = max;
    }
    if (integral) {
      // Rounding up turns a bound such as minInclusive 2.5 into 3.
      value = value.setScale(0, java.math.RoundingMode.CEILING);
    }
    return value.toPlainString();
  }

  private static BigDecimal facet(XSSimpleTypeDefinition type, short kind) {
    String value = type.getLexicalFacetValue(kind);
    // Facet text is trimmed before parsing; text that is not a number makes BigDecimal throw
    // NumberFormatException.
    return value == null ? null : new BigDecimal(value.trim());
  }

  /** Keeps a text within the type's length, minLength and maxLength facets. */
  private static String fitLength(XSSimpleTypeDefinition type, String text) {
    String length = type.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_LENGTH);
    String minLength = type.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_MINLENGTH);
    String maxLength = type.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_MAXLENGTH);
    // A length facet fixes both ends. Otherwise a missing minLength means 0 and a missing
    // maxLength means no limit.
    int min = length != null ? Integer.parseInt(length) : minLength != null ? Integer.parseInt(minLength) : 0;
    int max = length != null ? Integer.parseInt(length) : maxLength != null ? Integer.parseInt(maxLength) : Integer.MAX_VALUE;
    StringBuilder sb = new StringBuilder(text);
    // Padding uses 'x', so "id" with minLength 5 becomes "idxxx"; too long a text is cut, so
    // "value" with maxLength 3 gives "val".
    while (sb.length() < min) {
      sb.append('x');
    }
    if (sb.length() > max) {
      sb.setLength(max);
    }
    return sb.toString();
  }
}
