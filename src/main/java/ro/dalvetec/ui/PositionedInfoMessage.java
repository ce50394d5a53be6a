package ro.dalvetec.ui;

import java.util.function.Supplier;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The message of a document positioned info, as shown in the results.
 */
public class PositionedInfoMessage {
  private final DocumentPositionedInfo info;
  private final Supplier<String> messageProvider;

  /**
   * @param info The info.
   * @param messageProvider Gives the message text.
   */
  public PositionedInfoMessage(DocumentPositionedInfo info, Supplier<String> messageProvider) {
    this.info = info;
    this.messageProvider = messageProvider;
  }

  public DocumentPositionedInfo getInfo() {
    return info;
  }

  public String getMessage() {
    // The provider is asked on every call, so the text may change between calls. With no provider,
    // info must not be null.
    return messageProvider != null ? messageProvider.get() : info.getMessage();
  }
}
