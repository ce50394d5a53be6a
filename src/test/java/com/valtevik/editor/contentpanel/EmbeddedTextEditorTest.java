/*
 * Drives the in-place editor inside a throwaway shell with a whole-number value model whose
 * current value is 7. Each stop the editor reports is recorded as its commit flag, focus flag and
 * final text. Keys are delivered by firing KeyDown events straight at the text widget. Colours are
 * compared against the theme foreground and the system red.
 */
package com.valtevik.editor.contentpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.xsd.editing.model.ValueItem;
import ro.dalvetec.xsd.editing.model.ValueModel;

/**
 * The in-place value editor: Enter commits, Escape cancels, the text is coloured by validity.
 */
public class EmbeddedTextEditorTest {

  private Shell shell;
  private EmbeddedTextEditor editor;
  /**
   * Each entry is "doCommit/fromFocus/text", as built by the listener in setUp.
   */
  private final List<String> stops = new ArrayList<>();

  /** A whole number value, 7 at first. */
  private static final ValueModel NUMBER = new ValueModel() {
    @Override
    public Collection getNamespaces() {
      return null;
    }

    @Override
    public boolean isValid(String text) {
      // Only one or more ASCII digits count as valid, so an empty text is invalid.
      return text.matches("\\d+");
    }

    @Override
    public boolean hasCurrentValue() {
      return true;
    }

    @Override
    public ValueItem getCurrentValue() {
      return new ValueItem("7");
    }

    @Override
    public ValueItem getDefaultValue() {
      return null;
    }

    @Override
    public String toText(ValueItem item, boolean qualified) {
      return String.valueOf(item.getValue());
    }

    @Override
    public Object convertValue(String text) {
      return text.matches("\\d+") ? Integer.valueOf(text) : null;
    }

    @Override
    public boolean allowsMultipleValues() {
      return false;
    }

    @Override
    public List<ValueItem> getPossibleValues() {
      return Collections.emptyList();
    }
  };

  @Before
  public void setUp() {
    shell = new Shell(Display.getDefault());
    editor = new EmbeddedTextEditor(shell);
    // getText is read when the listener runs, so each entry holds the text at the moment the
    // editor stops.
    editor.addListener((doCommit, fromFocus) -> stops.add(doCommit + "/" + fromFocus + "/" + editor.getText()));
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  private static void press(StyledText text, int keyCode, char c) {
    Event e = new Event();
    e.keyCode = keyCode;
    e.character = c;
    // No real key press happens; only listeners registered for KeyDown on this widget see the
    // event.
    text.notifyListeners(SWT.KeyDown, e);
  }

  @Test
  public void enterCommitsAndEscapeCancels() {
    StyledText text = (StyledText) editor.showEditor(NUMBER, false, true, true);
    assertEquals("7", text.getText());
    text.setText("42");
    press(text, SWT.CR, '\r');
    // Enter commits and disposes the widget, so the Escape case needs a second showEditor call.
    assertTrue(text.isDisposed());

    text = (StyledText) editor.showEditor(NUMBER, false, true, true);
    text.setText("abc");
    press(text, SWT.ESC, (char) 27);

    // Escape reports doCommit false while the typed text can still be read, and neither stop comes
    // from a focus change.
    assertEquals("[true/false/42, false/false/abc]", stops.toString());
  }

  @Test
  public void validTextInForegroundInvalidInRed() {
    StyledText text = (StyledText) editor.showEditor(NUMBER, false, true, true);
    text.setText("12");
    java.awt.Color fg = ThemeManager.getInstance().getTextForegroundColor();
    // The theme gives an AWT colour and the widget an SWT colour, so they are compared channel by
    // channel.
    assertEquals(fg.getRed(), text.getForeground().getRed());
    assertEquals(fg.getGreen(), text.getForeground().getGreen());
    text.setText("x12");
    assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_RED).getRGB(), text.getForeground().getRGB());
  }
}
