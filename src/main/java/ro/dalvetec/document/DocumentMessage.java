package ro.dalvetec.document;

import java.net.URL;

/**
 * A message about a document (info 0, warning 1, error 2, fatal 3), with its position when known.
 */
public class DocumentMessage {

  private final int type;
  private final String message;
  private String systemId;
  private final int line;
  private final int column;
  private final int endLine;
  private final int endColumn;
  private final URL helpUrl;
  private String origin;

  public DocumentMessage(int type, String message) {
    this(type, message, null, -1, -1, -1, -1, null, false);
  }

  /**
   * @param type The severity.
   * @param message The text.
   * @param systemId The document the message is about.
   * @param line The start line (1-based), -1 if unknown.
   * @param column The start column (1-based), -1 if unknown.
   * @param endLine The end line, -1 if unknown.
   * @param endColumn The end column, -1 if unknown.
   * @param helpUrl Where to read more, or null.
   * @param html Whether the text is HTML.
   */
  public DocumentMessage(int type, String message, String systemId, int line, int column,
      int endLine, int endColumn, URL helpUrl, boolean html) {
    this.type = type;
    this.message = message;
    this.systemId = systemId;
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
    this.helpUrl = helpUrl;
  }

  public int getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  @Override
  public String toString() {
    String[] severity = {"Info", "Warning", "Error", "Fatal"};
    return (origin == null ? "" : origin + " ") + severity[Math.max(0, Math.min(3, type))] + ": "
        + message + (line < 0 ? "" : " [" + systemId + ":" + line + ":" + column + "]")
        + (helpUrl == null ? "" : " (" + helpUrl + ")");
  }
}
