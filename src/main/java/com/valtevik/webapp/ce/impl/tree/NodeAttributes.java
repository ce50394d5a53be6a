package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import com.valtevik.webapp.ce.impl.AttributeValue;
import com.valtevik.webapp.ce.impl.CollaborationException;

/** The attributes of a shared node: each a shared value, so concurrent settings resolve the same way on all peers. */
public class NodeAttributes implements Serializable {
  private static final long serialVersionUID = 1L;
  private final LinkedHashMap<String, CemValue> values = new LinkedHashMap<>();

  /** The names of the attributes that have a value now. */
  public Set<String> getNames() {
    // Built from getMap, so a name whose assignments are all hidden is left out.
    return getMap().keySet();
  }

  /** The attributes that have a value now, by name. */
  public Map<String, AttributeValue> getMap() {
    Map<String, AttributeValue> map = new LinkedHashMap<>();
    values.forEach((name, v) -> {
      // Calls getValue twice per entry, and each call scans that value's history.
      if (v.getValue() != null) {
        // The cast holds because set, the only way in, stores AttributeValue instances.
        map.put(name, (AttributeValue) v.getValue());
      }
    });
    return map;
  }

  public void set(String name, AttributeValue value, int peerId, int timestamp) {
    // A first setting creates the shared value; later ones join its history in order.
    values.computeIfAbsent(name, n -> new CemValue()).setValue(value, peerId, timestamp);
  }

  public Optional<AttributeValue> find(String name) {
    return Optional.ofNullable(get(name));
  }

  public AttributeValue get(String name) {
    CemValue v = values.get(name);
    return v == null ? null : (AttributeValue) v.getValue();
  }

  /** Withdraws the value the peer gave the attribute at the timestamp (an undone setting). */
  public void hideNamedValue(String name, int peerId, int timestamp) throws CollaborationException {
    // A name that exists but has no assignment at these coordinates throws CollaborationException
    // from CemValue, unchecked.
    value(name).hide(peerId, timestamp);
  }

  /** Brings back the value the peer gave the attribute at the timestamp (a redone setting). */
  public void showNamedValue(String name, int peerId, int timestamp) throws CollaborationException {
    value(name).show(peerId, timestamp);
  }

  private CemValue value(String name) throws CollaborationException {
    CemValue v = values.get(name);
    // Only a name never set throws; a name whose values are all hidden is still found.
    if (v == null) {
      throw new CollaborationException("No attribute " + name);
    }
    return v;
  }

  /** Appends the attributes that have a value, as XML. */
  public void appendXml(StringBuilder xml) {
    // The ampersand is escaped first so the entities added after it are not escaped again; '>' and
    // apostrophes pass through.
    getMap().forEach((name, v) -> xml.append(' ').append(name).append("=\"").append(
        v.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"'));
  }

  @Override
  public boolean equals(Object o) {
    // Compares whole histories, so hidden values count too.
    return o instanceof NodeAttributes && values.equals(((NodeAttributes) o).values);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(values);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendXml(sb);
    return sb.toString();
  }
}
