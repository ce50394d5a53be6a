package ro.dalvetec.servlet.config;

import javax.servlet.http.HttpServletResponse;

/**
 * Cache headers for answers that must never be cached.
 */
public class CacheControlFilter {

  private CacheControlFilter() {
  }

  /**
   * Forbids caching the response.
   *
   * @param response The response.
   */
  public static void addNoCacheHeaders(HttpServletResponse response) {
    response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=0");
    response.setHeader("Pragma", "no-cache");
    // Expires is set to the epoch, a date already past, so HTTP/1.0 caches treat the response as
    // stale.
    response.setDateHeader("Expires", 0);
  }
}
