package ro.dalvetec.ecss.extensions.api;

/** A table column width: a fixed value with its unit and a relative (proportional) value. */
public class WidthRepresentation {
  /** Units of a fixed width. */
  public enum Unit { PIXEL, POINT, PICA, INCH, CENTIMETER, MILLIMETER, EM, EX, PERCENT }
  private final float fixedWidth;
  /**
   * The unit applies only to fixedWidth; relativeWidth has no unit.
   */
  private final Unit fixedWidthUnit;
  private final float relativeWidth;
  private final boolean relativeToParent;
  /**
   * Both the fixed and the relative width are kept. Nothing checks that they agree or are
   * positive.
   */
  public WidthRepresentation(float fixedWidth, Unit fixedWidthUnit, float relativeWidth, boolean relativeToParent) {
    this.fixedWidth = fixedWidth;
    this.fixedWidthUnit = fixedWidthUnit;
    this.relativeWidth = relativeWidth;
    this.relativeToParent = relativeToParent;
  }
  public float getFixedWidth() { return fixedWidth; }
  public Unit getFixedWidthUnit() { return fixedWidthUnit; }
  public float getRelativeWidth() { return relativeWidth; }
  public boolean isRelativeToParent() { return relativeToParent; }
}
