/*
 * Models an element node that can hold children, with its qualified and local names, a settable
 * namespace, ordered attributes and a set of pseudo-class flags. Attribute order is the order of
 * first insertion, and index access relies on it; NodeCopier copies the attribute map directly.
 */
package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;

/** An element with its attributes (in document order), namespace and pseudo-classes. */
public class ElementImpl extends NodeImpl implements ElementNode, AuthorElement {
  private final String name;
  private final String localName;
  private String namespace;
  /**
   * Package-visible so copies can take it whole; replacing a value keeps the attribute at its
   * first position.
   */
  final LinkedHashMap<String, AttrValue> attributes = new LinkedHashMap<>();
  private final Set<String> pseudoClasses = new LinkedHashSet<>();

  public ElementImpl(String name, String localName) {
    super(true);
    this.name = name;
    this.localName = localName;
  }

  @Override
  public int getType() {
    return NODE_TYPE_ELEMENT;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getLocalName() {
    return localName;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @Override
  public AttrValue getAttribute(String attrName) {
    return attributes.get(attrName);
  }

  /**
   * Unlike setAttribute, a null value is stored as an entry: it counts in getAttributesCount while
   * getAttribute returns null.
   */
  public void setAttributeInternal(String attrName, AttrValue value) {
    attributes.put(attrName, value);
  }

  @Override
  public void setAttribute(String attrName, AttrValue value) {
    if (value == null) {
      attributes.remove(attrName);
    } else {
      attributes.put(attrName, value);
    }
  }

  @Override
  public void removeAttribute(String attrName) {
    attributes.remove(attrName);
  }

  @Override
  public int getAttributesCount() {
    return attributes.size();
  }

  @Override
  public String getAttributeAtIndex(int index) {
    // Copies the keys on each call; with id added before class, index 1 gives class, and an index
    // past the end throws.
    return new ArrayList<>(attributes.keySet()).get(index);
  }

  @Override
  public boolean isBoundary() {
    return false;
  }

  @Override
  public boolean hasPseudoClass(String pseudoClass) {
    return pseudoClasses.contains(pseudoClass);
  }

  /**
   * A set, so turning a pseudo-class on twice keeps one entry.
   */
  public void setPseudoClass(String pseudoClass, boolean on) {
    if (on) {
      pseudoClasses.add(pseudoClass);
    } else {
      pseudoClasses.remove(pseudoClass);
    }
  }
}
