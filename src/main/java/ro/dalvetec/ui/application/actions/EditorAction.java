package ro.dalvetec.ui.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import ro.dalvetec.exml.Translator;

/**
 * An editor action, named by a message key (its tag) and filed under a menu category.
 */
public abstract class EditorAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private final String tag;
  private final String category;

  public EditorAction(Translator translator, String key, Icon largeIcon, Icon smallIcon, String category) {
    this(translator, key, largeIcon, smallIcon, category, true);
  }

  /**
   * @param enabled Whether the action starts enabled.
   */
  public EditorAction(Translator translator, String key, Icon largeIcon, Icon smallIcon, String category,
      boolean enabled) {
    // The name is translated once, here. The small icon becomes the action's SMALL_ICON.
    super(translator.getMessage(key), smallIcon);
    putValue(LARGE_ICON_KEY, largeIcon);
    // The tag keeps the untranslated key, so it stays the same in every language.
    this.tag = key;
    this.category = category;
    setEnabled(enabled);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    performAction(e);
  }

  protected abstract void performAction(ActionEvent e);

  public String getCategory() {
    return category;
  }

  public String getTag() {
    return tag;
  }
}
