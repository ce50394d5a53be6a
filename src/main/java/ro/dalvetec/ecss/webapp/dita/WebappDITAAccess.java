package ro.dalvetec.ecss.webapp.dita;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * DITA map services of the web application.
 */
public class WebappDITAAccess {

  /**
   * Titles already computed, by map entry.
   */
  private static final Map<AuthorElement, DITAMapEntryTitleInfo> TITLES = new WeakHashMap<>();

  /**
   * Builds the map documents; installed by the start.
   */
  private static volatile MapLoader mapLoader;

  /**
   * Loads a DITA map into a document.
   */
  public interface MapLoader {
    /**
     * A failure to read the map is thrown as IOException, which createDitaMapModel wraps in
     * DITAMapLoadingException.
     */
    DITAMapModel load(URL map, URL ditaval) throws IOException;
  }

  private WebappDITAAccess() {
  }

  /**
   * A loader replaced here does not affect a load already running, because createDitaMapModel
   * reads the field only once.
   */
  public static void setMapLoader(MapLoader loader) {
    mapLoader = loader;
  }

  /**
   * @return The map, its DITAVAL filter applied.
   * @throws DITAMapLoadingException If the map cannot be read or no map loader is installed.
   */
  public static DITAMapModel createDitaMapModel(URL map, URL ditaval) throws DITAMapLoadingException {
    // The volatile field is read once, so the null check and the call use the same loader.
    MapLoader loader = mapLoader;
    if (loader == null) {
      throw new DITAMapLoadingException("No DITA map loader is installed", null);
    }
    try {
      return loader.load(map, ditaval);
    } catch (IOException e) {
      throw new DITAMapLoadingException(e.getMessage(), e);
    }
  }

  /**
   * @return The map as text: one line per topic reference that the DITAVAL filter keeps, indented
   * two spaces per level, with its absolute URL; references to the given topics are marked with
   * "*". <code>null</code> if the map cannot be loaded.
   */
  public static String getDitamapCompactRepresentation(URL map, URL ditaval, List<URL> topics) {
    StringBuilder text = new StringBuilder();
    try {
      DITAMapModel model = createDitaMapModel(map, ditaval);
      appendCompact(model, model.getDocument().getRootElement(), topics, 0, text);
    } catch (DITAMapLoadingException e) {
      // A missing loader also gives null here rather than an exception.
      return null;
    }
    return text.toString();
  }

  /**
   * An element with no reference URL adds no line and keeps the depth, so its children are listed
   * at its own indent. Filtered-out elements are skipped together with their whole subtree. For
   * example, a reference nested under a depth-0 reference gets two spaces.
   */
  private static void appendCompact(DITAMapModel model, AuthorElement element, List<URL> topics, int depth,
      StringBuilder text) {
    for (AuthorNode child : element.getContentNodes()) {
      if (child instanceof AuthorElement && !((AuthorElement) child).hasPseudoClass(DITAMapLoader.FILTERED_OUT)) {
        int childDepth = depth;
        HrefInfo href = DITAAccess.getHrefInformation(model.getKeysManager(), (AuthorElement) child);
        if (href != null && href.getReferenceURL() != null) {
          URL target = href.getReferenceURL();
          // URL.sameFile ignores the fragment, so a given topic marks every reference into the
          // same file.
          text.append("  ".repeat(depth))
              .append(topics.stream().anyMatch(t -> t.sameFile(target)) ? "* " : "")
              .append(target.toExternalForm()).append('\n');
          childDepth++;
        }
        appendCompact(model, (AuthorElement) child, topics, childDepth, text);
      }
    }
  }

  /**
   * Forgets the title computed for a map entry.
   */
  public static void invalidateDitamapEntryTitleInfo(DITAMapModel model, AuthorElement element) {
    // Every access to TITLES locks it, because a WeakHashMap is not thread safe.
    synchronized (TITLES) {
      TITLES.remove(element);
    }
  }

  /**
   * @return The title of a map entry: its <code>navtitle</code> attribute, the text of its
   * <code>topicmeta/navtitle</code> or <code>title</code>, the title of the topic it references, or its
   * reference.
   */
  public static String getDitamapEntryTitle(DITAMapModel model, AuthorElement element) {
    synchronized (TITLES) {
      // The title is computed at most once per element until it is invalidated, and entries go
      // away when their element is collected. computeTitle runs under the lock, so a slow topic
      // read holds up the other lookups.
      return TITLES.computeIfAbsent(element, e -> computeTitle(model, e)).getTitle();
    }
  }

  /**
   * Order of lookup: the navtitle attribute, then the title attribute, then the first title or
   * topicmeta/navtitle child in content order, then the referenced topic's title, then the href
   * attribute, then the element name. Only these last two are flagged false.
   */
  private static DITAMapEntryTitleInfo computeTitle(DITAMapModel model, AuthorElement element) {
    for (String name : new String[] {"navtitle", "title"}) {
      AttrValue title = element.getAttribute(name);
      if (title != null && title.getValue() != null) {
        return new DITAMapEntryTitleInfo(title.getValue(), true);
      }
    }
    // A BadLocationException while reading the child text falls through to the topic lookup.
    try {
      for (AuthorNode child : element.getContentNodes()) {
        if ("title".equals(child.getName())) {
          return new DITAMapEntryTitleInfo(child.getTextContent().trim(), true);
        }
        // A topicmeta without a navtitle does not stop the scan; later children are still checked.
        if ("topicmeta".equals(child.getName())) {
          for (AuthorNode meta : ((AuthorParentNode) child).getContentNodes()) {
            if ("navtitle".equals(meta.getName())) {
              return new DITAMapEntryTitleInfo(meta.getTextContent().trim(), true);
            }
          }
        }
      }
    } catch (javax.swing.text.BadLocationException e) {
      // The title is taken from the topic.
    }
    HrefInfo href = DITAAccess.getHrefInformation(model.getKeysManager(), element);
    // Only DITA resources are opened and parsed.
    String topicTitle = href != null && href.getReferenceURL() != null && href.isDitaResource()
        ? readTopicTitle(href.getReferenceURL()) : null;
    if (topicTitle != null) {
      return new DITAMapEntryTitleInfo(topicTitle, true);
    }
    AttrValue hrefValue = element.getAttribute("href");
    return new DITAMapEntryTitleInfo(hrefValue != null ? hrefValue.getValue() : element.getName(), false);
  }

  /**
   * @return The title of the topic the URL names (its fragment's topic id, or the first topic), or
   * <code>null</code> if it cannot be read.
   */
  private static String readTopicTitle(URL topic) {
    // The stream is closed by the try-with-resources, whatever the outcome.
    try (InputStream in = topic.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The external DTD is not loaded, so a topic with a DOCTYPE parses without fetching it. A
      // parser that lacks this feature throws ParserConfigurationException, which gives null.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      // The topic id is the fragment up to its first slash. For "t1/s2" it is "t1". With no
      // fragment, the first title found is taken.
      return findTitle(root, topic.getRef() == null ? null : topic.getRef().split("/")[0]);
    } catch (IOException | ParserConfigurationException | SAXException e) {
      return null;
    }
  }

  private static String findTitle(Element element, String topicId) {
    // The search is depth-first in document order. A title inside an earlier child's subtree wins
    // over a later title child. With a null id, every element counts as the topic.
    boolean isTopic = topicId == null || topicId.equals(element.getAttribute("id"));
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        String title = isTopic && "title".equals(child.getNodeName())
            ? child.getTextContent().trim() : findTitle((Element) child, topicId);
        if (title != null) {
          return title;
        }
      }
    }
    return null;
  }
}
