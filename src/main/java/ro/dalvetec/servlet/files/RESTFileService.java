package ro.dalvetec.servlet.files;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.net.protocol.http.HttpExceptionWithDetails;
import ro.dalvetec.servlet.ServletUtil;
import ro.dalvetec.servlet.errors.RestResponseException;
import ro.dalvetec.servlet.util.SecurityUtil;

/**
 * Offers REST access to files.
 */
@Path("/rest-files/v28.1.0")
public class RESTFileService {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(RESTFileService.class);

  /**
   * Uploads a file to a given URL. Works similar to save-as.
   *
   * @param uploadedFile        The uploaded file to save to the URL.
   * @param headers             REST/HTTP header information.
   * @param request             Servlet request.
   * @param uploadDestination   The URL were to save the file.
   */
  @POST
  @Path("/upload-to-url")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.TEXT_PLAIN)
  public Response uploadFileToUrl(MultipartFormDataInput uploadedFile,
                                  @Context HttpHeaders headers,
                                  @Context HttpServletRequest request,
                                  @QueryParam("upload_destination") String uploadDestination) {
    // The multipart input is closed in finally, so it is released whether the upload succeeds or
    // throws.
    try {
      return uploadFileToUrlInternal(uploadedFile, headers, uploadDestination, request);
    } finally {
      uploadedFile.close();
    }
  }

  /**
   * @see #uploadFileToUrl(MultipartFormDataInput, HttpHeaders, HttpServletRequest, String)
   */
  private Response uploadFileToUrlInternal(MultipartFormDataInput uploadedFile,
                                           HttpHeaders headers,
                                           String uploadDestination,
                                           HttpServletRequest request) {

    // A malformed destination fails here with a 400, before any part of the upload is read.
    URL destinationURL = createDestinationUrlWithUserInfo(headers, uploadDestination, request);
    PluginResourceBundle rb = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();

    String responseMessage = rb.getMessage("File_uploaded_successfully");
    // Each catch below sets this to false and replaces the message. The answer itself is built the
    // same way in every case.
    boolean success = true;

    try (InputStream uploadedFileInputStream = QuietClosable.from(createInputStream(uploadedFile))) {
      uploadInputStreamToUrl(uploadedFileInputStream, destinationURL);

    } catch (HttpExceptionWithDetails detailedException) {
      success = false;
      // A 413 gets its own message and is not logged. Any other HTTP error is logged and reported
      // only as a generic server error.
      if (detailedException.getReasonCode() == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
        responseMessage = rb.getMessage("Uploaded_File_Too_Large");
      } else {
        // The URL is logged with its user info cleared.
        log.error("Error saving file: " + URLUtil.clearUserInfo(destinationURL), detailedException);
        responseMessage = rb.getMessage("Internal_server_error");
      }
    } catch (IOException e) {
      log.error("Error writing file: " + URLUtil.clearUserInfo(destinationURL), e);
      // The exception text goes to the client unchanged. If it is null, escapeJsonString turns it
      // into the text "null".
      responseMessage = e.getMessage();
      success = false;
    } catch (UploadException e) {
      log.error("Error writing file: " + URLUtil.clearUserInfo(destinationURL), e);
      responseMessage = e.getMessage();
      success = false;
    }

    // The file name comes from the destination URL, so it is reported even when the upload failed.
    String uploadedFileName = URLUtil.decodeURIComponent(URLUtil.extractFileName(destinationURL));
    // The status is always 200, and the client reads the outcome from the success flag. The JSON
    // is built by hand, so both strings must pass through escapeJsonString.
    return Response.status(HttpURLConnection.HTTP_OK)
        .entity("{\"success\":" + success + ",\"message\":\"" + escapeJsonString(responseMessage)
            + "\",\"fileName\":\"" + escapeJsonString(uploadedFileName)
            + "\"}").build();
  }

  /**
   * Escapes a value so that it can be placed inside a JSON string literal.
   *
   * @param value The value, may be null.
   * @return The escaped text.
   */
  private static String escapeJsonString(String value) {
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '"' || c == '\\') {
        escaped.append('\\').append(c);
      } else if (c < 0x20) {
        escaped.append(String.format("\\u%04x", (int) c));
      } else {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }

  private void uploadInputStreamToUrl(InputStream inputStream, URL url) throws IOException {
    // The protocol is checked before the connection is opened, so a refused scheme never connects.
    // It answers 400 with the type "io_error".
    if (!SecurityUtil.isProtocolAllowed(url)) {
      throw new RestResponseException(url.getProtocol() + " protocol is not allowed",
          Response.Status.BAD_REQUEST, "io_error");
    }

    // The header marks this write as a save-as to whatever handles the URL's protocol.
    Map<String, String> saveAsHeaders = ImmutableMap.of("oxygen_save_type",
        "save_as");

    URLConnection connection = url.openConnection();
    try (OutputStream destinationOutputStream = URLUtil.openOutputStream(connection, saveAsHeaders)) {
      // The input stream is not closed here, because the caller's try-with-resources owns it.
      IOUtils.copy(inputStream, destinationOutputStream);
    }
  }

  private URL createDestinationUrlWithUserInfo(HttpHeaders headers, String urlString, HttpServletRequest request)
      throws BadRequestException {
    URL url;
    try {
      url = new URL(urlString);
      // The user context is set on the URL before it is returned, so it is already in place when
      // the connection is opened.
      ServletUtil.setUserContext(request, headers, url);
      return url;
    } catch (MalformedURLException e) {
      log.error(e.getMessage(), e);
      // The client gets a bare 400. The cause is only logged.
      throw new BadRequestException();
    }

  }

  /**
   * Returns the input stream for the uploaded file
   *
   * @param uploadedFile the multi form part input
   * @return the input stream for the uploaded file
   */
  private InputStream createInputStream(MultipartFormDataInput uploadedFile) throws IOException, UploadException {

    InputPart inputPart = getUploadedFilePart(uploadedFile);

    return getInputStream(inputPart);
  }

  /**
   * Gets the information from the uploaded part.
   *
   * @param inputPart The uploaded part.
   * @return the information
   */
  private InputStream getInputStream(InputPart inputPart) throws IOException {

    // The part body is read as a raw stream, with no generic type.
    return inputPart.getBody(InputStream.class, null);
  }

  /**
   * Gets the file part from the multipart form data
   *
   * @param uploadedFile the multi form part input
   * @return the part that contains the uploaded file
   */
  private InputPart getUploadedFilePart(MultipartFormDataInput uploadedFile) throws UploadException {

    Map<String, List<InputPart>> uploadForm = uploadedFile.getFormDataMap();
    // The form field must be named "file-upload-input". Only its first part is used, and any
    // further parts are ignored.
    List<InputPart> inputParts = uploadForm.get("file-upload-input");

    if (inputParts == null) {
      log.error("Cannot read uploaded file content");
      // "Bad_request" is a message key. The caller reports the failure inside the 200 JSON answer.
      throw new UploadException("Bad_request");
    }

    return inputParts.get(0);
  }
}
