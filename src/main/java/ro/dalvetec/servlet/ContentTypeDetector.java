package ro.dalvetec.servlet;

import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.net.URL;
import java.util.Map;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Helper class to detect the content type from the extension of a file from URL.
 */
public class ContentTypeDetector {

  /**
   * Special internal broken XML type.
   */
  private static final MediaType BROKEN_XML_MEDIA_TYPE = MediaType.create("text", "broken-xml");

  /**
   * Markdown media type.
   */
  private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.create("text", "markdown");

  /**
   *  The predefined mapping of extensions to MIME types.
   */
  private static final Map<String, MediaType> EXT_TO_MIME_TYPE = new ImmutableMap.Builder<String, MediaType>()
      .put("txt", MediaType.PLAIN_TEXT_UTF_8)
      .put("js", MediaType.TEXT_JAVASCRIPT_UTF_8)
      .put("css", MediaType.CSS_UTF_8)
      .put("md", MARKDOWN_MEDIA_TYPE)
      .put("mdown", MARKDOWN_MEDIA_TYPE)
      .put("markdown", MARKDOWN_MEDIA_TYPE)
      .put("markdn", MARKDOWN_MEDIA_TYPE)
      .put("json", MediaType.PLAIN_TEXT_UTF_8)
      .put("jsonl", MediaType.PLAIN_TEXT_UTF_8)
      .put("dtd", MediaType.PLAIN_TEXT_UTF_8)
      .put("ent", MediaType.PLAIN_TEXT_UTF_8)
      .put("fo", MediaType.PLAIN_TEXT_UTF_8)
      .put("less", MediaType.PLAIN_TEXT_UTF_8)
      .put("mathml", MediaType.PLAIN_TEXT_UTF_8)
      .put("mc", MediaType.PLAIN_TEXT_UTF_8)
      .put("mg", MediaType.PLAIN_TEXT_UTF_8)
      .put("mod", MediaType.PLAIN_TEXT_UTF_8)
      .put("nvdl", MediaType.PLAIN_TEXT_UTF_8)
      .put("rng", MediaType.PLAIN_TEXT_UTF_8)
      .put("rnc", MediaType.PLAIN_TEXT_UTF_8)
      .put("sch", MediaType.PLAIN_TEXT_UTF_8)
      .put("svg", MediaType.PLAIN_TEXT_UTF_8)
      .put("wsdl", MediaType.PLAIN_TEXT_UTF_8)
      .put("xhtml", MediaType.PLAIN_TEXT_UTF_8)
      .put("xpl", MediaType.PLAIN_TEXT_UTF_8)
      .put("xq", MediaType.PLAIN_TEXT_UTF_8)
      .put("xql", MediaType.PLAIN_TEXT_UTF_8)
      .put("xqm", MediaType.PLAIN_TEXT_UTF_8)
      .put("xquery", MediaType.PLAIN_TEXT_UTF_8)
      .put("xqy", MediaType.PLAIN_TEXT_UTF_8)
      .put("xsd", MediaType.PLAIN_TEXT_UTF_8)
      .put("xsl", MediaType.PLAIN_TEXT_UTF_8)
      .put("xslt", MediaType.PLAIN_TEXT_UTF_8)
      .put("xspec", MediaType.PLAIN_TEXT_UTF_8)
      .put("mf", MediaType.PLAIN_TEXT_UTF_8)
      .put("vmoptions", MediaType.PLAIN_TEXT_UTF_8)
      .put("sass", MediaType.PLAIN_TEXT_UTF_8)
      .put("ixml", MediaType.PLAIN_TEXT_UTF_8)
      .put("py", MediaType.PLAIN_TEXT_UTF_8)
      .put("ai-ignore", MediaType.PLAIN_TEXT_UTF_8)
      .put("gradle", MediaType.PLAIN_TEXT_UTF_8)
      .put("properties", MediaType.PLAIN_TEXT_UTF_8)
      .put("yaml", MediaType.PLAIN_TEXT_UTF_8)
      .put("yml", MediaType.PLAIN_TEXT_UTF_8)
      .put("sh", MediaType.PLAIN_TEXT_UTF_8)
      .put("bat", MediaType.PLAIN_TEXT_UTF_8)
      .put("gitignore", MediaType.PLAIN_TEXT_UTF_8)
      .put("gitattributes", MediaType.PLAIN_TEXT_UTF_8)
      .put("csv", MediaType.PLAIN_TEXT_UTF_8)
      .put("patch", MediaType.PLAIN_TEXT_UTF_8)
      .put("asciidoc", MediaType.PLAIN_TEXT_UTF_8)
      .put("adoc", MediaType.PLAIN_TEXT_UTF_8)
      .put("asc", MediaType.PLAIN_TEXT_UTF_8)
      .put("rst", MediaType.PLAIN_TEXT_UTF_8)
      .put("dockerfile", MediaType.PLAIN_TEXT_UTF_8)
      .build();

