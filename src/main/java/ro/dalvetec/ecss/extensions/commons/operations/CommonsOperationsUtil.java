package ro.dalvetec.ecss.extensions.commons.operations;

import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Helpers shared by the author operations of the frameworks.
 */
public class CommonsOperationsUtil {

  /**
   * Only static members; the class is never instantiated.
   */
  private CommonsOperationsUtil() {
  }

  /**
   * @param attributes Attribute names and values.
   * @param skipNames  Names to leave out.
   * @return The attributes as XML, each preceded by a space (e.g. <code> id="a"</code>), values
   *         escaped; empty for none.
   */
  public static String serializeAttributes(Map<String, String> attributes, Set<String> skipNames) {
    StringBuilder xml = new StringBuilder();
    for (Map.Entry<String, String> attr : attributes.entrySet()) {
      // Names in skipNames and attributes with a null value are left out entirely, not written as
      // empty values.
      if (!skipNames.contains(attr.getKey()) && attr.getValue() != null) {
        // The ampersand is escaped first so the entities added after it are not escaped again,
        // e.g. x&<" becomes x&amp;&lt;&quot;.
        xml.append(' ').append(attr.getKey()).append("=\"")
            .append(attr.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
            .append('"');
      }
    }
    // With no attribute written, this is the empty string, so the result can be appended directly
    // after an element name.
    return xml.toString();
  }

  /**
   * One selected block to be turned into a list item: its content and the attributes of the
   * element it came from.
   */
  public static class SelectedFragmentInfo {
    private final AuthorDocumentFragment selectedFragment;
    private final Map<String, String> attributes;

    /**
     * @param selectedFragment The content.
     * @param attributes       The attributes of the element the content came from (a changeable map).
     */
    public SelectedFragmentInfo(AuthorDocumentFragment selectedFragment, Map<String, String> attributes) {
      this.selectedFragment = selectedFragment;
      // The map is stored as given, not copied, so later changes to it are seen through
      // getAttributes.
      this.attributes = attributes;
    }

    /**
     * @return The content.
     */
    public AuthorDocumentFragment getSelectedFragment() {
      return selectedFragment;
    }

    /**
     * @return The attributes of the element the content came from.
     */
    public Map<String, String> getAttributes() {
      return attributes;
    }
  }

  /**
   * Decides, for a framework, how the selected blocks become list items.
   */
  public interface ConversionElementHelper {
    /**
     * @param node         A selected block.
     * @param authorAccess The author access.
     * @return true if the block's content becomes the item, false if the block is kept whole.
     * @throws AuthorOperationException if the block cannot be in a list.
     */
    boolean blockContentMustBeConverted(AuthorNode node, AuthorAccess authorAccess) throws AuthorOperationException;

    /**
     * @param controller The document controller.
     * @param start      The start of the block's content.
     * @param end        The end of the block's content.
     * @return The item's content built by the framework, or null to take the content as it is.
     * @throws AuthorOperationException if the content cannot be built.
     * @throws BadLocationException     if the offsets are outside the document.
     */
    AuthorDocumentFragment createAuthorDocumentFragment(AuthorDocumentController controller, int start, int end)
        throws AuthorOperationException, BadLocationException;
  }
}
