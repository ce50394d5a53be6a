package ro.dalvetec.servlet;

import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import ro.dalvetec.ecss.extensions.api.SpellCheckingProblemInfo;
import ro.dalvetec.servlet.spellcheck.SpellCheckerService;
import ro.dalvetec.servlet.util.FormParams;

/**
 * Spell checking of an open document.
 */
@Path("/rest/v28.1.0/spellcheck")
public class RESTSpellChecker {

  /**
   * Checks the text of a node (of its nearest block ancestor) or of the whole document.
   *
   * @param docId The document ID.
   * @param nodeId The id of the node, or none for the whole document.
   * @return The misspelled words, with their offsets in the document and the words proposed instead.
   */
  @POST
  @Path("check/{docId}")
  @Produces(MediaType.APPLICATION_JSON)
  public List<SpellCheckingProblemInfo> check(@PathParam("docId") String docId,
      @FormParam(FormParams.NODE_ID) Long nodeId) {
    // The lookup acquires the document and checks that it belongs to the caller's session. It
    // stays outside the try because a failed lookup holds nothing to release.
    ServletDocumentModel documentModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    try {
      SpellCheckerService service = new SpellCheckerService(documentModel.getAuthorDocumentModel());
      return service.performSpellCheckSafe(nodeId == null ? service.getTextDescriptorsForDocument()
          : service.getTextDescriptorsForNode(nodeId));
    } finally {
      // Balances the acquire made by the lookup, also when the check throws.
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }
  }
}
