package ro.dalvetec.xml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The prefixes chosen for the namespaces of a generated document.
 */
public class ProxyNamespaceMapping {

  private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

  /** Namespace to prefix, in the order added. */
  private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

  /**
   * @param prefix The prefix ("" for the default namespace).
   * @param namespace The namespace.
   */
  public void addMapping(String prefix, String namespace) {
    // Keyed by namespace, so a second prefix for the same namespace replaces the first and keeps
    // the first one's place in the order.
    prefixes.put(namespace, prefix);
  }

  /**
   * @param namespace A namespace.
   * @return Its prefix, or null when it has none.
   */
  public String getPrefixForNamespace(String namespace) {
    return prefixes.get(namespace);
  }

  /**
   * @param namespace The namespace of an attribute.
   * @return "" for no namespace, "xml" for the XML namespace, else the mapped prefix or null.
   */
  public String getPrefixForAttributeNamespace(String namespace) {
    if (namespace == null || namespace.isEmpty()) {
      return "";
    }
    // The XML namespace always gets "xml", whatever the map holds for it.
    if (XML_NS.equals(namespace)) {
      return "xml";
    }
    return prefixes.get(namespace);
  }

  /**
   * @return The mapped namespaces other than "no namespace".
   */
  public Set<String> getNamespaces() {
    // A copy, so removing the "" and null entries leaves the mapping unchanged. What is left are
    // the namespaces that need an xmlns declaration.
    Set<String> ns = new java.util.LinkedHashSet<String>(prefixes.keySet());
    ns.remove("");
    ns.remove(null);
    return ns;
  }
}
