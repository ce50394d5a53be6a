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
   * Builds the map documents; given by the document model when it starts.
   */
  private static volatile MapLoader mapLoader;

  /**
   * Loads a DITA map into a document.
   */
  public interface MapLoader {
    DITAMapModel load(URL map, URL ditaval) throws IOException;
  }

  private WebappDITAAccess() {
  }

  public static void setMapLoader(MapLoader loader) {
    mapLoader = loader;
  }

  /**
   * @return The map, its DITAVAL filter applied.
   * @throws DITAMapLoadingException If the map cannot be read or no map loader is installed.
   */
  public static DITAMapModel createDitaMapModel(URL map, URL ditaval) throws DITAMapLoadingException {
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
   * @return The map as text: one line per topic reference, indented two spaces per level, with
   * its absolute URL; references to the given topics are marked with "*".
   */
  public static String getDitamapCompactRepresentation(URL map, URL ditaval, List<URL> topics) {
    StringBuilder text = new StringBuilder();
    try (InputStream in = map.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      appendCompact(root, map, topics, 0, text);
    } catch (IOException | ParserConfigurationException | SAXException e) {
      return null;
    }
    return text.toString();
  }

  private static void appendCompact(Element element, URL map, List<URL> topics, int depth, StringBuilder text)
      throws IOException {
    int childDepth = depth;
    String href = element.getAttribute("href");
    if (!href.isEmpty()) {
      URL target = new URL(map, href);
      text.append("  ".repeat(depth))
          .append(topics.stream().anyMatch(t -> t.sameFile(target)) ? "* " : "")
          .append(target.toExternalForm()).append('\n');
      childDepth++;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        appendCompact((Element) child, map, topics, childDepth, text);
      }
    }
  }

  /**
   * Forgets the title computed for a map entry.
   */
  public static void invalidateDitamapEntryTitleInfo(DITAMapModel model, AuthorElement element) {
    synchronized (TITLES) {
      TITLES.remove(element);
    }
  }

  /**
   * @return The title of a map entry: its <code>navtitle</code> attribute, the text of its
   * <code>topicmeta/navtitle</code>, or its reference.
   */
  public static String getDitamapEntryTitle(DITAMapModel model, AuthorElement element) {
    synchronized (TITLES) {
      return TITLES.computeIfAbsent(element, WebappDITAAccess::computeTitle).getTitle();
    }
  }

  private static DITAMapEntryTitleInfo computeTitle(AuthorElement element) {
    AttrValue navtitle = element.getAttribute("navtitle");
    if (navtitle != null && navtitle.getValue() != null) {
      return new DITAMapEntryTitleInfo(navtitle.getValue(), true);
    }
    for (AuthorNode child : element.getContentNodes()) {
      if ("topicmeta".equals(child.getName())) {
        for (AuthorNode meta : ((AuthorParentNode) child).getContentNodes()) {
          if ("navtitle".equals(meta.getName())) {
            try {
              return new DITAMapEntryTitleInfo(meta.getTextContent().trim(), true);
            } catch (javax.swing.text.BadLocationException e) {
              break;
            }
          }
        }
      }
    }
    AttrValue href = element.getAttribute("href");
    return new DITAMapEntryTitleInfo(href != null ? href.getValue() : element.getName(), false);
  }
}
