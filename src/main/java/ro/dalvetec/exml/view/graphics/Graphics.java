package ro.dalvetec.exml.view.graphics;

/**
 * The drawing surface the diagram views paint on (AWT or SWT underneath).
 */
public interface Graphics {

  void setDrawColor(Color color);

  void fillRect(int x, int y, int width, int height);

  void drawRect(int x, int y, int width, int height);

  void drawString(String text, int x, int y);
}
