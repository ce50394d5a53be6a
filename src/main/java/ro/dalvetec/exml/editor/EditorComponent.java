package ro.dalvetec.exml.editor;

import java.awt.Component;

/**
 * An editor that can be placed in a window.
 */
public interface EditorComponent {

  /**
   * Returns the Swing component to add to a container; EditorPanel returns itself.
   */
  Component asComponent();
}
