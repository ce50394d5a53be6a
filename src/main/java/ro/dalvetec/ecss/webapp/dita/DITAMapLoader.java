/*
 * Builds a map document in three steps: DITAVAL actions are read into a lookup map, the map is
 * parsed and expanded in place, and the keys are collected from the expanded tree. Expansion walks
 * depth first, marking each excluded element and hanging each referenced submap under a new
 * reference node, which is then expanded the same way. Key collection afterwards walks the entries
 * of one map at a time, queueing the reference nodes it meets, so maps nearer the root are read
 * first.
 */
package ro.dalvetec.ecss.webapp.dita;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * Reads a DITA map into the document model: each map reference (<code>format="ditamap"</code>) gets a
 * reference node holding the referenced map, the entries that the DITAVAL filter excludes get the
 * <code>filtered-out</code> pseudo class, and the keys the included entries define (the first
 * definition, maps nearer the root first) go to the map's key manager.
 */
public class DITAMapLoader implements WebappDITAAccess.MapLoader {

  /**
   * Package-wide marker that the compact listing in WebappDITAAccess also reads to skip filtered
   * entries.
   */
  static final String FILTERED_OUT = "filtered-out";

  @Override
  public DITAMapModel load(URL map, URL ditaval) throws IOException {
    // Without a DITAVAL the actions stay empty, so isExcluded has no key to test and nothing is
    // marked.
    Map<String, String> actions = ditaval == null ? new HashMap<>() : readDitaval(ditaval);
    DocumentImpl doc = parse(map);
    DocumentController controller = new DocumentController(doc);
    Set<String> openMaps = new HashSet<>();
    // The root map counts as open, so a submap that references it back does not expand it again
    // inside itself.
    openMaps.add(map.toExternalForm());
    expand(controller, doc.getRootElement(), actions, openMaps);

    // The queue starts with the root and grows by each reference node met, so the root's entries
    // define keys before any submap's, and a submap's before those of the maps it references.
    ContextKeyManager keys = new ContextKeyManager();
    Deque<AuthorElement> maps = new ArrayDeque<>();
    maps.add(doc.getRootElement());
    while (!maps.isEmpty()) {
      collectKeys(maps.poll(), keys, maps);
    }
    return new DITAMapModel(map, doc, keys);
  }

