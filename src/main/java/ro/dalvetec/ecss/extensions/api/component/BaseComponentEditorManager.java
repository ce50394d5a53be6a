package ro.dalvetec.ecss.extensions.api.component;

import java.util.ArrayList;
import java.util.List;

/** Keeps the editors open in an embedded Author component. */
public class BaseComponentEditorManager {
  private final List<Object> editors = new ArrayList<>();
  /**
   * Duplicates are allowed; removeEditor drops only the first equal entry.
   */
  public void addEditor(Object editor) { editors.add(editor); }
  public void removeEditor(Object editor) { editors.remove(editor); }
  /**
   * Returns the live list, not a copy, so changes made through it change the manager.
   */
  public List<Object> getEditors() { return editors; }
}
