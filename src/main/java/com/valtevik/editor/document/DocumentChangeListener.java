package com.valtevik.editor.document;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * A document listener told only after each change.
 */
public abstract class DocumentChangeListener implements IDocumentListener {

  /**
   * Left empty so subclasses implement only onDocumentChanged.
   */
  @Override
  public void documentAboutToBeChanged(DocumentEvent event) {
    // Only the change itself is of interest.
  }

  @Override
  public void documentChanged(DocumentEvent event) {
    onDocumentChanged(event);
  }

  /**
   * @param event The change made.
   */
  public abstract void onDocumentChanged(DocumentEvent event);
}
