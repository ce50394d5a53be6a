package ro.dalvetec.servlet.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.net.protocol.http.HttpExceptionWithDetails;
import ro.dalvetec.net.protocol.https.HttpsException;
import ro.dalvetec.servlet.ServletUtil;
import ro.dalvetec.servlet.errors.RestResponseException;

/**
 * Static helpers that map IO failures to REST error responses and build file download responses.
 * The plugin workspace is read once, when the class loads.
 */
public class RESTUtil {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(RESTUtil.class);
  /**
   * Content type header.
   */
  public static final String CONTENT_TYPE_HEADER = "Content-Type";
  
  /**
   * Application octet stream for the response header types.
   */
  public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";


  /**
   * Plugin workspace to get the resource bundle.
   */
  private static WebappPluginWorkspace pluginWorkspace = (WebappPluginWorkspace) PluginWorkspaceProvider
      .getPluginWorkspace();
  
  /**
   * File protocol disabled error message
   */
  public static final String FILE_PROTOCOL_DISABLED_ERROR_MESSAGE = "file protocol is disabled";
  
  /**
   * Builds the REST response exception with a user friendly message for the given IOException.
   *
   * @param e IOException that may be user-friendly.
   *
   * @return the REST response exception.
   */
  public static RestResponseException getResponseForIoException(final IOException e) {
    // A UserActionRequiredException takes priority over all other mappings. Its WebappMessage goes
    // to the client as JSON with status 401.
    if (e instanceof UserActionRequiredException) {
      WebappMessage userMessage = ((UserActionRequiredException) e).getUserMessage();
      return getResponseForCustomWebappMessage(userMessage);
    } else {
      // BAD_REQUEST is the default. It is raised to NOT_FOUND for missing files and replaced by
      // PRECONDITION_FAILED for HTTP 412.
      Status statusCode = Status.BAD_REQUEST;
      
      if (isFileMissingException(e)) {
        statusCode = Status.NOT_FOUND;
      }
      
      // An HTTP 412 from the remote server keeps its own reason text as the message, not the
      // localized one, and has status 412.
      if (e instanceof HttpExceptionWithDetails) {
        if (((HttpExceptionWithDetails) e).getReasonCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
          HttpExceptionWithDetails ex = ((HttpExceptionWithDetails) e);
          return new RestResponseException(ex.getReason(),
              Status.PRECONDITION_FAILED, "io_error", e);
        }
      }
      
      // The error code "io_error" is used for every non-user-action case. Only the status and
      // message vary.
      return new RestResponseException(getResponseMessageForIOException(e), statusCode,
          "io_error", e);
    }
  }
  
  /**
   * Handles the exceptions that may have happened during the resaving of the references.
   * 
   * @param refUrlToExceptionMap A map storing exceptions thrown while uploading the references.
   * @throws RestResponseException Thrown exception.
   */
  public static void throwRestResponseForUnsavedReferences(
      final Map<String, IOException> refUrlToExceptionMap) throws RestResponseException {
    // An empty map returns normally. Any entry causes a throw.
    if (!refUrlToExceptionMap.isEmpty()) {
      Map<String, String> refUrlToExceptionMessageMap = new HashMap<String, String>();
      for (Entry<String, IOException> entry : refUrlToExceptionMap.entrySet()) {
        IOException saveException = entry.getValue();
        // The first user-action exception met in map iteration order is thrown at once. The other
        // entries are then dropped, and so is the aggregate response.
        if (saveException instanceof UserActionRequiredException) {
          WebappMessage userMessage = ((UserActionRequiredException) saveException).getUserMessage();
          throw getResponseForCustomWebappMessage(userMessage);
        } else {
          String url = entry.getKey();
          String message = getResponseMessageForIOException(saveException);
          refUrlToExceptionMessageMap.put(url, message);
        }
      }

      // If serialization fails, message stays null and the response is still thrown with that null
      // message.
      String message = null;
      try {
        message = new ObjectMapper().writeValueAsString(refUrlToExceptionMessageMap);
      } catch (JsonProcessingException ex) {
        // Should not happen
        log.warn(ex.toString(), ex);
      }
      
      // The message is a JSON object that maps each reference URL to its user-facing error
      // message.
      throw   new RestResponseException(message, Status.BAD_REQUEST, "references_io_errors");
    }
  }
  
