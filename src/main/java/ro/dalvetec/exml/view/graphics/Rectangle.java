/*
 * Mutable rectangle: four public int fields set by the constructor and read or changed directly.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A rectangle in view coordinates.
 */
public class Rectangle {
  public int x;
  public int y;
  public int width;
  public int height;

  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
