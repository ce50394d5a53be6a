package ro.dalvetec.exml.editor.xmleditor.xpath;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * An XPath result: the message and the XPath of the matched node.
 */
public class XPathPositionedInfo extends DocumentPositionedInfo {
  private final String xpath;

  public XPathPositionedInfo(String message, String xpath) {
    // Every XPath result is reported at information severity, never as a problem.
    super(SEVERITY_INFO, message);
    this.xpath = xpath;
  }

  public String getXPath() {
    return xpath;
  }
}
