package ro.dalvetec.basic.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.net.protocol.http.HttpExceptionWithDetails;

/**
 * URL helpers.
 */
public class URLUtil {

  /**
   * The password part of a user info inside a URL: {@code scheme://user:password@host}.
   */
  private static final Pattern USER_PASSWORD = Pattern.compile("(\\b[a-zA-Z][a-zA-Z0-9+.\\-]*://[^/:@\\s]*):([^/@\\s]*)@");

  /**
   * Characters that encodeURIComponent leaves as they are (besides letters and digits).
   */
  private static final String URI_COMPONENT_UNRESERVED = "-_.!~*'()";

  /**
   * Characters that may stay unescaped in a whole URL ({@link #correct(URL)}).
   */
  private static final String URL_ALLOWED = "-_.!~*'();/?:@&=+$,#[]%";

  private URLUtil() {
  }

  /**
   * The extension of the last path segment of a path or URL (query and fragment left out), without
   * the dot. Case is kept.
   *
   * @param path The path or URL text.
   * @return The extension, or null when the last segment has none.
   */
  public static String getExtension(String path) {
    String name = extractFileName(path);
    if (name == null) {
      return null;
    }
    int dot = name.lastIndexOf('.');
    return dot == -1 ? null : name.substring(dot + 1);
  }

