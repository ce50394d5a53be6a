package ro.dalvetec.servlet;

import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.webapp.dita.DITAMapLoadingException;
import ro.dalvetec.ecss.webapp.dita.WebappDITAAccess;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;
import ro.dalvetec.servlet.ditamap.DITAMapCache;
import ro.dalvetec.servlet.ditamap.DITAMapNodeFinder;
import ro.dalvetec.servlet.ditamap.SimpleDITAMapTree;
import ro.dalvetec.servlet.ditaproject.DitaProject;
import ro.dalvetec.servlet.ditaproject.DitaProjectMapper;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * REST methods to handle DITA maps presentation.
 * <p/>
 * Provides support for showing the DITA map navigation tree and the titles of its nodes.
 */
@Path("/rest/ditamap/")
public class RESTDitamapSupport {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(RESTDitamapSupport.class);
  /**
   * The map cache. A map is added in the cache when the simplified map representation for the UI presentation is
   * requested.
   */
  private static final DITAMapCache CACHE = new DITAMapCache();

  /**
   * Returns the compact representation of the DITA map at the requested URL, for the given topics.
   * 
   * @param ditaMapInfo the ditamap url, the optional ditaval url and the list of topics url.
   * 
   * @return the compact representation of the ditamap, or null if the information is incomplete.
   */
  @POST
  @Path("compact/")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  public String getDitamapCompactRepresentation(DITAMapInfo ditaMapInfo) {
    // Stays null when the map URL is missing or the topic list is null or empty, so the response
    // then carries no representation.
    String ditamapCompactRepresentation = null;

    if (ditaMapInfo != null) {
      String mapUrl = ditaMapInfo.getMapUrl();
      List<String> topicUrls = ditaMapInfo.getTopicUrls();
      if (mapUrl != null && topicUrls != null && !topicUrls.isEmpty()) {
        List<URL> topics = topicUrls.stream().map(this::getUrlObject).collect(Collectors.toList());
        // Every topic URL and the DITAVAL URL, when present, are parsed and protocol-checked
        // before the map is processed. Any malformed URL ends the request with BAD_REQUEST.
        topics.forEach(RESTUtil::validateProtocol);

        URL ditavalUrl = ditaMapInfo.getDitavalUrl() != null ? getUrlObject(ditaMapInfo.getDitavalUrl()) : null;
        if (ditavalUrl != null) {
          RESTUtil.validateProtocol(ditavalUrl);
        }
        URL mapUrlObject = getUrlObject(mapUrl);
        RESTUtil.validateProtocol(mapUrlObject);
        ditamapCompactRepresentation = WebappDITAAccess.getDitamapCompactRepresentation(mapUrlObject,
          ditavalUrl, topics);
      }
    }
    return ditamapCompactRepresentation;
  }

  /**
   * Parses the given string into an URL.
   * @param urlString the string representation of the URL.
   * 
   * @return the URL.
   * @throws BadRequestException if the URL cannot be parsed.
   */
  private URL getUrlObject(String urlString){
    try {
      return new URL(urlString);
    } catch (MalformedURLException e) {
      log.warn("Error parsing url: " + urlString + " " + e.getMessage(), e);
      // Callers rely on this exception to answer malformed URLs with HTTP 400 and no further
      // processing.
      throw new javax.ws.rs.BadRequestException("Cannot parse URL");
    }
  }
  
