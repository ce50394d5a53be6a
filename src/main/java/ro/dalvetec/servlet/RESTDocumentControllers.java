package ro.dalvetec.servlet;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * REST entry point. Looks for the document.
 */
@Path("/rest/v28.1.0/edit")
public class RESTDocumentControllers {
  
  /**
   * Looks for document by id. Returns document controller which will operate on this document.
   * 
   * @param id
   *          document ID.
   * @return document controller.
   */
  @Path("{id}")
  @Produces( MediaType.APPLICATION_JSON )
  public RESTDocumentController documentController(@PathParam("id") final String id) {
    ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
    // The document acquired here stays held for the life of the controller.
    ServletDocumentModel documentModel = cache.getDocumentModelById(id);
    
    return new RESTDocumentController(documentModel) {
      @Override
      protected void editFinished() {
        ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
        // Releasing by id in editFinished frees the document acquired when this controller was
        // created.
        cache.releaseDocument(id);
      }
    };
  }
}
