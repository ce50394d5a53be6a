package ro.dalvetec.servlet;

import java.net.http.HttpResponse;

/**
 * Lets tests of other packages start the application.
 */
public class WebappServerAccess {

  private final WebappServer server;

  private WebappServerAccess(WebappServer server) {
    this.server = server;
  }

  public static WebappServerAccess start() throws Exception {
    return new WebappServerAccess(new WebappServer().start());
  }

  /**
   * Starts the application on a given port with other Shiro settings.
   */
  public static WebappServerAccess start(int port, java.io.File shiroIni) throws Exception {
    return new WebappServerAccess(new WebappServer().start(port, shiroIni));
  }

  public HttpResponse<String> get(String path, String... headers) throws Exception {
    return server.get(path, headers);
  }

  public static String sessionCookie(HttpResponse<?> response) {
    return WebappServer.sessionCookie(response);
  }

  public void stop() throws Exception {
    server.stop();
  }
}
