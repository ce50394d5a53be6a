/*
 * Holds a loaded map's URL, document and key manager, fixed at construction, and renders the
 * profiling attributes of its elements as a single text.
 */
package ro.dalvetec.exml.workspace.api.editor.page.ditamap.model;

import java.net.URL;

import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * A loaded DITA map: its document, URL and keys.
 */
public class DITAMapModel {

  private final URL url;
  private final AuthorDocument document;
  private final ContextKeyManager keysManager;

  public DITAMapModel(URL url, AuthorDocument document, ContextKeyManager keysManager) {
    this.url = url;
    this.document = document;
    this.keysManager = keysManager;
  }

  public URL getUrl() {
    return url;
  }

  public AuthorDocument getDocument() {
    return document;
  }

  public ContextKeyManager getKeysManager() {
    return keysManager;
  }

  /**
   * @param element A map element.
   * @return Its profiling attributes as <code>name=value</code> pairs separated by "; ", or an
   * empty string.
   */
  public String getProfilingStylesForNode(AuthorElement element) {
    StringBuilder styles = new StringBuilder();
    // Attributes are checked in this fixed order, so the text lists them in it; attributes with no
    // value are skipped.
    for (String name : new String[] {"audience", "platform", "product", "otherprops", "props", "deliveryTarget"}) {
      AttrValue value = element.getAttribute(name);
      if (value != null && value.getValue() != null) {
        // The separator goes only between pairs, so for audience=expert and product=x alone the
        // result is audience=expert; product=x, and an element with none gives an empty string.
        if (styles.length() > 0) {
          styles.append("; ");
        }
        styles.append(name).append('=').append(value.getValue());
      }
    }
    return styles.toString();
  }
}
