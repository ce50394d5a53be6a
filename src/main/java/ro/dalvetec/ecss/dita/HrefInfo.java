package ro.dalvetec.ecss.dita;

import java.net.URL;

/**
 * Where a DITA reference points.
 */
public class HrefInfo {

  private final URL referenceURL;
  private final String href;
  private final boolean resolved;
  private final boolean ditaResource;

  /**
   * @param referenceURL The absolute URL of the target, or <code>null</code>.
   * @param href The reference as written (or the key).
   * @param resolved <code>true</code> if the target was found.
   * @param ditaResource <code>true</code> if the target is a DITA topic or map.
   */
  public HrefInfo(URL referenceURL, String href, boolean resolved, boolean ditaResource) {
    // When resolved is false the URL is null. For a keyref, href holds the key name. ditaResource
    // reflects only the format attribute, whether resolved or not.
    this.referenceURL = referenceURL;
    this.href = href;
    this.resolved = resolved;
    this.ditaResource = ditaResource;
  }

  public URL getReferenceURL() {
    return referenceURL;
  }

  public String getHref() {
    return href;
  }

  public boolean isResolved() {
    return resolved;
  }

  public boolean isDitaResource() {
    return ditaResource;
  }
}
