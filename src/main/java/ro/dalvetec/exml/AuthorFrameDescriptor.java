package ro.dalvetec.exml;

/** Describes the application that shows the Author frame: its name and whether it is the main installed product. */
public class AuthorFrameDescriptor {
  public String getApplicationName() {
    return "XML Author";
  }

  /**
   * These values are fixed: the name never changes, and this is never the main installed product.
   */
  public boolean isMainInstalledProduct() {
    return false;
  }
}