  /**
   * Validate protocol access.
   *
   * @param url The url to validate.
   */
  public static void validateProtocol(URL url) {
    // Verify file protocol access
    if (!SecurityUtil.isProtocolAllowed(url)) {
      // Rejected protocols are reported with the same "io_error" code as read failures, with
      // status 400.
      throw new RestResponseException(
          FILE_PROTOCOL_DISABLED_ERROR_MESSAGE, 
          Status.BAD_REQUEST,
          "io_error");
    }
  }

  /**
   * Gets the user friendly message for the IO Exception that should be send to client.
   *
   * @param e Initial Exception
   * @return String to show to client
   */
  public static String getResponseMessageForIOException(final IOException e) {
    // Messages are localized through the plugin resource bundle. Exceptions that are not
    // recognized keep their own getMessage() text, which may be null.
    PluginResourceBundle messages = pluginWorkspace.getResourceBundle();
    String message = e.getMessage();
    // A missing file is checked before HTTPS problems, so a missing file always gets the
    // "resource_not_found" text.
    if (isFileMissingException(e)) {
      message = messages.getMessage("resource_not_found");
    } else if (e instanceof HttpsException) {
      HttpsException httpsEx = (HttpsException) (e);
      // This is an HTTPS problem.
      message = MessageFormat.format(
          messages.getMessage("https_connection_error"),
          httpsEx.getUrl(),
          "https://help.example/doc/help.php?product=webauthor&pageId=wa-connection-issue");
    }
    return message;
  }

  /**
   * Check if is a file or resource missing from the server.
   *
   * @param e The given exception.
   * @return <code>true</code> if is a file or resource missing from the server
   */
  private static boolean isFileMissingException(final IOException e) {
    // A resource counts as missing for a FileNotFoundException, or for an HTTP exception whose
    // reason code is 404.
    boolean isFileMissing = false;
    if (e instanceof FileNotFoundException) {
      isFileMissing = true;
    } else if (e instanceof HttpExceptionWithDetails) {
      if (((HttpExceptionWithDetails) e).getReasonCode() == HttpURLConnection.HTTP_NOT_FOUND) {
        isFileMissing = true;
      }
    }
    return isFileMissing;
  }
  
  /**
   * Returns the response that should be sent when a WebAppMessage is given.
   *
   * @param userMessage Exception message to be send to client as Json.
   */
  public static RestResponseException getResponseForCustomWebappMessage(WebappMessage userMessage) {
    // "{}" is the fallback body if the message cannot be serialized, so the client still receives
    // valid JSON.
    String message = "{}";
    
    try {
      message = new ObjectMapper().writeValueAsString(userMessage);
    } catch (Exception ex) {
      // Should not happen
      log.warn(ex.toString(), ex);
    }
    // UNAUTHORIZED is the status for every user-action-required message, whatever the message
    // says.
    return new RestResponseException(message, Status.UNAUTHORIZED,
                   "user_action_required_error");
  }
  

  /**
   * Build a download response entity.
   *
   * @param fileName The response file name.
   * @param inputStream The response file input stream with the content.
   *
   * @return javax.ws.rs.core.Response object.
   */
  public static Response buildFileDownloadResponse(String fileName, final InputStream inputStream) {
    // The copy runs lazily, when the JAX-RS runtime writes the entity, not when this method
    // returns.
    StreamingOutput streamingOutput = new StreamingOutput() {
      @Override
      public void write(OutputStream output) throws IOException {
        // The stream is closed after the copy through QuietClosable, so a failure while closing
        // does not abort a response that has already been written.
        try (InputStream stream = QuietClosable.from(inputStream)) {
          ByteStreams.copy(stream, output);
        }
      }
    };

    // The file name is URI-decoded before it goes into the Content-Disposition header. Caching is
    // disabled for downloads.
    ResponseBuilder responseBuilder = Response.ok(streamingOutput)
        .header(CONTENT_TYPE_HEADER, APPLICATION_OCTET_STREAM)
        .header("Content-Disposition",
            "attachment; filename=\"" + URLUtil.decodeURIComponent(fileName) + "\"")
        .header("Content-Description", "File-Transfer")
        .cacheControl(ServletUtil.noCache());
    return responseBuilder.build();
  }
}