  /**
   * Returns the navigation tree of the DITA map occurring at the requested URL.
   * 
   * @param mapUrl The requested DITA map URL.
   * @param ditaval The DITAVAL URL, if available, otherwise null.
   * @param headers HTTP headers.
   * @param request HttpServletRequest.
   * @return the SimpleDITAMapTree of the requested DITA map or "Bad request" HTTP error.
   */
  @POST
  @Path("presentation/")
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  public SimpleDITAMapTree getDitamapRepresentation(
    @FormParam("url") String mapUrl,
    @FormParam("ditaval") String ditaval,
    @Context HttpHeaders headers,
    @Context HttpServletRequest request) {
    
    // Passing false means no new session is created. An existing session is neither required nor
    // used here.
    request.getSession(false);
    // Decode possible encoded parameters.
    URL ditavalUrl = null;
    if(ditaval != null) {
      ditavalUrl = getUrlObject(URLUtil.decodeURIComponent(ditaval));
      // Validate the protocol
      RESTUtil.validateProtocol(ditavalUrl);
      // Inject authenticated user info, if present
      ServletUtil.setUserContext(request, headers, ditavalUrl);
    }
    
    // The map parameter is decoded before parsing because it may arrive encoded. The DITAVAL
    // parameter is decoded the same way, with URLUtil.
    URL url = getUrlObject(ServletUtil.decodeURIComponent(mapUrl));
    // Validate the protocol
    RESTUtil.validateProtocol(url);
    // Inject authenticated user info, if present
    ServletUtil.setUserContext(request, headers, url);

    return getDitaMapTree(url, ditavalUrl);
  }

  /**
   * Loads the map model, stores it in the cache and builds its navigation tree.
   * 
   * @param mapUrl the map url.
   * @param ditavalUrl the ditaval url.
   * 
   * @return the ditamap navigation tree represented as an object.
   */
  SimpleDITAMapTree getDitaMapTree(URL mapUrl, URL ditavalUrl) {
    try {
      // Each call reloads the model and replaces the cached entry for this map and DITAVAL key, so
      // later title requests see the latest load.
      DITAMapModel mapModel = WebappDITAAccess.createDitaMapModel(mapUrl, ditavalUrl);
      // Store created model in the cache.
      CACHE.update(new DITAMapCache.MapCacheKey(mapUrl, ditavalUrl), mapModel);
      
      SimpleDITAMapTree tree = new SimpleDITAMapTree(mapModel);
      // The user info is removed so that credentials are not sent back in the tree.
      tree.setDitamapUrl(URLUtil.clearUserInfo(mapUrl).toExternalForm());
      return tree;
    } catch (DITAMapLoadingException e) {
      // A map that fails to load is reported as a server error.
      throw new InternalServerErrorException(e);
    }
  }
 
  /**
   * Returns the navigation tree of the DITA map from the given context of a DITA Project.
   * <ul>
   *   <li>The map and DITAVAL of the requested context are retrieved from the project and cached.</li>
   *   <li>The project URL and the context id are decoded in this method.</li>
   *   <li>The protocols of the map and DITAVAL URLs are validated.</li>
   * </ul>
   * 
   * @param ditaProjectUrl The DITA Project URL.
   * @param ditaProjectContextId Mandatory param. The ID of the requested Project context
   * @param headers HTTP headers
   * @param request HttpServletRequest.
   * @return the JSON-ed SimpleDITAMapTree of the requested DITA map or "Bad request" HTTP error.
   */
  @POST
  @Path("presentation/byDitaProject/")
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  public SimpleDITAMapTree getDitamapFromProjectRepresentation(
    @FormParam("ditaProjectUrl") String ditaProjectUrl,
    @FormParam("ditaProjectContextId") String ditaProjectContextId,
    @Context HttpHeaders headers,
    @Context HttpServletRequest request) {
   
  // MANDATORY input processing:
    if (ditaProjectContextId == null) {
      // The context id is checked before the project is read, so a missing id never triggers a
      // read.
      throw new javax.ws.rs.BadRequestException("No context id was provided");
    }
    
  // MANDATORY project input parsing flow:
    DitaProject ditaProject = getDitaProject(ServletUtil.decodeURIComponent(ditaProjectUrl), headers, request);

    ditaProjectContextId = ServletUtil.decodeURIComponent(ditaProjectContextId);
    // The map and DITAVAL URLs come from the project file, not the client, so they are
    // protocol-checked here separately.
    URL ditamapUrl = getMapUrl(ditaProject, ditaProjectContextId);
    
    RESTUtil.validateProtocol(ditamapUrl);
    
    URL ditavalUrl = ditaProject.getDitavalUrl(ditaProjectContextId);
    
    if (ditavalUrl != null) {
      RESTUtil.validateProtocol(ditavalUrl);
    }

    return getDitaMapTree(ditamapUrl, ditavalUrl);
  }
 