  /**
   * The last path segment of a URL text, without query and fragment.
   *
   * @param location The URL text.
   * @return The file name (empty when the path ends with "/"), or null for null.
   */
  public static String extractFileName(String location) {
    if (location == null) {
      return null;
    }
    String path = stripQueryAndFragment(location);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /**
   * The last path segment of a URL.
   *
   * @param url The URL.
   * @return The file name, or null for null.
   */
  public static String extractFileName(URL url) {
    return url == null ? null : extractFileName(url.getPath());
  }

  /**
   * The file of a {@code file:} URL.
   *
   * @param url The URL.
   * @param mustExist When true, a file that does not exist gives null.
   * @param absolute When true, the absolute file is returned.
   * @param canonical When true, the canonical file is returned (falls back to the absolute one).
   * @return The file, or null when the URL is not a {@code file:} URL.
   */
  public static File getFileFromFileUrl(URL url, boolean mustExist, boolean absolute, boolean canonical) {
    if (url == null || !"file".equalsIgnoreCase(url.getProtocol())) {
      return null;
    }
    File file;
    try {
      file = new File(new URI("file", null, uncorrect(url.getPath()), null));
    } catch (URISyntaxException | IllegalArgumentException e) {
      file = new File(uncorrect(url.getPath()));
    }
    if (absolute || canonical) {
      file = file.getAbsoluteFile();
    }
    if (canonical) {
      try {
        file = file.getCanonicalFile();
      } catch (IOException e) {
        // Keep the absolute file.
      }
    }
    return mustExist && !file.exists() ? null : file;
  }

  /**
   * The absolute file of a {@code file:} URL.
   *
   * @param url The URL.
   * @return The file, or null when the URL is not a {@code file:} URL.
   */
  public static File getAbsoluteFileFromFileUrl(URL url) {
    return getFileFromFileUrl(url, false, true, false);
  }

  /**
   * The path of a URL relative to a base URL.
   *
   * @param base The base (a folder URL ends with "/").
   * @param url The URL to make relative.
   * @return The relative path, or the URL's external form when it is not under the base.
   */
  public static String makeRelative(URL base, URL url) {
    try {
      URI baseUri = base.toURI();
      URI uri = url.toURI();
      URI relative = baseUri.relativize(uri);
      if (!relative.isAbsolute()) {
        return relative.getRawPath()
            + (relative.getRawQuery() != null ? "?" + relative.getRawQuery() : "")
            + (relative.getRawFragment() != null ? "#" + relative.getRawFragment() : "");
      }
    } catch (URISyntaxException e) {
      // Not a valid URI, no relative form.
    }
    return url.toExternalForm();
  }

  /**
   * The URL without its query (the fragment is kept).
   *
   * @param url The URL.
   * @return The URL without query.
   * @throws MalformedURLException When the rebuilt URL is not valid.
   */
  public static URL removeQuery(URL url) throws MalformedURLException {
    if (url == null || url.getQuery() == null) {
      return url;
    }
    String form = url.toExternalForm();
    int q = form.indexOf('?');
    int hash = form.indexOf('#', q);
    String withoutQuery = form.substring(0, q) + (hash != -1 ? form.substring(hash) : "");
    return new URL(url, withoutQuery);
  }

  /**
   * The URL without its user info (user name and password).
   *
   * @param url The URL.
   * @return The URL without user info; null for null.
   */
  public static URL clearUserInfo(URL url) {
    if (url == null || url.getUserInfo() == null) {
      return url;
    }
    String form = url.toExternalForm();
    int at = form.indexOf(url.getUserInfo() + "@");
    String cleared = form.substring(0, at) + form.substring(at + url.getUserInfo().length() + 1);
    try {
      return new URL(url, cleared);
    } catch (MalformedURLException e) {
      return url;
    }
  }

  /**
   * Replaces the passwords of the URLs found in a text with "***".
   *
   * @param text The text.
   * @return The text without passwords; null for null.
   */
  public static String filterPasswords(String text) {
    if (text == null) {
      return null;
    }
    Matcher matcher = USER_PASSWORD.matcher(text);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + ":***@"));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Decodes a text encoded as the JavaScript {@code encodeURIComponent} does (a "+" stays "+").
   *
   * @param component The encoded text.
   * @return The decoded text; a bad escape is left as it is.
   */
  public static String decodeURIComponent(String component) {
    if (component == null || component.indexOf('%') == -1) {
      return component;
    }
    StringBuilder sb = new StringBuilder(component.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < component.length()) {
      char c = component.charAt(i);
      if (c == '%' && i + 2 < component.length() && isHex(component.charAt(i + 1)) && isHex(component.charAt(i + 2))) {
        bytes.reset();
        while (i + 2 < component.length() && component.charAt(i) == '%'
            && isHex(component.charAt(i + 1)) && isHex(component.charAt(i + 2))) {
          bytes.write(Integer.parseInt(component.substring(i + 1, i + 3), 16));
          i += 3;
        }
        sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
      } else {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }

  /**
   * Encodes a text as the JavaScript {@code encodeURIComponent} does: every UTF-8 byte except
   * letters, digits and {@code - _ . ! ~ * ' ( )} becomes a %XX escape.
   *
   * @param component The text.
   * @return The encoded text; null for null.
   */
  public static String encodeURIComponent(String component) {
    return component == null ? null : encode(component, URI_COMPONENT_UNRESERVED);
  }

  /**
   * Escapes the characters that are not allowed in a URL (spaces, non-ASCII), keeping the existing
   * escapes.
   *
   * @param url The URL.
   * @return The corrected URL; null for null.
   * @throws MalformedURLException When the corrected text is not a URL.
   */
  public static URL correct(URL url) throws MalformedURLException {
    if (url == null) {
      return null;
    }
    String form = url.toExternalForm();
    String corrected = encode(form, URL_ALLOWED);
    return corrected.equals(form) ? url : new URL(url, corrected);
  }

  /**
   * The URL of a file.
   *
   * @param file The file.
   * @return The escaped {@code file:} URL of its absolute path.
   * @throws MalformedURLException When no URL can be made.
   */
  public static URL correct(File file) throws MalformedURLException {
    return file.getAbsoluteFile().toURI().toURL();
  }

  /**
   * Decodes the %XX escapes of a URL or file name so that it reads as typed.
   *
   * @param text The escaped text.
   * @return The readable text; null for null.
   */
  public static String uncorrect(String text) {
    return decodeURIComponent(text);
  }

  /**
   * A readable description of a URL: the path of a local file, else the URL without user info.
   *
   * @param url The URL.
   * @return The description; "null" for null.
   */
  public static String getDescription(URL url) {
    if (url == null) {
      return "null";
    }
    File file = getAbsoluteFileFromFileUrl(url);
    if (file != null) {
      return file.getPath();
    }
    return uncorrect(clearUserInfo(url).toExternalForm());
  }

  /**
   * The last modification time of the resource of a URL.
   *
   * @param url The URL.
   * @return The time in milliseconds, or 0 when it is not known.
   */
  public static long getTimeStamp(URL url) {
    File file = getAbsoluteFileFromFileUrl(url);
    if (file != null) {
      return file.lastModified();
    }
    try {
      URLConnection connection = url.openConnection();
      try {
        return connection.getLastModified();
      } finally {
        if (connection instanceof HttpURLConnection) {
          ((HttpURLConnection) connection).disconnect();
        }
      }
    } catch (IOException e) {
      return 0;
    }
  }

  /**
   * Opens a stream that writes to the resource of a connection.
   *
   * @param connection The connection.
   * @return The stream.
   * @throws IOException When the resource cannot be written.
   */
  public static OutputStream openOutputStream(URLConnection connection) throws IOException {
    return openOutputStream(connection, Collections.emptyMap());
  }

  /**
   * Opens a stream that writes to the resource of a connection. A {@code file:} URL is written
   * directly to the file. For HTTP, closing the stream sends the request and an error reply is
   * thrown as an HttpExceptionWithDetails.
   *
   * @param connection The connection.
   * @param headers Request headers to add.
   * @return The stream.
   * @throws IOException When the resource cannot be written.
   */
  public static OutputStream openOutputStream(URLConnection connection, Map<String, String> headers) throws IOException {
    File file = getAbsoluteFileFromFileUrl(connection.getURL());
    if (file != null) {
      return new FileOutputStream(file);
    }
    connection.setDoOutput(true);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    OutputStream out = connection.getOutputStream();
    if (!(connection instanceof HttpURLConnection)) {
      return out;
    }
    HttpURLConnection http = (HttpURLConnection) connection;
    return new FilterOutputStream(out) {
      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
      }

      @Override
      public void close() throws IOException {
        super.close();
        int code = http.getResponseCode();
        if (code >= 400) {
          throw new HttpExceptionWithDetails(code, http.getResponseMessage());
        }
      }
    };
  }

  private static String stripQueryAndFragment(String location) {
    int end = location.length();
    int q = location.indexOf('?');
    if (q != -1) {
      end = q;
    }
    int hash = location.indexOf('#');
    if (hash != -1 && hash < end) {
      end = hash;
    }
    return location.substring(0, end);
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) != -1;
  }

  private static String encode(String text, String allowed) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < 0x80 && (Character.isLetterOrDigit(c) || allowed.indexOf(c) != -1)) {
        sb.append(c);
      } else {
        int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
        for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
          sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
              .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        i = end - 1;
      }
    }
    return sb.toString();
  }
}
