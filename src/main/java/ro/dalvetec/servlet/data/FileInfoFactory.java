package ro.dalvetec.servlet.data;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.net.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.servlet.ReadOnlyStateLoadingOptions;
import ro.dalvetec.servlet.util.ApplicationUserUtils;

public class FileInfoFactory {

  private static final Logger log = LoggerFactory.getLogger(FileInfoFactory.class);

  /**
   * Build the info for the file at the given URL.
   * 
   * @param docUrl URL pointing to the file.
   * @param contentType The media type.
   * @param readOnlyOptions Read only state options.
   * @param content Text content if loaded already or {@code null}
   * @param contextId The id of the current session context.
   * @return An instance of {@link FileInfo}.
   */
  public FileInfo getFileInfo(
      URL docUrl,
      String contentType, 
      ReadOnlyStateLoadingOptions readOnlyOptions,
      String content,
      String contextId) {
    String authenticatedUserName = ApplicationUserUtils.getAuthenticatedUserName(contextId);
    // Only text and JSON media types get their content loaded; all others return type info only.
    if (contentType.startsWith("text/") || contentType.startsWith("application/json")) {

      // If we received content.
      if (content != null) {
        // Supplied content skips the fetch, so no response headers exist and only the service
        // read-only state applies.
        ReadOnlyReason reason = getReadOnlyReasonForNonXmlFile(readOnlyOptions).orElse(null);
        return new FileInfoWithContent(content, contentType, reason, authenticatedUserName);
      }

      String encoding = getEncodingFromContentType(contentType);
      try {
        // The URL is rebuilt from its external form, so it is resolved again rather than reusing
        // the caller's instance.
        URLConnection connection = new URL(docUrl.toExternalForm()).openConnection();
        try (InputStream inputStream = QuietClosable.from(connection.getInputStream())) {
          String documentContent = IOUtils.toString(inputStream, encoding);
          ReadOnlyReason reason = getReadOnlyReasonForNonXmlFile(readOnlyOptions, connection).orElse(null);
          // Check for Etag
          String etag = connection.getHeaderField("ETag");
          return new FileInfoWithContent(documentContent, contentType, reason, authenticatedUserName, etag);
        }
      } catch (IOException e) {
        // A read failure returns plain FileInfo without content instead of throwing.
        return new FileInfo(contentType, authenticatedUserName);
      }
    } else {
      return new FileInfo(contentType, authenticatedUserName);
    }
  }
  
  
  /**
   * Get the URL read only state if available else the service read only state.
   * 
   * @param readOnlyOptions The service read only state options.
   * @param connection When read only state is available as response headers is used else the service read only state is used.
   * @return The read only reason if available.
   */
  @VisibleForTesting
  public Optional<ReadOnlyReason> getReadOnlyReasonForNonXmlFile(ReadOnlyStateLoadingOptions readOnlyOptions, URLConnection connection) {
    String readOnly = connection.getHeaderField("oxygen_read_only");
    Optional<ReadOnlyReason> reason;
    // The presence of the read-only header alone decides; the reason and code headers may still be
    // null.
    if (readOnly != null) {
      String readOnlyReason = connection.getHeaderField("oxygen_read_only_reason");
      String readOnlyReasonCode = connection.getHeaderField("oxygen_read_only_reason_code");
      reason = Optional.of(new ReadOnlyReason(readOnlyReason, readOnlyReasonCode));
    } else {
      reason = getReadOnlyReasonForNonXmlFile(readOnlyOptions);
    }
    return reason;
  }

  /**
   * Get the service read only state.
   * 
   * @param readOnlyOptions The service read only state options.
   * @return The read only reason if available.
   */
  private Optional<ReadOnlyReason> getReadOnlyReasonForNonXmlFile(
      ReadOnlyStateLoadingOptions readOnlyOptions) {
    Optional<ReadOnlyReason> reason = readOnlyOptions.getReadOnlyReason();
    // Add a default read only reason if required.
    if (readOnlyOptions.isReadOnly() && !reason.isPresent()) {
      reason = Optional.of(new ReadOnlyReason(null, null));
    }
    return reason;
  }
  
  private String getEncodingFromContentType(String contentType) {
    String encoding = "UTF-8";
    try {
      // Example: "text/plain; charset=ISO-8859-1" yields ISO-8859-1; with no charset the result is
      // UTF-8.
      com.google.common.base.Optional<Charset> charset = MediaType.parse(contentType).charset();
      
      encoding = charset
          .or(StandardCharsets.UTF_8)
          .displayName();
    } catch (IllegalArgumentException e) {
      // fallback to default
      log.info("Invalid media type format {}", contentType);
    }
    return encoding;
  }

}