  /**
   * Utility method that executes the common task of parsing the Project URL and the reading the project resource
   * @param projectUrl the project URL.
   * @param headers HTTP headers.
   * @param request HttpServletRequest.
   * @return the DITA Project
   */
  private DitaProject getDitaProject(
      String projectUrl, 
      HttpHeaders headers,
      HttpServletRequest request) {
    URL ditaProjectUrl = getUrlObject(projectUrl);

    RESTUtil.validateProtocol(ditaProjectUrl);
    
    // The user context is attached only to the project URL. The map and DITAVAL URLs taken from
    // the project receive none here.
    ServletUtil.setUserContext(request, headers, ditaProjectUrl);
    DitaProjectMapper mapper = DitaProjectMapper.createXmlDitaProjectMapper();
    try {
      return mapper.read(ditaProjectUrl);
    } catch (IOException e) {
      // A project that cannot be read is reported to the client as BAD_REQUEST.
      throw new javax.ws.rs.BadRequestException("Cannot read DITA Project resource.");
    }
  }
  
  /**
   * @return The map of the project context.
   * @throws BadRequestException if the project has no context with that id.
   */
  private static URL getMapUrl(DitaProject ditaProject, String ditaProjectContextId) {
    URL mapUrl = ditaProject.getMapUrl(ditaProjectContextId);
    if (mapUrl == null) {
      throw new javax.ws.rs.BadRequestException("Unknown context id: " + ditaProjectContextId);
    }
    return mapUrl;
  }

  /**
   * Returns a map having key the list of element indexes in its parent and value the node title.
   * 
   * @param mapUrl The ditamap URL.
   * @param ditavalUrl The DITAVAL url.
   * @param showExcludedContent True to show all nodes, false to skip nodes which are not resolved to actual content.
   * @param recomputeTitles if it is set to true then the title from the map is ignored, and is recomputed even if the
   *          map was updated.
   * @param nodes the list of nodes which are part of the map. Basically, these will be the DITAMapNode from the UI
   *          which has all the information required to be identified.
   * @param headers      - HTTP headers
   * @param request HttpServletRequest.
   * 
   * @return the Map between the list of integer and the node title.
   */
  @POST
  @Path("titles/")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  public Map<List<Integer>, String> getDitamapNodesTitles(
    @QueryParam("map") String mapUrl,
    @QueryParam("ditaval") String ditavalUrl,
    @QueryParam("showExcludedContent") Boolean showExcludedContent,
    @QueryParam("recomputeTitles") boolean recomputeTitles,
    List<DITAMapNode> nodes, 
    @Context HttpHeaders headers,
    @Context HttpServletRequest request) {
    
    //BEWARE! Additional request params may be present in which case they shall be ignored.
    
    if (showExcludedContent == null) {
      // A missing parameter means all nodes are shown, including excluded content.
      showExcludedContent = true;
    }
    
    URL mapUrlWithContext = getUrlObject(mapUrl);
    RESTUtil.validateProtocol(mapUrlWithContext);
    ServletUtil.setUserContext(request, headers, mapUrlWithContext);

    URL ditavalUrlWithContext = null;
    if (ditavalUrl != null) {
      ditavalUrlWithContext = getUrlObject(ditavalUrl);
      RESTUtil.validateProtocol(ditavalUrlWithContext);
      ServletUtil.setUserContext(request, headers, ditavalUrlWithContext);
    }
    
    // The argument is inverted because the lower layers take the opposite flag, hiding filtered
    // content.
    return extractTitles(mapUrlWithContext, ditavalUrlWithContext, !showExcludedContent, nodes, recomputeTitles);
  }
  
