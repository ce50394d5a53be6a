/*
 * STAND-IN for the OpenID Connect provider (sign-in service) that administrators sign in with. The
 * real provider is outside this project. This one listens on 127.0.0.1 only and signs in one user
 * without asking anything: /authorize sends the browser back with a code, /token turns any code
 * into an access token, /userinfo describes the user. Run it with
 *   java -cp ... ro.dalvetec.stubs.oidc.StandInOidcProvider 9999
 * and point oidcApi in WEB-INF/shiro.ini at http://127.0.0.1:9999/authorize, /token and /userinfo.
 */
package ro.dalvetec.stubs.oidc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInOidcProvider {

  private final HttpServer server;

  public StandInOidcProvider(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/authorize", exchange -> {
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      String location = query.get("redirect_uri") + "?code=" + UUID.randomUUID()
          + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Location", location);
      exchange.sendResponseHeaders(302, -1);
      exchange.close();
    });
    // Any code, or none, gets a token; OpenID Connect checks the code and also returns an ID
    // token.
    server.createContext("/token", exchange -> send(exchange,
        "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}"));
    // Answers without a bearer token, which OpenID Connect requires.
    server.createContext("/userinfo", exchange -> send(exchange,
        "{\"sub\":\"admin\",\"email\":\"admin@example.invalid\",\"email_verified\":\"true\",\"name\":\"Administrator\"}"));
  }

  public StandInOidcProvider start() {
    server.start();
    return this;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private static void send(HttpExchange exchange, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return params;
  }

  public static void main(String[] args) throws IOException {
    StandInOidcProvider provider = new StandInOidcProvider(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    System.out.println("OpenID Connect stand-in at http://127.0.0.1:" + provider.getPort());
  }
}
