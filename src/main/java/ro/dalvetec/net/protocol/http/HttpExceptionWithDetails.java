/*
 * Error carrying the HTTP status code and reason text separately, with the message joining them,
 * so code 404 with reason Not Found reads 404 Not Found.
 */
package ro.dalvetec.net.protocol.http;

import java.io.IOException;

/**
 * An HTTP request answered with an error status.
 */
public class HttpExceptionWithDetails extends IOException {

  private final int reasonCode;
  private final String reason;

  public HttpExceptionWithDetails(int reasonCode, String reason) {
    super(reasonCode + " " + reason);
    this.reasonCode = reasonCode;
    this.reason = reason;
  }

  public int getReasonCode() {
    return reasonCode;
  }

  public String getReason() {
    return reason;
  }
}