  /**
   * Splits the UI nodes into two parallel lists, hrefs and path hints, kept in the same order. A
   * failure inside the map cache is rethrown as a server error carrying the underlying cause.
   */
  private Map<List<Integer>, String> extractTitles(URL mapUrlWithContext, 
      URL ditavalUrlWithContext, 
      boolean hideFilteredContent,
      List<DITAMapNode> nodes, 
      boolean recomputeTitles) {
    try {
      List<String> nodesHref = new ArrayList<>();
      List<List<Integer>> nodesPathHint = new ArrayList<>();
      for (DITAMapNode node : nodes) {
        nodesHref.add(node.getNodeUrl());
        nodesPathHint.add(node.getPathInMapHint());
      }
      
      return getDitamapNodesTitles(mapUrlWithContext, 
          ditavalUrlWithContext, 
          hideFilteredContent, 
          nodesHref, 
          nodesPathHint,
          recomputeTitles);
    } catch (ExecutionException e) {
      throw new InternalServerErrorException(e.getCause());
    }
  }
  
  
  /**
   * Returns a map having key the list of element indexes in its parent and 
   * value the node title based on the supplied ditamap from DITA Project.
   * <ul>
   *   <li>The map is taken from the cache.</li>
   *   <li>The context id is decoded in this method.</li>
   *   <li>The protocols of the map and DITAVAL URLs are validated.</li>
   * </ul>
   * 
   * @param ditaProjectUrl The DITA Project URL. Query param.
   * @param ditaProjectContextId Mandatory query param.
   * @param showExcludedContent The show excluded content query param. True to show all nodes, false to skip nodes which are not resolved to
   * actual content.
   * @param recomputeTitles The recompute titles query param. If true then the title from the map is ignored, and is recomputed even 
   * if the map was updated.
   * @param nodes the list of nodes which are part of the map. Basically, these will be the DITAMapNodes from the UI
   *          which has all the information required to be identified. Request body entity.
   * @param headers HTTP headers
   * @param request HttpServletRequest.
   * 
   * @return The map with key the node path and value the node title.
   */
  @POST
  @Path("titles/byDitaProject/")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  public Map<List<Integer>, String> getDitamapFromProjectNodesTitles(
    @QueryParam("ditaProjectUrl") String ditaProjectUrl,
    @QueryParam("ditaProjectContextId") String ditaProjectContextId,
    @QueryParam("showExcludedContent") boolean showExcludedContent,
    @QueryParam("recomputeTitles") boolean recomputeTitles,
    List<DITAMapNode> nodes, 
    @Context HttpHeaders headers,
    @Context HttpServletRequest request){
    
    //BEWARE! Additional request params may be present in which case they shall be ignored.
    // MANDATORY input processing:
    if (ditaProjectContextId == null) {
      throw new javax.ws.rs.BadRequestException("No context id was provided");
    }
    
    // MANDATORY project input parsing flow:
    DitaProject ditaProject = getDitaProject(ditaProjectUrl, headers, request);
  
    ditaProjectContextId = ServletUtil.decodeURIComponent(ditaProjectContextId);
    URL mapUrlWithContext = getMapUrl(ditaProject, ditaProjectContextId);
    
    RESTUtil.validateProtocol(mapUrlWithContext);
    
    URL ditavalUrlWithContext = ditaProject.getDitavalUrl(ditaProjectContextId);
    
    if (ditavalUrlWithContext != null) {
      RESTUtil.validateProtocol(ditavalUrlWithContext);
    }
    
    // A missing showExcludedContent here becomes false, which hides filtered content, unlike the
    // titles endpoint where null means show all.
    return extractTitles(mapUrlWithContext, ditavalUrlWithContext, !showExcludedContent, nodes, recomputeTitles);
  }
  
