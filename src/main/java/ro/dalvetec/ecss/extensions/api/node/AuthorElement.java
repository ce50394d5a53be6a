/*
 * Declares an element's local name and namespace, attribute access by name or by index, and a
 * pseudo-class test.
 */
package ro.dalvetec.ecss.extensions.api.node;

/** An element with its attributes. */
public interface AuthorElement extends AuthorParentNode {
  String getLocalName();
  String getNamespace();
  AttrValue getAttribute(String name);
  void setAttribute(String name, AttrValue value);
  void removeAttribute(String name);
  int getAttributesCount();
  String getAttributeAtIndex(int index);
  boolean hasPseudoClass(String pseudoClass);
}
