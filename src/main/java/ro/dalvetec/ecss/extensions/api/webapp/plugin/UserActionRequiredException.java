package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;

import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;

/**
 * A connection failed because the user must do something first (for example sign in).
 */
public class UserActionRequiredException extends IOException {

  private final WebappMessage userMessage;

  public UserActionRequiredException(WebappMessage userMessage) {
    // The user message's text becomes the exception message. A null userMessage makes this
    // constructor throw NullPointerException.
    super(userMessage.getMessage());
    this.userMessage = userMessage;
  }

  /**
   * @return The message to show the user.
   */
  public WebappMessage getUserMessage() {
    return userMessage;
  }
}
