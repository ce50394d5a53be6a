package ro.dalvetec.ecss.webapp.access;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProvider;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorHTMLRenderer;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfoRepository;
import ro.dalvetec.ecss.extensions.commons.table.CALSColumnWidthProvider;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * The editor of a document opened in the web application: the view-less editor, with why the
 * document cannot be edited and the style groups the user chose (the "css-groups" attribute of the
 * editing session) of its document type (the "document-type-id" attribute).
 */
public class WebappAuthorEditorAccessImpl extends AuthorEditorAccessImpl implements IWebappAuthorEditorAccess {

  private final ReadOnlyReason readOnlyReason;

  public WebappAuthorEditorAccessImpl(DocumentController controller, URL location, ReadOnlyReason readOnlyReason) {
    super(controller, location, null);
    this.readOnlyReason = readOnlyReason;
  }

  @Override
  public void changeActiveCssGroups(Set<String> cssTitles) {
    // The set is copied into a list because getCssContent reads "css-groups" back as a List.
    getEditingContext().setAttribute("css-groups", new ArrayList<>(cssTitles));
  }

  /**
   * @return The style sheets of the active groups, in the order the document type lists them; empty
   * for a document with no type.
   */
  @Override
  public String getCssContent() throws IOException {
    String documentTypeId = (String) getEditingContext().getAttribute("document-type-id");
    List<?> activeGroups = (List<?>) getEditingContext().getAttribute("css-groups");
    StringBuilder css = new StringBuilder();
    if (documentTypeId != null) {
      DocumentTypeInfo documentType = DocumentTypeInfoRepository.getInstance().getDocumentTypeInfo(documentTypeId);
      // The output follows the document type's group order, not the user's selection order. Groups
      // are matched by title.
      for (CSSGroup group : documentType.getAvailableCssGroups()) {
        if (activeGroups.contains(group.getTitle())) {
          for (URL cssUrl : group.getCssUrls()) {
            // Every call reopens and rereads every sheet of the active groups; getStyles calls
            // this once per element.
            try (InputStream in = cssUrl.openStream()) {
              // The newline keeps the last rule of one sheet from running into the first rule of
              // the next.
              css.append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            }
          }
        }
      }
    }
    return css.toString();
  }

  /**
   * @return The style of the node by the style sheets of the active groups.
   */
  @Override
  public Styles getStyles(AuthorNode node) {
    // Nodes that are not elements keep the base class styles and need no style sheets.
    if (!(node instanceof AuthorElement)) {
      return super.getStyles(node);
    }
    try {
      return new Styles(AuthorHTMLRenderer.getDisplay(getCssContent(), (AuthorElement) node));
    } catch (IOException e) {
      // getStyles cannot throw a checked exception, so a failed sheet read surfaces unchecked.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The extensions of the document: the column widths of its CALS tables.
   */
  @Override
  public ExtensionsBundle getExtensionsBundle() {
    // Each call builds a new bundle, and each bundle call creates a new CALS provider.
    return new ExtensionsBundle() {
      @Override
      public AuthorTableColumnWidthProvider createAuthorTableColumnWidthProvider() {
        return new CALSColumnWidthProvider();
      }

      @Override
      public String getDescription() {
        return "Extensions of the web application's documents";
      }

      @Override
      public String getDocumentTypeID() {
        // This is read on each call, so the bundle follows later changes to the editing session's
        // document type.
        return (String) getEditingContext().getAttribute("document-type-id");
      }
    };
  }

  @Override
  public ReadOnlyReason getReadOnlyReason() {
    return readOnlyReason;
  }
}
