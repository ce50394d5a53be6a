package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.dom.AuthorEtagManager;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;

/** The controller calls used inside the editor itself (reference and error nodes, pseudo-classes, entity tags). */
public interface InternalAuthorDocumentController extends AuthorDocumentController {
  AuthorReferenceNode createContentReferenceNode(String displayName, String baseURL);
  AuthorReferenceNode createErrorNode();
  /**
   * Takes the pseudo-class name first and the element second, like setAttribute and
   * removeAttribute.
   */
  void setPseudoClass(String pseudoClass, AuthorElement element);
  void removePseudoClass(String pseudoClass, AuthorElement element);
  AuthorEtagManager getAuthorEtagManager();
}
