package ro.dalvetec.servlet;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.Form;
import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfoRepository;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;
import ro.dalvetec.servlet.patches.DocumentUpdate;
import ro.dalvetec.servlet.patches.Selection;

/**
 * REST methods for manipulating styles.
 */
@Path("/rest/v28.1.0/styles")
public class RESTStylesManager {
  /**
   * Update resulted from an operation that changed the CSS styles of the document.
   */
  public static class CssUpdate {
    /**
     * The changes inside the XML content.
     */
    public final DocumentUpdate docUpdate;
    /**
     * The CSS content of the document.
     */
    public final String cssContent;
    
    /**
     * Constructor
     * 
     * @param docUpdate Changes inside the XML content.
     * @param cssContent CSS content.
     */
    public CssUpdate(DocumentUpdate docUpdate, String cssContent) {
      this.docUpdate = docUpdate;
      this.cssContent = cssContent;
    }
  }
  
  /**
   * Descriptor for a CSS group that provides enough information for the JSON.
   */
  public static class CssGroupDescriptor {
    private final String title;
    private final String key;
    private final boolean main;
    
    /**
     * Constructor
     * 
     * @param cssGroup CSS group.
     * @param bundle   Resource bundle used to localize the title, may be <code>null</code>.
     */
    public CssGroupDescriptor(CSSGroup cssGroup, AuthorResourceBundle bundle) {
      // The title is localized only when a bundle exists; otherwise the raw title is both the
      // display title and the key.
      this.title = bundle != null ? bundle.composeMessage(cssGroup.getTitle()) : cssGroup.getTitle();
      // The key stays unlocalized so clients can pass it back to setGroups whatever language the
      // title is shown in.
      this.key = cssGroup.getTitle();
      this.main = cssGroup.isMainSource();
    }

    /**
     * @return <code>true</code> if this is the main source group.
     */
    public boolean isMain() {
      return main;
    }

    /**
     * @return A key for selecting the group. The unlocalized title is used.
     */
    public String getKey() {
      return key;
    }

    /**
     * @return The title of the CSS group, as shown to the user.
     */
    public String getTitle() {
      return title;
    }
  }
  
  /**
   * Sets one or more CSS groups to load.
   * 
   * @param docId     Document ID.
   * @param selection Selection in the current document.
   * @param cssTitles A list of CSS group titles that should be activated on the document. Use one of the keys
   *                  returned by {@link #getAvailableGroups(String)}.
   * @return The CSS content and the update.
   */
  @POST
  @Path("set/{docId}")
  @Produces({ MediaType.APPLICATION_JSON })
  @GZIP
  public CssUpdate setGroups(@PathParam("docId") String docId, 
      @Form Selection selection,
      @FormParam("cssTitles") List<String> cssTitles) {
    // Acquires the model, which must be released; the finally block below releases it on every
    // path, including when preparation or the style change throws.
    ServletDocumentModel docModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    CssUpdate update = null;
    try {
      docModel.prepareWithoutOffsetCheck(selection);
      
      AuthorDocumentModel authorDocModel = docModel.getAuthorDocumentModel();
      IWebappAuthorEditorAccess editorAccess = (IWebappAuthorEditorAccess) authorDocModel.getAuthorAccess().getEditorAccess();
      String cssContent = null;
      
      try {
        // The titles are copied into a set, so duplicate titles activate a group only once and
        // order does not matter.
        editorAccess.changeActiveCssGroups(new HashSet<>(cssTitles));
        cssContent = authorDocModel.getCssContent();
      } catch (IOException e) {
        authorDocModel.getAuthorAccess().getWorkspaceAccess().showErrorMessage(e.getMessage());
      }
      
      // Collected after the group change so the XML changes it caused are sent along with the new
      // CSS.
      update = new CssUpdate(docModel.getUpdate(), cssContent);
    } finally {
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }
    return update;
  }

  /**
   * Get the list of known CSS groups that can be activated for the current document.
   * 
   * @param encodedDocTypeId     encodedDocType with respect to the dot encoding rule.
   * 
   * @return the list of known CSS groups for the document type.
   */
  @GET
  @Path("get/{frameworkId}")
  @Produces({ MediaType.APPLICATION_JSON })
  @NoCache
  @GZIP
  public List<CssGroupDescriptor> getAvailableGroups(@PathParam("frameworkId") String encodedDocTypeId) {
    // The path segment is dot-encoded by the client, so it is decoded before the repository
    // lookup.
    String docTypeId = ServletUtil.dotDecodeURIComponent(encodedDocTypeId);
    
    DocumentTypeInfo documentTypeInfo = DocumentTypeInfoRepository.getInstance().getDocumentTypeInfo(docTypeId);
    // An unknown document type yields an empty list rather than an error.
    if (documentTypeInfo == null) {
      return Collections.emptyList();
    }
    
    AuthorResourceBundle bundle = documentTypeInfo.getAuthorResourceBundle();
    
    return documentTypeInfo.getAvailableCssGroups().stream()
        .map(group -> new CssGroupDescriptor(group, bundle))
        .collect(Collectors.toList());
  }
}
