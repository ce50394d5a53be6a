package ro.dalvetec.document;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Position;

/**
 * A message (error, warning, info) about a place in a document: system ID, offset and length, and positions that
 * follow edits, kept per editor page.
 */
public class DocumentPositionedInfo {
  public static final int SEVERITY_INFO = 0;
  public static final int SEVERITY_WARN = 1;
  public static final int SEVERITY_ERROR = 2;
  public static final int SEVERITY_FATAL = 3;
  private final int severity;
  private String message;
  private String systemID;
  private int offset = -1;
  private int length;
  private Object data;
  private int line;
  private int column;
  private String imposedInitialPage;
  private final Map<String, Position[]> positions = new HashMap<>();

  public DocumentPositionedInfo(int severity, String message) {
    this.severity = severity;
    this.message = message;
  }

  public DocumentPositionedInfo(int severity, String message, String systemID, int offset, int length) {
    this(severity, message);
    this.systemID = systemID;
    this.offset = offset;
    this.length = length;
  }

  public int getSeverity() {
    return severity;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getSystemID() {
    return systemID;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  /** The line (from 1) of the message in the document's XML text; 0 when not known. */
  public int getLine() {
    return line;
  }

  /** The column (from 1) of the message in the document's XML text. */
  public int getColumn() {
    return column;
  }

  public void setLineColumn(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public String getImposedInitialPage() {
    return imposedInitialPage;
  }

  public void setImposedInitialPage(String imposedInitialPage) {
    this.imposedInitialPage = imposedInitialPage;
  }

  public void setTemporaryPositions(Position start, Position end, String page) {
    // Setting no positions clears the page's positions.
    if (start == null && end == null) {
      positions.remove(page);
    } else {
      positions.put(page, new Position[] {start, end});
    }
  }

  /**
   * @return Gives the message text when it is shown.
   */
  public java.util.function.Supplier<String> getMessageProvider() {
    return this::getMessage;
  }

  public Position[] getStartEndPositions(String page) {
    return positions.get(page);
  }

  @Override
  public String toString() {
    return message + " [" + systemID + " " + offset + "+" + length + "]";
  }
}
