package ro.dalvetec.ecss.dita;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * DITA helpers: references, key scopes and reference targets.
 */
public class DITAAccess {

  private DITAAccess() {
  }

  /**
   * @param keys The keys of the map.
   * @param element An element with <code>keyref</code> or <code>href</code>.
   * @return Where the element points, or <code>null</code> if it has no reference.
   */
  public static HrefInfo getHrefInformation(ContextKeyManager keys, AuthorElement element) {
    // The keyref wins only when the key is defined. With no key manager or an undefined key, the
    // href is used instead.
    AttrValue keyref = element.getAttribute("keyref");
    if (keyref != null && keyref.getValue() != null && keys != null) {
      URL target = keys.getKeyTarget(keyref.getValue());
      if (target != null) {
        // The key name, not a path, is recorded as the href.
        return new HrefInfo(target, keyref.getValue(), true, isDitaFormat(element));
      }
    }
    AttrValue href = element.getAttribute("href");
    if (href == null || href.getValue() == null) {
      return null;
    }
    try {
      URL base = element.getXMLBaseURL();
      // A relative href is resolved against xml:base. Without a base it must already be absolute,
      // or it counts as malformed.
      URL target = base != null ? new URL(base, href.getValue()) : new URL(href.getValue());
      return new HrefInfo(target, href.getValue(), true, isDitaFormat(element));
    } catch (MalformedURLException e) {
      // A malformed href still gives a result, with a null URL and not resolved. Null is returned
      // only when there is no href.
      return new HrefInfo(null, href.getValue(), false, isDitaFormat(element));
    }
  }

  private static boolean isDitaFormat(AuthorElement element) {
    AttrValue format = element.getAttribute("format");
    // A missing format attribute or value counts as DITA.
    return format == null || format.getValue() == null
        || "dita".equals(format.getValue()) || "ditamap".equals(format.getValue());
  }

  /**
   * @param element A map element.
   * @param context Not used.
   * @param cache The key scopes already computed, by element.
   * @return The key scopes of the element's ancestors and of the element, outermost first.
   */
  public static Stack<Set<String>> computeKeyScopeStack(AuthorElement element, Object context,
      Map<AuthorNode, Set<String>> cache) {
    List<Set<String>> scopes = new ArrayList<>();
    AuthorNode node = element;
    while (node != null) {
      if (node instanceof AuthorElement) {
        // An element without keyscope caches an empty set too, so each element is read once per
        // cache.
        Set<String> nodeScopes = cache.computeIfAbsent(node, n -> {
          AttrValue keyscope = ((AuthorElement) n).getAttribute("keyscope");
          return keyscope == null || keyscope.getValue() == null
              ? new HashSet<>()
              : new HashSet<>(Arrays.asList(keyscope.getValue().trim().split("\\s+")));
        });
        if (!nodeScopes.isEmpty()) {
          // The walk goes upward, so each found scope goes to the front to keep the outermost
          // first.
          scopes.add(0, nodeScopes);
        }
      }
      node = node.getParent();
    }
    Stack<Set<String>> stack = new Stack<>();
    // The outermost scope ends up at the bottom of the stack and the innermost on top.
    stack.addAll(scopes);
    return stack;
  }

  /**
   * @param url A URL referenced from a map.
   * @param keyScopes The key scopes around the reference.
   * @param mapUrl The map.
   * @return The URL with a <code>keyscope</code> query parameter naming the scopes, outermost first.
   */
  public static URL attachKeyScopeInformation(URL url, Stack<Set<String>> keyScopes, String mapUrl) {
    // Sets are sorted and joined with ",", and levels with ".": {b, a} then {c} gives "a,b.c".
    String scopes = keyScopes.stream()
        .map(set -> set.stream().sorted().collect(Collectors.joining(",")))
        .collect(Collectors.joining("."));
    String external = url.toExternalForm();
    String fragment = "";
    // The fragment is split off so the query goes before it: "t.dita#x" becomes
    // "t.dita?keyscope=a,b.c#x". An existing query gets "&" instead.
    int hash = external.indexOf('#');
    if (hash >= 0) {
      fragment = external.substring(hash);
      external = external.substring(0, hash);
    }
    try {
      return new URL(external + (external.contains("?") ? "&" : "?") + "keyscope=" + scopes + fragment);
    } catch (MalformedURLException e) {
      // If the new URL is malformed, the original URL is returned unchanged.
      return url;
    }
  }

  /**
   * @param base The document holding the reference.
   * @param target The referenced topic.
   * @return The elements with an id in the target topic.
   * @throws IOException If the target cannot be read.
   */
  public static List<DitaReferenceTargetDescriptor> getDitaReferenceTargets(URL base, URL target) throws IOException {
    Document document;
    // The target is resolved against base. An absolute target ignores the base.
    try (InputStream in = new URL(base, target.toExternalForm()).openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // The external DTD is not loaded, so only class attributes written in the file count.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      document = factory.newDocumentBuilder().parse(in);
    } catch (ParserConfigurationException | SAXException e) {
      // Parser setup and parse errors reach callers as IOException.
      throw new IOException(e.getMessage(), e);
    }
    List<DitaReferenceTargetDescriptor> targets = new ArrayList<>();
    collectTargets(document.getDocumentElement(), null, targets);
    return targets;
  }

  private static void collectTargets(Element element, String topicId, List<DitaReferenceTargetDescriptor> targets) {
    String id = element.getAttribute("id");
    String classAttr = element.getAttribute("class");
    // An absent attribute reads as "", so contains is safe. The spaces match the whole token,
    // including specialized topics whose class lists topic/topic.
    boolean isTopic = classAttr.contains(" topic/topic ");
    if (!id.isEmpty()) {
      if (isTopic) {
        // A nested topic with an id becomes the prefix for its descendants. A topic without an id
        // keeps the outer topic's id.
        topicId = id;
        targets.add(new DitaReferenceTargetDescriptor(id, element.getLocalName()));
      } else if (topicId != null) {
        targets.add(new DitaReferenceTargetDescriptor(topicId + "/" + id, element.getLocalName()));
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        collectTargets((Element) child, topicId, targets);
      }
    }
  }
}
