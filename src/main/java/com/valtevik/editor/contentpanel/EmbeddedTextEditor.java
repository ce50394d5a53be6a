package com.valtevik.editor.contentpanel;

import com.valtevik.editor.SwtColorFactory;
import com.valtevik.editor.document.DocumentChangeListener;
import com.valtevik.editor.editors.contentassist.CompletionListener;
import com.valtevik.editor.editors.contentassist.ExtendedContentAssistant;
import com.valtevik.editor.editors.xsd.graphics.SwtGraphics;
import com.valtevik.editor.swtutil.FontProvider;
import com.valtevik.editor.swtutil.UiThreadUtil;
import com.valtevik.editor.viewer.InPlaceSourceViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.CompletionProposal;
import ro.dalvetec.exml.UiInvoker;
import ro.dalvetec.exml.schemadiagram.DiagramColors;
import ro.dalvetec.exml.schemadiagram.abstracts.InPlaceEditor;
import ro.dalvetec.exml.schemadiagram.abstracts.InPlaceEditorListener;
import ro.dalvetec.exml.view.graphics.ColorUtil;
import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.xsd.editing.completion.ValueCompletionProcessor;
import ro.dalvetec.xsd.editing.model.ValueItem;
import ro.dalvetec.xsd.editing.model.ValueModel;
import ro.dalvetec.xsd.editing.model.ValueModelProvider;

/**
 * In place, embedded, text editor.
 */
public class EmbeddedTextEditor implements InPlaceEditor, CompletionListener {

  /**
   * The SWT text editor delegate.
   */
  private InPlaceSourceViewer editor = null;

  /**
   * Logger for logging.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(EmbeddedTextEditor.class.getName());

  /**
   * Listeners interested in editing events.
   */
  private List<InPlaceEditorListener> listeners = new ArrayList<InPlaceEditorListener>();

  /**
   * The model of the edited value.
   */
  private ValueModel valueModel;

  /**
   * A flag which indicates whether the editor is suspended.
   */
  private boolean suspended = false;

  /**
   * The parent SWT component.
   */
  private final Composite parent;

  /**
   * True if the editor must be hidden when resumed.
   */
  private boolean refreshOnFocus;

  /**
   * The derived font.
   */
  private Font font;

  /**
   * Default background color.
   */
  private Color defaultBackground = SwtColorFactory.create(ThemeManager.getInstance().getTextBackgroundColor());

  /**
   * Default foreground color.
   */
  private Color defaultForeground = SwtColorFactory.create(ThemeManager.getInstance().getTextForegroundColor());

  /**
   * The current edited content.
   */
  private String currentText = null;

