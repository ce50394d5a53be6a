package ro.dalvetec.ui.theme;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * The colours of the current look and feel theme.
 */
public class ThemeManager {

  private static final ThemeManager INSTANCE = new ThemeManager();

  public static ThemeManager getInstance() {
    return INSTANCE;
  }

  /**
   * @return The background of text components.
   */
  public Color getTextBackgroundColor() {
    Color c = UIManager.getColor("TextField.background");
    // new Color(int) gives an opaque plain copy: alpha is dropped and it is no longer a
    // UIResource.
    return c != null ? new Color(c.getRGB()) : Color.WHITE;
  }

  /**
   * @return The foreground of text components.
   */
  public Color getTextForegroundColor() {
    Color c = UIManager.getColor("TextField.foreground");
    return c != null ? new Color(c.getRGB()) : Color.BLACK;
  }

  /**
   * @return <code>true</code> when the desktop asks for high contrast.
   */
  public boolean isHighContrastTheme() {
    // No desktop is queried when headless. Off Windows the property is absent, and null gives
    // false.
    Object hc = java.awt.GraphicsEnvironment.isHeadless() ? null
        : Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on");
    return Boolean.TRUE.equals(hc);
  }
}
