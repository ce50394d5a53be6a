package com.valtevik.webapp.ce.model.util;

import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** Prepares nodes inserted by edits. */
public final class ContentUtils {
  private ContentUtils() {
  }

  /**
   * Gives a newly inserted element the namespace its name's prefix (or the default namespace) has where it now
   * stands, as declared on it or on its ancestors.
   */
  public static void initializeNode(InternalAuthorDocumentController controller, AuthorElement element) {
    String name = element.getName();
    // For "x:para" the attribute looked up is "xmlns:x"; for "para" it is "xmlns".
    String attr = name.contains(":") ? "xmlns:" + name.substring(0, name.indexOf(':')) : "xmlns";
    // The search starts at the element itself, so its own declaration wins over its ancestors'. If
    // none is found, the namespace is left as it was.
    for (AuthorNode n = element; n != null; n = n.getParent()) {
      if (n instanceof AuthorElement) {
        AttrValue ns = ((AuthorElement) n).getAttribute(attr);
        if (ns != null) {
          // An empty declared value means no namespace and is set as null. Only an ElementImpl
          // takes a namespace; other elements stay unchanged.
          if (element instanceof ElementImpl) {
            ((ElementImpl) element).setNamespace(ns.getValue().isEmpty() ? null : ns.getValue());
          }
          // The nearest declaration settles it, even when nothing could be set.
          return;
        }
      }
    }
  }
}