  /**
   * COnstructor.
   * 
   * @param c SWT container.
   */
  public EmbeddedTextEditor(final Composite c) {
    // The three SWT resources are owned by this editor and are released only when the parent
    // composite is disposed, not when the inline editor is hidden.
    this.parent = c;
    this.parent.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        if (font != null) {
          font.dispose();
        }
        if (defaultBackground != null) {
          defaultBackground.dispose();
        }
        if (defaultForeground != null) {
          defaultForeground.dispose();
        }
      }
    });
  }

  /**
   * Create the the SWT editor delegate.
   */
  private void createEditor() {
    // Create the source editor delegate.
    editor = new InPlaceSourceViewer(
        parent, // composite
        true,
        new ValueCompletionProcessor(new ValueModelProvider() {
          @Override
          public ValueModel getValueModel() {
            return valueModel;
          }
        }),
        this);

    // Every modification is mirrored into currentText, so getText() still answers after the text
    // widget has been disposed.
    editor.getTextWidget().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e) {
        currentText = editor.getDocument().get();
      }
    });

    // Adauga un listener pe tastatura.
    editor.getTextWidget().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent event) {
        // Only a plain Ctrl+Space opens proposals; any other modifier combined with Ctrl does not
        // match this exact stateMask test.
        if (event.keyCode == ' ' && event.stateMask == SWT.CTRL) {
          // The model is dereferenced here before the null check below, so a null model fails at
          // this line.
          Collection namespaces = valueModel.getNamespaces();
          // Show the proposals if completion is available or there are namespaces.
          if ((valueModel != null && ValueCompletionProcessor.isCompletionAvailable(valueModel))
              || (namespaces != null && !namespaces.isEmpty())) {
            editor.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
          }
        }
      }
    });
    editor.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
      @Override
      public void verifyKey(final VerifyEvent event) {
        // While suspended, Enter and Escape are swallowed so a popup or dialog can be used without
        // closing the editor.
        switch (event.keyCode) {
          case '\r':
          case '\n':
          case SWT.KEYPAD_CR:
            if (suspended) {
              event.doit = false;
            } else {
              // Ctrl+Enter is left to the widget; plain Enter closes the editor through
              // hideEditor(true), which notifies listeners with a commit request.
              if ((event.stateMask & SWT.CTRL) == 0) {
                event.doit = false;

                hideEditor(true);
              }
            }
            break;
          case SWT.ESC:
            if (suspended) {
              event.doit = false;
            } else {
              // Escape always closes the editor without a commit request and is consumed so the
              // key does not reach the parent.
              event.doit = false;
              hideEditor(false);
            }
            break;
          case ' ':
            // Ctrl+Space is consumed here so no space is typed; the proposals are opened in
            // keyReleased instead.
            event.doit = (event.stateMask & SWT.CTRL) == 0;
            break;
        }
      }
    });
    FocusAdapter focusListener = new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        // The editor field is cleared on dismissal, so a late focus event after disposal is
        // ignored.
        if (!suspended && editor != null) {
          boolean hasFocus = false;
          ContentAssistant contentAss = editor.getAssistSupport().getContentAssistant();
          if (contentAss != null) {
            // Moving focus into the proposal popup also fires focusLost; the editor stays open
            // while the popup holds focus.
            if (contentAss instanceof ExtendedContentAssistant) {
              hasFocus = ((ExtendedContentAssistant) contentAss).hasPopupFocus();
            } else {
              hasFocus = contentAss.hasProposalPopupFocus();
            }
          }
          if (!hasFocus) {
            // A focus loss dismisses without a commit request and with fromFocus set, so listeners
            // can tell it apart from Enter or Escape.
            dismissEditor(
                false, // doCommit,
                true // fromFocus
            );
          }
        }
      }

      @Override
      public void focusGained(final FocusEvent e) {
        // The caret is placed at the end with a negative length, so all text is selected from the
        // end back to the start; for 5 characters this gives offset 5 and length -5.
        final int length = editor.getDocument().getLength();
        Collection namespaces = valueModel.getNamespaces();
        if (length >= 0) {
          // An empty document gives offset 0 and length 0, leaving just a caret.
          editor.setSelectedRange(length, -length);

          // If the value model is not null and it has namespaces.
          if (valueModel != null && namespaces != null && !namespaces.isEmpty()) {
            // Perform a content assist.
            editor.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
          }
        }
      }
    };
    editor.getTextWidget().addFocusListener(focusListener);
    // The parent font is copied into an owned font so that zoom changes can replace it
    // independently.
    this.applyFont(this.parent.getFont().getFontData()[0]);

    // Set the editor background to the appearence text color.
    ro.dalvetec.exml.view.graphics.Color appearance = DiagramColors.getEditorBackground(false);
    editor.getTextWidget().setBackground(SwtGraphics.toSwtColor(appearance));

    // Add a listener to the editor so the text color will change depending on the validation
    // result.
    editor.getDocument().addDocumentListener(new DocumentChangeListener() {
      @Override
      public void onDocumentChanged(final DocumentEvent event) {
        StyledText textComponent = editor.getTextWidget();
        // Add validation.
        if (valueModel != null) {
          // Validation uses trimmed text, so surrounding whitespace never turns the text red.
          boolean valid = valueModel.isValid(textComponent.getText().trim());
          if (valid) {
            // Make sure it's of the normal default color.
            textComponent.setForeground(defaultForeground);
          } else {
            // Mark the text as red.
            textComponent.setForeground(textComponent.getDisplay().getSystemColor(SWT.COLOR_RED));
          }
        } else {
          textComponent.setForeground(defaultForeground);
        }
      }
    });
  }

  /**
   * Dismiss the editor.
   * 
   * @param doCommit If <code>true</code> commit the value.
   * @param fromFocus <code>true</code> if the focus was lost.
   */
  private void dismissEditor(final boolean doCommit, boolean fromFocus) {
    // The viewer is captured before the UI-thread call so that only this instance is disposed,
    // even if a new editor was created meanwhile.
    final InPlaceSourceViewer current = editor;
    // Dispose the editor on the UI thread.
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        disposeEditor(current);
      }
    });
    // Listeners are notified after disposal has completed, because syncExec blocks until the
    // runnable finishes.
    notifyListeners(doCommit, fromFocus);
  }

  @Override
  public void hideEditor(boolean doCommit) {
    dismissEditor(doCommit,
        false // fromFocus
    );
  }

  /**
   * Dispose the editor.
   * 
   * @param toDispose Editor to dispose.
   */
  private void disposeEditor(InPlaceSourceViewer toDispose) {
    if (toDispose != null && toDispose.getTextWidget() != null) {
      toDispose.getTextWidget().dispose();
    }
    // The field is cleared only if it still refers to the disposed viewer, so a newer editor is
    // kept.
    if (toDispose == editor) {
      editor = null;
    }
  }

  /**
   * Notify listeners of the edit event (commit and/or cancel).
   * 
   * @param doCommit True to commit event.
   * @param fromFocus <code>true</code> if the focus was lost.
   */
  private void notifyListeners(boolean doCommit, boolean fromFocus) {
    for (InPlaceEditorListener l : listeners) {
      l.editingStopped(doCommit, fromFocus);
    }
  }

  @Override
  public void addListener(InPlaceEditorListener listener) {
    listeners.add(listener);
  }

  @Override
  public Object showEditor(ValueModel valueModel, boolean refreshOnFocus, boolean selected,
      boolean hasFocus) {
    // Each call builds a new viewer; the previous one must already have been dismissed, since its
    // reference is overwritten.
    this.valueModel = valueModel;
    this.refreshOnFocus = refreshOnFocus;
    // Create a new editor.
    createEditor();

    StyledText textWidget = editor.getTextWidget();
    Color color = null;
    // In high contrast, an unselected editor on a background equal to the editor background is
    // blended so it stays distinguishable.
    if (ThemeManager.getInstance().isHighContrastTheme()) {
      color = SwtGraphics
          .toSwtColor(DiagramColors.getForeground(false));
      ro.dalvetec.exml.view.graphics.Color newColor = null;
      if (selected) {
        newColor = DiagramColors.getForeground(false);
      } else {
        if (DiagramColors.getDiagramBackground()
            .equals(DiagramColors.getEditorBackground(false))) {
          if (hasFocus) {
            newColor = ColorUtil.blend(DiagramColors.getDiagramBackground(),
                DiagramColors.getEditorBackground(false));
          } else {
            newColor = ColorUtil.blend(DiagramColors.getDiagramBackground(),
                DiagramColors.getInactiveColor());
          }
        }
      }
      if (newColor != null) {
        color = SwtGraphics
            .toSwtColor(newColor);
      }
    } else if (selected) {
      // These colors are recreated only if missing, because the parent's dispose listener may have
      // released them.
      if (this.defaultBackground == null) {
        this.defaultBackground = SwtColorFactory.create(ThemeManager.getInstance().getTextBackgroundColor());
      }
      color = this.defaultBackground;
    } else {
      if (this.defaultForeground == null) {
        this.defaultForeground = SwtColorFactory.create(ThemeManager.getInstance().getTextForegroundColor());
      }
      color = this.defaultForeground;
    }
    textWidget.setForeground(color);

    ValueItem value = null;
    if (valueModel.hasCurrentValue()) {
      value = valueModel.getCurrentValue();
    } else {
      value = valueModel.getDefaultValue();
    }
    currentText = "";
    if (value != null) {
      currentText = valueModel.toText(value, false);
    }

    ro.dalvetec.exml.view.graphics.Color appearance = DiagramColors.getEditorBackground(false);
    if (!selected && !hasFocus) {
      appearance = DiagramColors.getNodeBackground(false, false);
    }
    textWidget.setBackground(SwtGraphics.toSwtColor(appearance));
    if (selected) {
      textWidget.setSelectionBackground(SwtGraphics
          .toSwtColor(DiagramColors.getSelectedTextBackground(false)));
    } else {
      textWidget.setSelectionBackground(SwtGraphics
          .toSwtColor(DiagramColors.getTextSelectionBackground(false)));
    }
    // This foreground replaces the one chosen above, so the earlier choice does not last.
    color = SwtGraphics.toSwtColor(DiagramColors
        .getForeground(false));
    textWidget.setSelectionForeground(color);
    textWidget.setForeground(color);

    // The text is set only after styling, then the undo history is reset so the initial value
    // cannot be undone.
    editor.getDocument().set(currentText);
    // Reset edit stack.
    editor.getUndoManager().reset();

    return textWidget;
  }

  /**
   * Cut or copy text.
   * 
   * @param doCut If <code>true</code> cut text.
   */
  public void cutOrCopy(boolean doCut) {
    if (editor != null) {
      StyledText textWidget = editor.getTextWidget();
      // The viewer can outlive its widget when it is disposed outside dismissEditor.
      if (!textWidget.isDisposed()) {
        if (doCut) {
          textWidget.cut();
        } else {
          textWidget.copy();
        }
      }
    }
  }

  /**
   * Paste text into editor.
   */
  public void paste() {
    if (editor != null) {
      StyledText textWidget = editor.getTextWidget();
      if (!textWidget.isDisposed()) {
        textWidget.paste();
      }
    }
  }

  @Override
  public Object getText() {
    Object value = currentText;

    // A value converted by the model takes precedence; when the conversion returns null, the raw
    // text is returned.
    final Object customValue = valueModel.convertValue(currentText);
    if (customValue != null) {
      value = customValue;
    }

    return value;
  }

  /**
   * Set the font of the edited control.
   * 
   * @param font The font.
   */
  public void setFont(Font font) {
    this.applyFont(font.getFontData()[0]);
  }

  /**
   * Apply a font data to edited control.
   * 
   * @param fd Font data.
   */
  private void applyFont(final FontData fd) {
    if (this.font != null) {
      this.font.dispose();
    }
    // The old font is disposed before its replacement is created, so only one derived font is held
    // at a time.
    this.font = new Font(Display.getDefault(), fd);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Set font " + fd.getName());
      LOGGER.debug("Derive Font " + this.font);
    }
    if (this.editor != null) {
      this.editor.getTextWidget().setFont(this.font);
    }
  }

  @Override
  public void onZoomChanged(double newZoomFactor) {
    this.applyFont(FontProvider.getInstance().getFontData());
  }

  @Override
  public void onEdit(CompletionProposal edit, int x, int y) {
    // do nothing.
  }

  @Override
  public void onEditRequested(CompletionProposal request) {
    // For a single value without further completion, choosing a proposal ends editing with the
    // proposal text; otherwise the document text is kept and the editor stays open.
    boolean doRecalculate = valueModel.allowsMultipleValues()
        || ValueCompletionProcessor.isCompletionAvailable(valueModel);
    if (!doRecalculate) {
      currentText = request.getInsertText();
      // Close the editor on the UI thread.
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          hideEditor(
              false // doCommit
          );
        }
      });
    } else {
      currentText = editor.getDocument().get();
    }
  }

  @Override
  public void suspend() {
    this.suspended = true;
  }

  @Override
  public void resume() {
    this.suspended = false;
    // When refreshOnFocus is set, resuming closes the editor later instead of returning to edit
    // mode.
    if (refreshOnFocus) {
      UiInvoker.getInstance().invokeLater(new Runnable() {

        @Override
        public void run() {
          // Hide editor.
          hideEditor(false);
        }
      });
    }
  }
}
