/*
 * An immutable message for the web client. It holds a numeric type, a title, the text and whether
 * the user may close it, all set once in the constructor.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

/**
 * A message shown to the user by the web client.
 */
public class WebappMessage {

  private final int type;
  private final String title;
  private final String message;
  private final boolean closable;

  public WebappMessage(int type, String title, String message, boolean closable) {
    this.type = type;
    this.title = title;
    this.message = message;
    this.closable = closable;
  }

  public int getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public boolean isClosable() {
    return closable;
  }
}
