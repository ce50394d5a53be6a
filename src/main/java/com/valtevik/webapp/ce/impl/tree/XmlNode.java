package com.valtevik.webapp.ce.impl.tree;

import com.valtevik.webapp.ce.impl.AttributeValue;
import com.valtevik.webapp.ce.impl.CollaborationException;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * This class is the representation of a Node of the XML tree.
 */
public class XmlNode implements Serializable{

  private static final Logger log = LoggerFactory.getLogger(XmlNode.class);
  
  /**
   * Serial UID
   */
  private static final long serialVersionUID = -3020056991444043644L;
  
  /** The name of the node or for character nodes the actual text */
  private CemValue name;
  
  /** Type of node : Element, Text, Comment, ... */
  private int nodeType;
  
  /**
   * Attributes are kept per name with peer and timestamp, so concurrent attribute edits can be
   * ordered.
   */
  private NodeAttributes attributes = new NodeAttributes();
  
  /**
   * Constructor define nodeName and the type of the node.
   */
  public XmlNode(String nodeName, int nodeType, int peerId, int timestamp) {
    this.name = new CemValue();
    this.name.setValue(nodeName, peerId, timestamp);
    this.nodeType = nodeType;
  }
  
  /**
   * @return The name of the node.
   */
  public String getName() {
    // Null when every assignment of the name is hidden.
    return (String) this.name.getValue();
  }

  /**
   * Set the value for name
   * @param nodeName
   * @param peerId
   * @param timestamp
   */
  public void setValue(String nodeName, int peerId, int timestamp) {
    this.name.setValue(nodeName, peerId, timestamp);
  }
  
  public void hide(int peerId, int timestamp) {
    this.name.hide(peerId, timestamp);
  }
  
  public void show(int peerId, int timestamp) {
    this.name.show(peerId, timestamp);
  }

  /**
   * @return The type of the node.
   */
  public int getNodeType() {
    return nodeType;
  }

  /**
   * Get the set of attributes names.
   * @return the set of attributes names.
   */
  public Set getAttributeNames() {
    return attributes.getNames();
  }
  
  
  public Map getAttributeMap() {
    return attributes.getMap();
  }
  

  /**
   * Add an attribute to the Node
   * @param name
   */
  public void setAttribute(String name, AttributeValue value, int peerId, int timestamp) {
    this.attributes.set(name, value, peerId, timestamp);
  }
  
  
  
  /**
   * Return the attribute identified by the given name if exists.
   * @param name name of the attribute
   * @return The value identified by the name if exists.
   */
  public Optional findAttribute(String name) {
    return this.attributes.find(name);
  }
  
  /**
   * Return the attribute identified by the given name if exists.
   * @param name name of the attribute
   * @return the attribute identified by the given name, null if it does not exist.
   */
  public AttributeValue getAttribute(String name) {
    return this.attributes.get(name);
  }

  void hideNamedValue(String localName, int peerId, int timestamp) throws CollaborationException {
    this.attributes.hideNamedValue(localName, peerId, timestamp); 
  }

  void showNamedValue(String localName, int peerId, int timestamp) throws CollaborationException {
    this.attributes.showNamedValue(localName, peerId, timestamp); 
  }
  
  /**
   * @return The XML corresponding to the node
   */
  public String toXml() {
    StringBuilder xml = new StringBuilder();
    // Node types are matched by number: comment and processing-instruction nodes are written
    // empty, CDATA wraps the name value, and elements are written with attributes but no children.
    if(this.getNodeType() == AuthorNode.NODE_TYPE_COMMENT) {
      xml.append("<!--").append("-->");
    } else if (this.getNodeType() == AuthorNode.NODE_TYPE_PI) {
      xml.append("<?").append("?>");
    } else if (this.getNodeType() == AuthorNode.NODE_TYPE_CDATA) {
      xml.append("<![CDATA[").append(this.name.getValue()).append("]]>");
    } else if (this.getNodeType() == AuthorNode.NODE_TYPE_ELEMENT) {
      xml.append('<').append((String) name.getValue());
      this.attributes.appendXml(xml);
      xml.append("></").append((String) name.getValue()).append(">");
    } else if (this.getNodeType() == AuthorNode.NODE_TYPE_REFERENCE) {
      String entityName = (String) this.name.getValue();
      // The "#reference" and "#error" entity names produce no output.
      if (!"#reference".equals(entityName) && (!"#error".equals(entityName))) {
        xml.append("&").append(entityName).append(";");
      }
    } else {
      // Any other type yields an empty string after logging.
      log.error("Node type not handled: {}", this.getNodeType());
    }
    log.debug("Node as XML: {}", xml);
    
    return xml.toString();
  }
  
  @Override
  public String toString() {
    return "<" + name.getValue() + this.attributes.toString() + ">";
  }
  
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof XmlNode) {
      XmlNode other = (XmlNode) obj;
      return this.matchesNode(other);
    }
    
    return false;
  }

  /**
   * Checks stop at the first difference, so only one mismatch is logged per comparison.
   */
  private boolean matchesNode(XmlNode other) {
    boolean matches = true;
    if (!this.name.equals(other.name)) {
      log.error("Different names {} vs {}", this.name, other.name);
      matches = false;
    }
    if (matches && this.nodeType != other.nodeType) {
      log.error("Different node types {} vs {} for {} and {}", this.nodeType, other.nodeType, this, other);
      matches = false;
    }
    if (matches && !Objects.equals(this.attributes, other.attributes)) {
      log.error("Different attributes for {} and {}", this, other);
      matches = false;
    }
    return matches;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name, this.nodeType, this.attributes);
  }
  
}
