package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.stream.Collectors;

import org.xml.sax.SAXException;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfoRepository;
import ro.dalvetec.ecss.webapp.access.WebappAuthorEditorAccessImpl;
import ro.dalvetec.ecss.webapp.findreplace.WebappFindReplaceSupportImpl;
import ro.dalvetec.ecss.webapp.spellcheck.WebappSpellcheckerImpl;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * Creates the documents of the web application. Its presence on the class path of a thread marks
 * the thread as serving the web application.
 */
public class WebappAuthorDocumentFactory {

  /**
   * Not instantiable; documents are made only through the static method.
   */
  private WebappAuthorDocumentFactory() {
  }

  /**
   * Reads an XML document into the document model, with the workspace as the editor's host and
   * the application's messages as the document's, and gives it the document type that its root
   * element matches.
   *
   * @param url Where the document was read from.
   * @param xml Its text.
   * @param readOnlyReason Why it cannot be edited, or <code>null</code> if it can.
   * @param etag The entity tag the server sent with it; saves are made conditional on it.
   * @return The document.
   * @throws SAXException If the text is not well-formed XML.
   */
  public static AuthorDocumentModel createAuthorDocumentModel(URL url, String xml, ReadOnlyReason readOnlyReason,
      ETagData etag) throws IOException, SAXException {
    DocumentController controller = new DocumentController(
        DocumentParser.parse(new StringReader(xml), url.toExternalForm(), null, null, null, null, false, null, false));
    // Only whether a reason exists sets the flag; the reason itself is given to the editor access
    // below.
    controller.setReadOnly(readOnlyReason != null);
    // The entity tag is recorded under the same URL the document was parsed with.
    controller.getAuthorEtagManager().setEtagDataRecord(url, new ETagDataRecord(etag));
    WebappAuthorEditorAccessImpl editorAccess = new WebappAuthorEditorAccessImpl(controller, url, readOnlyReason);
    AuthorElement root = controller.getAuthorDocumentNode().getRootElement();
    // The first type whose root element matches is used. With no match, the document gets no
    // document-type-id attribute and its style groups are left unchanged.
    DocumentTypeInfo documentType =
        DocumentTypeInfoRepository.getInstance().findDocumentTypeInfo(root.getLocalName(), root.getNamespace());
    if (documentType != null) {
      // The main styles are active until the user chooses others.
      editorAccess.getEditingContext().setAttribute("document-type-id", documentType.getId());
      // Only groups marked main are activated. If none is marked, an empty set of titles is
      // passed.
      editorAccess.changeActiveCssGroups(documentType.getAvailableCssGroups().stream()
          .filter(CSSGroup::isMainSource).map(CSSGroup::getTitle).collect(Collectors.toSet()));
    }
    // The current workspace must be a WebappPluginWorkspace, or this cast throws
    // ClassCastException.
    PluginResourceBundle messages = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
    AuthorResourceBundle documentMessages = new AuthorResourceBundle() {
      @Override
      public String getMessage(String key) {
        // Both methods resolve through the application's bundle; the document type's own messages
        // are not consulted here.
        return messages.getMessage(key);
      }

      /**
       * A text that is not a message key stays as it is.
       */
      @Override
      public String composeMessage(String text) {
        return messages.getMessage(text);
      }
    };
    // Errors raised through this access are shown by the workspace's showErrorMessage.
    AuthorAccessImpl authorAccess = new AuthorAccessImpl(controller, editorAccess, documentMessages,
        PluginWorkspaceProvider.getPluginWorkspace()::showErrorMessage);
    // Find/replace and spell checking work on the same access and controller as the returned
    // model.
    return new AuthorDocumentModel(authorAccess, new WebappFindReplaceSupportImpl(authorAccess),
        new WebappSpellcheckerImpl(controller));
  }
}