  /**
   * Get the titles for the corresponding nodes. The nodes are specified as href with their path in map hint.
   * <p>
   * The map is taken from the cache, based on the map URL and the DITAVAL URL.
   * <p>
   * 
   * @param mapUrl The ditamap URL.
   * @param ditavalUrlWithContext The DitaVal url
   * @param hideFilteredContent True to hide filtered content.
   * @param nodesHrefs The nodes document URLs.
   * @param nodesPathHints the nodes path hint received from the UI traversed to the ditamap.
   * @param recomputeTitles if it is set to true then the title from the map is ignored, and is recomputed even if the
   *          map was updated.
   * 
   * @return A map with type key node path in map (as used in the UI) and value the title.
   * @throws ExecutionException if an error occurs invoking the function that supplies the value for the map.
   */
  Map<List<Integer>, String> getDitamapNodesTitles(
      URL mapUrl, 
      URL ditavalUrlWithContext,
      boolean hideFilteredContent, 
      List<String> nodesHrefs,
      List<List<Integer>> nodesPathHints , 
      boolean recomputeTitles) throws ExecutionException {
    
    // Each href is paired with the hint at the same index, so the two lists must be the same
    // length.
    if (nodesHrefs.size() != nodesPathHints.size()) {
      throw new IllegalArgumentException("Each node should have one hint path.");
    }
    
    // The map model is read from the cache under the same map and DITAVAL key that getDitaMapTree
    // stores, so a presentation request for that pair normally comes first.
    DITAMapModel mapModel =
        CACHE.getCachedMap(new DITAMapCache.MapCacheKey(mapUrl, ditavalUrlWithContext));
    
    DITAMapNodeFinder nodeFinder = new DITAMapNodeFinder(mapModel, hideFilteredContent);
    
    return getDitamapNodesTitles(mapModel, nodeFinder, nodesHrefs, nodesPathHints, recomputeTitles);
  }

  /**
   * Get the ditamap nodes titles.
   * @param mapModel            - map model.
   * @param nodeFinder          - node finder.
   * @param nodesHrefs          - list of href.
   * @param nodesPathHints      - list of path hints.
   * @param recomputeTitles     - true to recompute the titles.
   * @return the map between the node path hint and the node title.
   */
  private synchronized Map<List<Integer>, String> getDitamapNodesTitles(
      DITAMapModel mapModel,
      DITAMapNodeFinder nodeFinder,
      List<String> nodesHrefs,
      List<List<Integer>> nodesPathHints, 
      boolean recomputeTitles) {
    
    Map<List<Integer>, String> toReturn = new HashMap<>();
    int size = nodesHrefs.size();
    for (int i = 0; i < size; i++) {
      String nodeHref = nodesHrefs.get(i);
      List<Integer> nodesPathHint = nodesPathHints.get(i);
      
      AuthorElement authorElement = nodeFinder.findAuthorElement(nodeHref, nodesPathHint);
      if (authorElement != null) {
        if (recomputeTitles) {
          // Drop the title info stored for the element so that it is recomputed.
          WebappDITAAccess.invalidateDitamapEntryTitleInfo(mapModel, authorElement);
        }
        String title = WebappDITAAccess.getDitamapEntryTitle(mapModel, authorElement);
        // The key is the UI path hint. If two nodes share a hint, the later one replaces the
        // earlier one.
        toReturn.put(nodesPathHint, title);
      } else {
        log.warn(
            "Fail to identify the AuthorElement for " + URLUtil.clearUserInfo(mapModel.getUrl()) + " " + nodeHref + " " +
                nodesPathHint);
      }
    }
    return toReturn;
  }
  
  @VisibleForTesting
  static void resetCache() {
    // Clears the shared static cache so that tests do not see models loaded by earlier requests.
    CACHE.resetCache();
  }
  

}
