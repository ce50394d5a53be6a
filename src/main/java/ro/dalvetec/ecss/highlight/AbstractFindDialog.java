package ro.dalvetec.ecss.highlight;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.DialogService;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.EditorEvent;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.editor.EditorManagerListener;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.EditorPageEvent;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorPage;
import ro.dalvetec.ui.UiThreads;
import ro.dalvetec.ui.application.ApplicationDialog;

/**
 * Provides common code for find dialogs (like regex search and full text
 * search).
 */
public abstract class AbstractFindDialog extends ApplicationDialog implements FindDialogCallback {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFindDialog.class.getName());
  
  /**
   * The current find session.
   */
  protected FindSession findSession;
  
  /**
   * If <code>true</code> then the find is pending confirmation.
   */
  private boolean confirmationPending;
  
  /**
   * The editor manager.
   */
  private EditorManager editorManager;
  
  /**
   * The editor listener.
   */
  private EditorManagerListener editorListener = new EditorManagerAdapter() {
    
    @Override
    public void editorSelected(Editor editor) {
      // Any change of selected editor, page or open editors drops the session and builds a new one
      // for the selected editor, without searching.
      refreshFromEditor(false);
    }
    
    @Override
    public void editorOpened(EditorEvent event) {
      refreshFromEditor(false);
    }
    
    @Override
    public void editorPageChanged(EditorPageEvent pageEvent) {
      refreshFromEditor(false);
    }
    
    @Override
    public void editorClosed(EditorEvent event) {
      refreshFromEditor(false);
    }
    
  };
  
  /**
   * <code>true</code> if a reset of the session is pending confirmation
   * on focus event.
   */
  private boolean pendingFromStart = false;

  /**
   * True if should refresh from editor
   */
  private boolean needsRefresh = false;

  /**
   * Constructs the find dialog.
   */
  public AbstractFindDialog() {
    super(false);
    initUi();
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowActivated(WindowEvent e) {
        LOGGER.debug("windowActivated");
        // The confirmation dialog takes focus and returns it on close. While a confirmation is
        // pending, activation must neither reset the session nor move the caret.
        if (!confirmationPending) {
          // If there is no pending confirmation, activate the session. 
          pendingFromStart = true;
          // setEditorManager sets this flag, so the first activation after it builds the session
          // and searches at once.
          if (needsRefresh) {
            refreshFromEditor(true);
            needsRefresh = false;
          } else if (findSession != null) {
            findSession.setActive(true);
            
            // If there is no selection decide if the cursor is somewhere in a match.
            if (!findSession.getViewport().hasSelection()) {
              PersistentHighlightEntry currentEntry = findSession.getCurrentEntry();
              int caretOffset = findSession.getViewport().getCaretOffset();
              if (currentEntry != null
                  && currentEntry.getStartOffset() <= caretOffset 
                  && caretOffset <= currentEntry.getEndOffset()) {
                // Caret is in the match. Just move the caret to current entry. 
                pendingFromStart = false;
                findSession.moveCaretToEntry();
              }
            }
          } else {
            pendingFromStart = false;
          }
        }
      }

      @Override
      public void windowDeactivated(WindowEvent e) {
        // Deactivation caused by the confirmation dialog leaves the session active.
        if (!confirmationPending && findSession != null) {
          findSession.setActive(false);
        }
      }

    });
  }

  /**
   * Initializes the UI of the dialog.
   */
  protected abstract void initUi();
  
  /**
   * Sets the editor manager for the dialog and shows it.
   * 
   * @param em The editor manager to set.
   */
  public final void setEditorManager(EditorManager em) {
    // Removing the listener from the previous manager keeps a single registration. Session
    // creation waits for the next window activation.
    if (editorManager != null) {
      editorManager.removeEditorManagerListener(editorListener);
    }
    editorManager = em;
    if (editorManager != null) {
      editorManager.addEditorManagerListener(editorListener);
    }
    needsRefresh = true;
    setVisible(true);
  }
  
  /**
   * Called when the dialog is shown or hidden.
   */
  @Override
  public final void setVisible(boolean visible) {
    super.setVisible(visible);
    // Hiding detaches the listener and disposes the session. A new setEditorManager call is then
    // needed to search again.
    if (!visible) {
      if (editorManager != null) {
        // Dispose
        editorManager.removeEditorManagerListener(editorListener);
      }
      if (findSession != null) {
        findSession.dispose();
        findSession = null;
      }
      editorManager = null;
    }
  }
  
  /**
   * Updates the user interface when result was found.
   * 
   * @param entry The entry or null that matches.
   */
  protected abstract void updateResult(PersistentHighlightEntry entry);
  
  /**
   * Cancel and close the dialog.
   */
  @Override
  public void doCancel() {
    setVisible(false);
  }

  /**
   * Find next match.
   * 
   * @param fromStart <code>true</code> if start from beginning of the document.
   */
  public final void findNextMatch(boolean fromStart) {
    // pendingFromStart is honoured only by the first search after an activation.
    updateResult(findSession != null ? findSession.findFrom(fromStart, pendingFromStart): null);
    pendingFromStart = false;
  }
  
  /**
   * @see FindDialogCallback#confirmWrapToEnd()
   */
  @Override
  public boolean confirmWrapToEnd() {
    try {
      confirmationPending = true;
      if (DialogService.getInstance().showConfirmDialog(
          messages.getString("Continue_from_end_question")) != JOptionPane.YES_OPTION) {
        return false;
      }
    } finally {
      // The flag is cleared later on the UI thread, so window events already queued by closing the
      // confirmation still see it set. The same applies to the other wrap confirmation.
      UiThreads.invokeLater(new Runnable() {

        @Override
        public void run() {
          confirmationPending = false;
        }
      });
    }
    return true;
  }

  /**
   * @see FindDialogCallback#confirmWrapToBeginning()
   */
  @Override
  public boolean confirmWrapToBeginning() {
    try {
      confirmationPending = true;
      if (DialogService.getInstance().showConfirmDialog(
          messages.getString("Continue_from_beginning_question")) != JOptionPane.YES_OPTION) {
        return false;
      }
    } finally {
      UiThreads.invokeLater(new Runnable() {

        @Override
        public void run() {
          confirmationPending = false;
        }
      });
    }
    return true;
  }

  /**
   * Refresh the session with the current editor. Optionally select the next match when update.
   * 
   * @param startIfMatch <code>true</code> to search for the next match after the session is created.
   */
  private void refreshFromEditor(boolean startIfMatch) {
    // Destroy the old session if exists.
    if (findSession != null) {
      findSession.dispose();
    }
    findSession = null;
    // Create a new session
    
    if (editorManager != null) {
      // Use the current active editor.
      Editor selectedEditor = editorManager.getSelectedEditor();
      if (selectedEditor != null) {
        EditorPage currentPage = selectedEditor.getCurrentPage();
        // Sessions exist only for Author pages. Any other page leaves no session and clears the
        // shown result.
        if (currentPage instanceof AuthorPage) {
          findSession = createFindSession((AuthorPage) currentPage);
          // A new session starts active only if this window currently has focus.
          findSession.setActive(isActive());
        }
      }
    }
    if (findSession != null) {
      if (startIfMatch) {
        findNextMatch(false);
      } else {
        // Update UI from findSession.
        updateResult(findSession.getCurrentEntry());
      }
    } else {
      // There is no session.
      updateResult(null);
    }
  }

  /**
   * Creates new find session.
   * 
   * @param pg The author page.
   * 
   * @return The new created session.
   */
  protected abstract FindSession createFindSession(AuthorPage pg);

  /**
   * Refresh the result from find session.
   */
  @Override
  public final void refreshResult() {
    if (findSession != null) {
      updateResult(findSession.getCurrentEntry());
    } else {
      updateResult(null);
    }
  }

  /**
   * Find previous match.
   */
  public final void findPrevious() {
    // Requires a current session, as do findWithDirection and clearFindState.
    updateResult(findSession.findPrevious(pendingFromStart));
    pendingFromStart = false;
  }
  
  /**
   * Find in some directions.
   * 
   * @param forward <code>true</code> if should find next. <code>false</code> if should find previous.
   */
  public final void findWithDirection(boolean forward) {
    updateResult(findSession.findInDirection(forward));
  }
  
  /**
   * Clear find state.
   * 
   * @param clearSelection <code>true</code> if should clear selection.
   */
  protected final void clearFindState(boolean clearSelection) {
    findSession.reset(clearSelection);
    updateResult(null);
  }

}
