package ro.dalvetec.ecss.webapp.access;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProvider;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.ecss.extensions.commons.table.CALSColumnWidthProvider;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * The editor of a document opened in the web application: the view-less editor, with why the
 * document cannot be edited and the style groups the user chose (the "css-groups" attribute of the
 * editing session).
 */
public class WebappAuthorEditorAccessImpl extends AuthorEditorAccessImpl implements IWebappAuthorEditorAccess {

  private final ReadOnlyReason readOnlyReason;

  public WebappAuthorEditorAccessImpl(DocumentController controller, URL location, ReadOnlyReason readOnlyReason) {
    super(controller, location, null);
    this.readOnlyReason = readOnlyReason;
  }

  @Override
  public void changeActiveCssGroups(Set<String> cssTitles) {
    getEditingContext().setAttribute("css-groups", new ArrayList<>(cssTitles));
  }

  /**
   * No document type gives this editor style sheets, so its CSS is empty.
   */
  @Override
  public String getCssContent() {
    return "";
  }

  /**
   * The extensions of the document: the column widths of its CALS tables.
   */
  @Override
  public ExtensionsBundle getExtensionsBundle() {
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
        return (String) getEditingContext().getAttribute("document-type-id");
      }
    };
  }

  @Override
  public ReadOnlyReason getReadOnlyReason() {
    return readOnlyReason;
  }
}
