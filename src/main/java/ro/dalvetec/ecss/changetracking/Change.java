package ro.dalvetec.ecss.changetracking;

import java.util.LinkedHashMap;

import javax.swing.text.Position;

/** A tracked change (insert or delete); its change type ("split", "surround", ...) comes from its "type" property. */
public class Change extends ChangeHighlight {
  public Change(Position start, Position end, PersistentHighlightType type, LinkedHashMap<String, String> properties) {
    super(start, end, type, properties);
  }

  /**
   * Null when the change has no "type" property; the highlight type does not supply it.
   */
  public String getChangeType() {
    return getProperty("type");
  }
}
