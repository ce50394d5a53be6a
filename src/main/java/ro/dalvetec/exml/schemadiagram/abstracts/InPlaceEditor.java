package ro.dalvetec.exml.schemadiagram.abstracts;

import ro.dalvetec.xsd.editing.model.ValueModel;

/**
 * An editor shown in place over a diagram node to change one value.
 */
public interface InPlaceEditor {

  /**
   * Shows the editor for the value model; returns the editing component.
   */
  Object showEditor(ValueModel model, boolean refreshOnFocus, boolean selected, boolean hasFocus);

  /**
   * @param doCommit <code>true</code> to commit the edited value.
   */
  void hideEditor(boolean doCommit);

  /**
   * Listeners are told when editing stops and whether to commit.
   */
  void addListener(InPlaceEditorListener listener);

  /**
   * @return The edited value.
   */
  Object getText();

  /**
   * Called with the new zoom factor when the diagram's zoom changes.
   */
  void onZoomChanged(double newZoomFactor);

  void suspend();

  void resume();
}
