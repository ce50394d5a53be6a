package ro.dalvetec.servlet;

import com.google.common.net.MediaType;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import ro.dalvetec.servlet.util.RESTUtil;
import ro.dalvetec.servlet.util.URLParams;

/**
 * Serves the assets the client's pages load: framework files (<code>@</code> URLs), files of the
 * CMS (read with the user's context) and images of the class path, each with its content type and
 * caching policy.
 */
@Path("/rest/v28.1.0/load")
public class RESTAssetLoader {

  /**
   * @param url A framework URL, a CMS URL or the path of a class path image.
   * @return The content of the asset.
   */
  @GET
  @ServletUtil.OxyCacheHeadersSet
  public Response load(@QueryParam(URLParams.URL) String url,
      @Context HttpHeaders headers, @Context HttpServletRequest request) {
    try {
      // Only the three URL kinds enabled here are resolved. CMS URLs receive the caller's headers
      // and request so that they are read in the user's context.
      AssetUrlResolver.UrlDescriptor asset = new AssetUrlResolver().allowAutheticatedCmsUrls(headers, request)
          .allowFrameworkUrls().allowClassPathResources().getDescriptorOfUrlToLoad(url);
      MediaType type = new ContentTypeDetector().detect(asset.getUrl());
      byte[] content;
      // The whole asset is read into memory before the response is built. try-with-resources
      // closes the stream even when the read fails.
      try (InputStream in = asset.getUrl().openStream()) {
        content = in.readAllBytes();
      }
      // A type the detector does not know falls back to RESTUtil.APPLICATION_OCTET_STREAM. The
      // caching policy follows the asset's target type, not its URL.
      return Response.ok(content, type != null ? type.toString() : RESTUtil.APPLICATION_OCTET_STREAM)
          .cacheControl(ServletUtil.getCachingPolicyForResource(asset.getTargetType()))
          .build();
    } catch (IOException e) {
      throw RESTUtil.getResponseForIoException(e);
    }
  }
}
