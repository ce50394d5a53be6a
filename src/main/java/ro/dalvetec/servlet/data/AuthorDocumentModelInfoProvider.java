/*
 * Builds the data the client is sent about an open document from its model, its editor access and
 * its editing context. It reads the XML content, read-only state and highlights from the editor.
 * Session settings come from context attributes, and a missing setting gives null, false or an
 * empty list. Each getter reads the model afresh, so the values reflect the document at call time.
 */
package ro.dalvetec.servlet.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.URLStreamHandlerWithContextUtil;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * What the client is sent about an open document. The document's editing context gives the
 * settings of the session: "document-type-id", "peer-id" (the author number), "css-groups" (a list of titles),
 * "track-changes" and "locking-enabled".
 */
public class AuthorDocumentModelInfoProvider {

  private final AuthorDocumentModel model;
  private final AuthorEditorAccess editorAccess;
  private final EditingSessionContext context;

  /**
   * The editor access and editing context are looked up once here and reused by every getter.
   */
  public AuthorDocumentModelInfoProvider(AuthorDocumentModel model) {
    this.model = model;
    this.editorAccess = model.getAuthorAccess().getEditorAccess();
    this.context = editorAccess.getEditingContext();
  }

  /**
   * @return The XML content of the document.
   */
  public RenderedContent renderDocument() {
    // The whole stream is read into memory and decoded as UTF-8.
    try (InputStream in = editorAccess.createContentInputStream()) {
      return new RenderedContent(new String(in.readAllBytes(), StandardCharsets.UTF_8), "application/xml");
    } catch (IOException e) {
      // A read failure gives empty content with the same type, so the caller cannot tell it from
      // an empty document.
      return new RenderedContent("", "application/xml");
    }
  }

  public String getDocumentTypeId() {
    // Null when the attribute is unset; a non-String value would throw ClassCastException.
    return (String) context.getAttribute("document-type-id");
  }

  public List<WebappMessage> getMessages() {
    // Always a new, empty, modifiable list.
    return new ArrayList<>();
  }

  public boolean isDocEditable() {
    // Editable only when the document is not read-only and the user also has edit permission.
    return !model.getAuthorDocumentController().isReadOnly()
        && model.getAuthorDocumentController().hasEditPermission();
  }

  public ReadOnlyReason getReadOnlyReason() {
    // Only a webapp editor access can give a reason; any other access gives null.
    return editorAccess instanceof IWebappAuthorEditorAccess
        ? ((IWebappAuthorEditorAccess) editorAccess).getReadOnlyReason()
        : null;
  }

  public List<PersistentHighlightInfo> getAllHighlights() {
    // Without a highlighter the result is an immutable empty list.
    if (editorAccess.getPersistentHighlighter() == null) {
      return Collections.emptyList();
    }
    return Arrays.stream(editorAccess.getPersistentHighlighter().getHighlights())
        .map(AuthorDocumentModelInfoProvider::toInfo)
        .collect(Collectors.toList());
  }

  private static PersistentHighlightInfo toInfo(AuthorPersistentHighlight highlight) {
    // The LinkedHashMap keeps the keys in the order type, startOffset, endOffset.
    Map<String, Object> marker = new LinkedHashMap<>();
    marker.put("type", highlight.getType().name());
    marker.put("startOffset", highlight.getStartOffset());
    marker.put("endOffset", highlight.getEndOffset());
    return new PersistentHighlightInfo(marker, highlight.getClonedProperties());
  }

  public Integer getAuthorNumber() {
    // Null when unset; the value must be an Integer, or the cast throws.
    return (Integer) context.getAttribute("peer-id");
  }

  @SuppressWarnings("unchecked")
  public List<String> getActiveCssGroups() {
    Object groups = context.getAttribute("css-groups");
    // The cast is unchecked, so a non-List value fails here, but list elements that are not
    // Strings fail only when read.
    return groups == null ? Collections.emptyList() : (List<String>) groups;
  }

  public boolean isTrackChangesEnabled() {
    // Only a Boolean true enables it; a missing attribute gives false.
    return Boolean.TRUE.equals(context.getAttribute("track-changes"));
  }

  public String getStrippedDocumentUrl() {
    return URLStreamHandlerWithContextUtil.getInstance().toStrippedExternalForm(editorAccess.getEditorLocation());
  }

  public boolean isLockingEnabled() {
    return Boolean.TRUE.equals(context.getAttribute("locking-enabled"));
  }

  public long getDocumentLength() {
    // The length of the document's root node, as counted by the document controller.
    return model.getAuthorDocumentController().getAuthorDocumentNode().getLength();
  }
}