  /**
   * Returns the media type of the given URL, or null if the media type cannot be detected.
   * 
   * @param url URL of the file.
   * 
   * @return The media type of the file or null if the media type cannot be detected.
   */
  public MediaType detect(URL url) {
    // Get the media type from file extension
    String extension = URLUtil.getExtension(url.toExternalForm());
    // Image types are checked first, so an extension known to the image detector wins over any
    // entry in the table below.
    MediaType mediaType = ImageTypeDetector.getImageMediaType(extension);
    if (mediaType == null) {
      // The table keys are all lower case, so the extension is lowered before lookup; "README.MD"
      // then maps to markdown. A URL with no extension gives null here.
      mediaType = extension != null ? EXT_TO_MIME_TYPE.get(extension.toLowerCase()) : null;
    }
    // Only reached when neither images nor the table know the extension.
    if (mediaType == null) {
      // try to see if the file name starts with "." (dot) and if it does, it is a text file
      String fileName = URLUtil.extractFileName(url);
      // A file name beginning with a dot, such as ".editorconfig", is served as UTF-8 plain text
      // even when its extension is unknown. A null file name gives null.
      mediaType = fileName != null && fileName.startsWith(".") ? MediaType.PLAIN_TEXT_UTF_8 : null;
    }
    // Null means the type could not be detected; callers must handle it.
    return mediaType;
  }

  /**
   * @param url Document URL.
   * @return {@code true} if the document has an XML extension.
   */
  public boolean hasXmlExtension(URL url) {
    // xml extension: xml, dita, ditamap, ditaval, bookmap
    String extension = URLUtil.getExtension(url.toExternalForm());
    // The comparison is case sensitive and is made on the extension as returned, so "FILE.XML"
    // does not count as XML here, unlike the lowered lookup in detect.
    return "xml".equals(extension) ||
        "dita".equals(extension) ||
        "ditamap".equals(extension) ||
        "ditaval".equals(extension) ||
        "bookmap".equals(extension);
  }

  /**
   * Detect the content type of a non XML file from an URL. The XML documents will be treated by an internal component.
   *  
   * @param docUrl Document URL
   * 
   * @return The content type of the file loaded from the URL or broken-xml for XML documents if the content type cannot be detected.
   */
  public String detectContentTypeOfNonXmlFileFromUrl(URL docUrl) {
    String contentType = null;
    MediaType mediaType = detect(docUrl);
    // XML extensions are checked only after detect gives nothing, so no entry in the table or
    // image type is ever reported as broken XML.
    if (mediaType == null) {
      // xml extension: xml, dita, ditamap, ditaval, bookmap
      if (hasXmlExtension(docUrl)) {
        // XML documents with no other detected type get the internal text/broken-xml type instead
        // of null.
        mediaType = BROKEN_XML_MEDIA_TYPE;
      }
    }

    if (mediaType != null) {
      // MediaType.toString gives the full form with parameters, for example "text/plain;
      // charset=utf-8".
      contentType = mediaType.toString();
    }
    // Null when the extension is neither known nor XML.
    return contentType;
  }
}
