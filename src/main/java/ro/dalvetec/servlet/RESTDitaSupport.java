package ro.dalvetec.servlet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.DitaReferenceTargetDescriptor;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.servlet.ditaproject.DitaProject;
import ro.dalvetec.servlet.ditaproject.DitaProjectMapper;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * Versioned REST root for the DITA project and reference target services.
 */
@Path("/rest/v28.1.0/dita/")
public class RESTDitaSupport {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(RESTDitaSupport.class);
  
  /**
   * Returns the contexts of a DITA project.
   * 
   * @param projectURL  The URL to the project whose contexts we are looking for
   * @param headers     HTTP headers.
   * @param request     HttpServletRequest.
   * @return the response object likely to contain a JSON array of contexts.
   */
  @POST
  @Path("project/")
  @Produces( MediaType.APPLICATION_JSON )
  public Response getContexts(
      @FormParam("url") String projectURL,
      @Context HttpHeaders headers,
      @Context HttpServletRequest request){
    //If the url is an authorized url, we must inject
    //user credentials from headers (coming from front-end).
    URL projectURLWithUserContext;
    try {
      // The credentials sent by the front end are attached to the URL before the project is read,
      // so the read runs with the user's access.
      projectURLWithUserContext = ServletUtil.getURLWithUserContext(projectURL, request, headers);
    } catch (MalformedURLException e) {
      log.warn("Error parsing URL: " + projectURL);
      // An unparsable project URL is answered with a server error, not a bad request, and the body
      // is empty.
      return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }
    // The protocol is checked on the URL that carries the user context, before any project data is
    // read from it.
    RESTUtil.validateProtocol(projectURLWithUserContext);
    DitaProjectMapper projectMapper = DitaProjectMapper.createXmlDitaProjectMapper();
    try {
      DitaProject project = projectMapper.read(projectURLWithUserContext);
      return Response.ok(project.getAllContexts()).build();
    } catch (IOException e) {
      // Only the URL as received goes to the log, never the one with the user context.
      log.warn("Error reading data from the project URL: " + projectURL);
      return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }
  }
  
  /**
   * Returns the reference targets for a given Topic.
   * @param documentId          - document id.
   * @param targetUrlStr        - target URL of the topic.
   * @param baseUrlStr          - Base ditamap URL.
   * @param headers             - HTTP headers.
   * @param request             - HttpServletRequest.
   *
   * @return the response containing the reference targets or an error.
   */
  @POST
  @Path("contentTargets/{id}/")
  @Produces( MediaType.APPLICATION_JSON )
  public Response getDitaReferenceTargets(@PathParam("id")String documentId, @FormParam("targetUrl")String targetUrlStr, @FormParam("baseURL")String baseUrlStr, @Context HttpHeaders headers, @Context HttpServletRequest request){
    URL targetUrl;
    URL baseUrl;
    try {
      // Both URLs must parse before anything is validated or read. If either fails, the parser's
      // message goes back with BAD_REQUEST.
      targetUrl = new URL(targetUrlStr);
      baseUrl = new URL(baseUrlStr);
    } catch (MalformedURLException e) {
      log.warn("Error parsing document for possible reference targets: " + e.getMessage(), e);
      return Response.status(Status.BAD_REQUEST).entity(e.getMessage()).build();
    }
    RESTUtil.validateProtocol(targetUrl);
    RESTUtil.validateProtocol(baseUrl);
  
    //We must inject
    //user credentials from headers (coming from front-end).
    ServletUtil.setUserContext(request, headers, targetUrl);
    
    // The document model is acquired from the shared cache here and must be released in the
    // finally block below, on every path, including the NOT_FOUND return.
    ServletDocumentModel docModel = ServletDocumentModelCache.getInstance().getDocumentModelById(documentId);
    try {
      AuthorDocumentModel authorDocModel = docModel.getAuthorDocumentModel();
      List<DitaReferenceTargetDescriptor> ditaReferenceTargets;
      try {
        ditaReferenceTargets = DITAAccess.getDitaReferenceTargets(baseUrl, targetUrl);
      } catch (IOException e) {
        log.error(e.toString(), e);
        AuthorResourceBundle rb = authorDocModel.getAuthorAccess().getAuthorResourceBundle();
        // The localized message from the document's resource bundle is joined with the I/O error
        // text and returned as NOT_FOUND.
        return Response.status(Status.NOT_FOUND).entity(rb.getMessage("Error_reading_reference_target") + " " + e.getMessage()).build();
      }
      return Response.ok(ditaReferenceTargets).build();
    } finally {
      // Releases the document acquired above, even when reading the targets fails or throws.
      ServletDocumentModelCache.getInstance().releaseDocument(documentId);
    }
  }

}
