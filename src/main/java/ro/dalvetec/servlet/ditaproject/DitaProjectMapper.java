/*
 * Parses a DITA project XML file with the JDK DOM parser into a DitaProject. Every context element
 * at any depth becomes a Context, in document order. It takes its id and name attributes and the
 * first file and ditavalref hrefs found beneath it, resolved against the project URL. Parser setup
 * and parse failures come out as IOException.
 */
package ro.dalvetec.servlet.ditaproject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads DITA project files: <code>&lt;context id name&gt;</code> elements, each with an
 * <code>input/file/@href</code> (the map) and an optional <code>ditavalref/@href</code>, relative
 * to the project file.
 */
public class DitaProjectMapper {

  private DitaProjectMapper() {
  }

  public static DitaProjectMapper createXmlDitaProjectMapper() {
    return new DitaProjectMapper();
  }

  /**
   * @throws IOException If the project cannot be read.
   */
  public DitaProject read(URL projectUrl) throws IOException {
    DitaProject project = new DitaProject();
    // Try-with-resources closes the project stream even when parsing fails.
    try (InputStream in = projectUrl.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // If the parser does not know this feature, a ParserConfigurationException is thrown, which
      // is then rethrown as IOException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      NodeList contexts = root.getElementsByTagName("context");
      // A missing id or name attribute yields an empty string, not null. A repeated id replaces
      // the earlier context's values but keeps that context's first position in the project.
      for (int i = 0; i < contexts.getLength(); i++) {
        Element context = (Element) contexts.item(i);
        URL map = firstHref(context, "file", projectUrl);
        URL ditaval = firstHref(context, "ditavalref", projectUrl);
        project.addContext(new DitaProject.Context(
            context.getAttribute("id"), context.getAttribute("name"), map, ditaval));
      }
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
    return project;
  }

  private static URL firstHref(Element context, String elementName, URL base) throws IOException {
    // getElementsByTagName searches all descendants, so an element nested at any depth counts, and
    // only the first in document order is used.
    NodeList elements = context.getElementsByTagName(elementName);
    if (elements.getLength() == 0) {
      return null;
    }
    String href = ((Element) elements.item(0)).getAttribute("href");
    return href.isEmpty() ? null : new URL(base, href);
  }
}
