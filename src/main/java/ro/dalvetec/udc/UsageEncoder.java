package ro.dalvetec.udc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Makes a name fit for a usage key.
 */
public class UsageEncoder {

  /**
   * URL form encoding in UTF-8: "a b/c" becomes "a+b%2Fc". A null name throws.
   */
  public static String encode(String name) {
    return URLEncoder.encode(name, StandardCharsets.UTF_8);
  }
}
