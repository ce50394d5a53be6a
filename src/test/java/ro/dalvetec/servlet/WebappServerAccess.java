package ro.dalvetec.servlet;

import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;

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
   * Starts the application with the administrators' sign-in of shiro.ini turned on and pointed at
   * an OpenID Connect provider.
   */
  public static WebappServerAccess startWithAdminSignIn(String providerUrl) throws Exception {
    int port;
    // A free port is taken now, since the settings must name the application's address before it
    // starts.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String ini = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/shiro.ini").toPath()))
        .replaceAll("(?m)^#(oidc|authc|securityManager\\.realms|/admin)", "$1")
        .replace("https://login.example", providerUrl)
        .replace("http://localhost:8080", "http://127.0.0.1:" + port);
    File iniFile = File.createTempFile("shiro", ".ini");
    iniFile.deleteOnExit();
    Files.write(iniFile.toPath(), ini.getBytes());
    return new WebappServerAccess(new WebappServer().start(port, iniFile));
  }

  /**
   * @return The application's address, without a slash at the end.
   */
  public String base() {
    return server.uri("").toString();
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
