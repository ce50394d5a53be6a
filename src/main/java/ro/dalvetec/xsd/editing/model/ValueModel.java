package ro.dalvetec.xsd.editing.model;

import java.util.Collection;
import java.util.List;

/**
 * The model of a value edited in place: its current and default value, the values it may take and
 * how text converts to a value.
 */
public interface ValueModel {

  /**
   * @return The namespaces whose prefixes the value may use, or <code>null</code>.
   */
  Collection getNamespaces();

  /**
   * @return <code>true</code> if the text is a valid value.
   */
  boolean isValid(String text);

  boolean hasCurrentValue();

  ValueItem getCurrentValue();

  ValueItem getDefaultValue();

  /**
   * @param item The value.
   * @param qualified <code>true</code> for the qualified form.
   * @return The text of the value.
   */
  String toText(ValueItem item, boolean qualified);

  /**
   * @return The value for the text, or <code>null</code> to keep the text itself.
   */
  Object convertValue(String text);

  /**
   * @return <code>true</code> if the value is a list of values.
   */
  boolean allowsMultipleValues();

  /**
   * @return The values that can be proposed; empty if none.
   */
  List<ValueItem> getPossibleValues();
}
