package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.servlet.config.SessionInvalidator;

/**
 * The real application, started from its web.xml in embedded Jetty on a free loopback port.
 */
class WebappServer {

  final Server server = new Server();
  /**
   * Filled by the appender that start adds to the root logger, so events from any logger in the
   * JVM land here once start has run.
   */
  final List<LoggingEvent> errors = new ArrayList<>();
  /**
   * No cookie handler is set, so a session reaches the server only through a Cookie header that
   * the test passes itself.
   */
  final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
  /**
   * Stays 0 until start returns; after that it holds the port actually bound, which is chosen by
   * the system when fixedPort is 0.
   */
  int port;

  WebappServer start() throws Exception {
    return start(0, null);
  }

  /**
   * @param fixedPort The port, or 0 for any free one.
   * @param shiroIni The Shiro settings file to use instead of WEB-INF/shiro.ini, or null.
   */
  WebappServer start(int fixedPort, File shiroIni) throws Exception {
    Logger.getRootLogger().addAppender(new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
        // Keeps ERROR and FATAL events; WARN and lower levels are dropped.
        if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
          errors.add(event);
        }
      }

      @Override
      public void close() {
      }

      @Override
      public boolean requiresLayout() {
        // Events are stored as objects and never formatted, so no layout is needed.
        return false;
      }
    });
    ServerConnector connector = new ServerConnector(server);
    // Listening on loopback only keeps the server unreachable from other machines.
    connector.setHost("127.0.0.1");
    connector.setPort(fixedPort);
    server.addConnector(connector);
    WebAppContext context = new WebAppContext();
    context.setContextPath("/");
    context.setWar(new File("src/main/webapp").getAbsolutePath());
    // With parent loader priority, the webapp looks up classes in the test's class path first, so
    // it shares classes and their static state with the test code.
    context.setParentLoaderPriority(true);
    if (shiroIni != null) {
      // Shiro's servlet environment reads this context parameter as the location of its settings,
      // given here as a file URI.
      context.setInitParameter("shiroConfigLocations", shiroIni.toURI().toString());
    }
    // The caller that adds privileges to a session (a sign-in), or ends it, is played by this servlet.
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Path info is relative to the servlet mapping, so a request to /test-session/supersede
        // gives "/supersede".
        if ("/supersede".equals(req.getPathInfo())) {
          // Falls through after preparing, so the body is the id of whatever session the request
          // holds afterwards.
          SessionInvalidator.getOrCreate(req.getServletContext()).prepareSessionForAddingPrivileges();
        } else if ("/end".equals(req.getPathInfo())) {
          req.getSession().invalidate();
          // Returns with an empty body, so no new session is created after the invalidation.
          return;
        }
        // For any other path, a session is created if none exists, and its id is written; for
        // example, a first GET of /test-session/ answers with the new id and a JSESSIONID cookie.
        resp.getWriter().write(req.getSession(true).getId());
      }
    }), "/test-session/*");
    // Registers the JSR 356 container on the context; this has to happen before server.start
    // deploys the context.
    WebSocketServerContainerInitializer.configure(context, null);
    server.setHandler(context);
    server.start();
    // Read after start, because the connector is bound only then.
    port = connector.getLocalPort();
    return this;
  }

  HttpResponse<String> get(String path, String... headers) throws Exception {
    return send(HttpRequest.newBuilder(uri(path)).GET(), headers);
  }

  /**
   * Content-Type is set first; any extra headers are added in send as name and value pairs.
   */
  HttpResponse<String> post(String path, String contentType, String body, String... headers) throws Exception {
    return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", contentType)
        .POST(HttpRequest.BodyPublishers.ofString(body)), headers);
  }

  private HttpResponse<String> send(HttpRequest.Builder builder, String... headers) throws Exception {
    // The builder takes alternating names and values, for example "Cookie", "JSESSIONID=abc", and
    // rejects an odd count; the guard skips the call when no headers are given.
    if (headers.length > 0) {
      builder.headers(headers);
    }
    return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
  }

  URI uri(String path) {
    return URI.create("http://127.0.0.1:" + port + path);
  }

  /**
   * @return The session cookie the response sets, as "name=value", or null.
   */
  static String sessionCookie(HttpResponse<?> response) {
    // Turns a header such as "JSESSIONID=abc; Path=/; HttpOnly" into "JSESSIONID=abc", skips the
    // deleteMe value that clears the cookie, and keeps the first match.
    return response.headers().allValues("Set-Cookie").stream()
        .filter(c -> c.startsWith("JSESSIONID=") && !c.startsWith("JSESSIONID=deleteMe"))
        .map(c -> c.substring(0, c.indexOf(';')))
        .findFirst().orElse(null);
  }

  /**
   * @return The JSON of an answer that must be 200 OK.
   */
  static JsonNode json(HttpResponse<String> response) throws Exception {
    // The body is the failure message, so a failed check shows what the server answered.
    assertEquals(response.body(), 200, response.statusCode());
    return new ObjectMapper().readTree(response.body());
  }

  /**
   * @return The value encoded for a query or a form.
   */
  static String param(String value) {
    // Spaces become "+" and reserved characters are percent-encoded; for example, "a b&c" gives
    // "a+b%26c".
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  void stop() throws Exception {
    server.stop();
  }
}
