/*
 * Holds a document's rendered content and editing state as public fields for the client. One
 * constructor passes content, content type, read-only reason and user name up to
 * FileInfoWithContent, then flattens each highlight into a plain map.
 */
package ro.dalvetec.servlet.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

public class DocumentInfo extends FileInfoWithContent {

  // Document id
  public String id;
	public String documentTypeId;
	public List<WebappMessage> messages;
	public boolean isDocumentEditable;

  public List<Map<String, Object>> highlights;

  public Integer authorNumber;
	public List<String> activeCssGroups;

  // Track changes mode
  public final boolean isTrackChangesEnabled;

	public DocumentInfo(RenderedContent renderedContent,
      String documentTypeId,
			List<WebappMessage> messages,
			boolean isDocumentEditable,
			ReadOnlyReason readOnlyReason,
      List<PersistentHighlightInfo> highlights,
			Integer authorNumber,
			List<String> activeCssGroups,
      boolean isTrackChangesEnabled,
      String authenticatedUserName) {
		super(renderedContent.content, renderedContent.contentType, readOnlyReason, authenticatedUserName);

		this.documentTypeId = documentTypeId;
		this.messages = messages;
		this.isDocumentEditable = isDocumentEditable;

    // Each PersistentHighlightInfo becomes an ordered map with its marker properties at top level
    // and, only when present, its custom properties nested under one key. For example, markers
    // {color: red} with custom {a: 1} give {color: red, customProperties: {a: 1}}.
    this.highlights = new ArrayList<>(highlights.size());
    for (int i = 0; i < highlights.size(); i++) {
      PersistentHighlightInfo info = highlights.get(i);
      Map<String, Object> highlight = new LinkedHashMap<>();
      highlight.putAll(info.markerProperties);
      if (info.customProperties != null) {
        highlight.put("customProperties", info.customProperties);
      }
      this.highlights.add(highlight);
    }

		this.authorNumber = authorNumber;
		this.activeCssGroups = activeCssGroups;
    this.isTrackChangesEnabled = isTrackChangesEnabled;
	}

  /**
   * The id stays null until this is called; LoadedDocumentInfoFactory sets it as its last step.
   */
  public void setId(String id) {
    this.id = id;
  }

	/**
	 * Adds to the list given to the constructor, so that list must accept additions.
	 */
	public void addMessage(WebappMessage webappMessage) {
		this.messages.add(webappMessage);
	}
}