  private static DocumentImpl parse(URL url) throws IOException {
    // The bytes are decoded as UTF-8 before the parser sees them; a parse error becomes an
    // IOException prefixed with the URL.
    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
      return DocumentParser.parse(reader, url.toExternalForm(), null, null, null, null, false, null, false);
    } catch (SAXException e) {
      throw new IOException(url + ": " + e.getMessage(), e);
    }
  }

  /**
   * @return The DITAVAL actions by "attribute=value"; "attribute=" for an attribute's default, "="
   * for the default of all.
   */
  private static Map<String, String> readDitaval(URL ditaval) throws IOException {
    Map<String, String> actions = new HashMap<>();
    try (InputStream in = ditaval.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Keeps the parser from fetching the DTD that the DITAVAL file names.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      NodeList props = factory.newDocumentBuilder().parse(in).getElementsByTagName("prop");
      for (int i = 0; i < props.getLength(); i++) {
        Element prop = (Element) props.item(i);
        // A missing att or val reads as an empty string, so a prop with neither gives the key "="
        // and one with only att gives "att="; a later prop with the same pair replaces the earlier
        // one.
        actions.put(prop.getAttribute("att") + "=" + prop.getAttribute("val"), prop.getAttribute("action"));
      }
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(ditaval + ": " + e.getMessage(), e);
    }
    return actions;
  }

  /**
   * An element is excluded when all the values of one of its filtered attributes are excluded.
   */
  private static boolean isExcluded(AuthorElement element, Map<String, String> actions) {
    // Copied so that the default keys can be added without changing the actions map.
    List<String> keys = new ArrayList<>(actions.keySet());
    if (actions.containsKey("=")) {
      // The default of all holds for the values of each filtering attribute.
      keys.addAll(List.of("audience=", "platform=", "product=", "otherprops=", "props="));
    }
    for (String key : keys) {
      // The attribute is the text before the first '='; the "=" key gives an empty name and is
      // skipped, its action reaching values through the fallback below.
      String att = key.substring(0, key.indexOf('='));
      AttrValue value = att.isEmpty() ? null : element.getAttribute(att);
      if (value != null && value.getValue() != null && !value.getValue().isBlank()) {
        boolean allExcluded = true;
        for (String val : value.getValue().trim().split("\\s+")) {
          // Each value falls back from its own action to the attribute's default, then to the
          // default of all; with platform="linux mac" and only platform=linux excluded, mac gets
          // null and the element stays, but with platform= also excluded both values are excluded
          // and it is.
          String action = actions.getOrDefault(att + "=" + val, actions.getOrDefault(att + "=", actions.get("=")));
          allExcluded &= "exclude".equals(action);
        }
        if (allExcluded) {
          return true;
        }
      }
    }
    return false;
  }

  private static void expand(DocumentController controller, AuthorElement element, Map<String, String> actions,
      Set<String> openMaps) throws IOException {
    if (isExcluded(element, actions)) {
      // An excluded element is still walked, so its submaps get expanded; collectKeys later skips
      // the whole marked subtree.
      controller.setPseudoClass(FILTERED_OUT, element);
    }
    // A copy is iterated so that insertions made while expanding cannot disturb the loop.
    for (AuthorNode child : new ArrayList<>(element.getContentNodes())) {
      if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        expand(controller, (AuthorElement) child, actions, openMaps);
      }
    }
    AttrValue format = element.getAttribute("format");
    // No key manager is passed, because keys are collected only after the whole expansion.
    HrefInfo href = DITAAccess.getHrefInformation(null, element);
    if (format != null && "ditamap".equals(format.getValue()) && href != null && href.getReferenceURL() != null) {
      URL submapUrl = href.getReferenceURL();
      // A map that references itself, directly or through others, is not expanded again.
      if (openMaps.add(submapUrl.toExternalForm())) {
        DocumentImpl submap = parse(submapUrl);
        // The reference node goes in at the element's end offset, as its last child, and the
        // submap root is placed at offset + 1, just inside the reference.
        int offset = element.getEndOffset();
        AuthorReferenceNode reference = controller.createContentReferenceNode(href.getHref(),
            submapUrl.toExternalForm());
        controller.insertElement(offset, reference);
        try {
          controller.insertFragment(offset + 1,
              new DocumentController(submap).createDocumentFragment(submap.getRootElement(), true));
        } catch (BadLocationException e) {
          throw new IOException(e.getMessage(), e);
        }
        // The submap was inserted after the children loop ran, so it is expanded here, starting
        // from its root, the reference's first child.
        expand(controller, (AuthorElement) reference.getContentNodes().get(0), actions, openMaps);
        // Removing the URL once done limits the cycle check to the current chain of references, so
        // a map referenced from two separate branches is expanded in each.
        openMaps.remove(submapUrl.toExternalForm());
      }
    }
  }

  /**
   * Defines the keys of the entries of one map; the maps it references are queued.
   */
  private static void collectKeys(AuthorElement element, ContextKeyManager keys, Deque<AuthorElement> maps) {
    for (AuthorNode child : element.getContentNodes()) {
      // Reference nodes are queued instead of walked now, which keeps maps nearer the root first.
      if (child.getType() == AuthorNode.NODE_TYPE_REFERENCE) {
        maps.add((AuthorElement) child);
      } else if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT
          && !((AuthorElement) child).hasPseudoClass(FILTERED_OUT)) {
        AuthorElement entry = (AuthorElement) child;
        AttrValue names = entry.getAttribute("keys");
        HrefInfo href = DITAAccess.getHrefInformation(null, entry);
        // Only an entry with both a keys attribute and a resolved href defines keys; the names are
        // split on whitespace.
        if (names != null && names.getValue() != null && href != null && href.getReferenceURL() != null) {
          for (String name : names.getValue().trim().split("\\s+")) {
            // The first definition wins; a later entry naming the same key is ignored.
            if (keys.getKeyTarget(name) == null) {
              keys.addKey(name, href.getReferenceURL());
            }
          }
        }
        // Nested entries belong to the same map, so they are walked at once.
        collectKeys(entry, keys, maps);
      }
    }
  }
}
