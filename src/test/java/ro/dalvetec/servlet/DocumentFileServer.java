package ro.dalvetec.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The server the documents live on, for the tests and the README: Tomcat's default servlet serving
 * a folder on 127.0.0.1 with strong ETags. PUT, and POST (what the application sends), write a file
 * when the If-Match tag they carry is still the file's, and answer its new tag; otherwise they
 * answer 412.
 * Usage: java ro.dalvetec.servlet.DocumentFileServer FOLDER PORT
 */
public class DocumentFileServer {

  final Tomcat tomcat = new Tomcat();
  int port;

  /**
   * Port 0 takes any free port. The bound port is read back into port after start.
   */
  DocumentFileServer start(File folder, int port) throws Exception {
    // The web application in the same JVM sets the URL stream handler factory.
    TomcatURLStreamHandlerFactory.disable();
    tomcat.setBaseDir(Files.createTempDirectory("file-server").toString());
    tomcat.setPort(port);
    Connector connector = tomcat.getConnector();
    // Binds to the loopback only.
    connector.setProperty("address", "127.0.0.1");
    Context context = tomcat.addContext("", folder.getAbsolutePath());
    Wrapper files = Tomcat.addServlet(context, "files", new DefaultServlet() {
      @Override
      protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // POST takes exactly the PUT path, If-Match check included.
        doPut(req, resp);
      }

      @Override
      protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPut(req, resp);
        // super.doPut has already set the status. From 300 up, such as 412, no new tag is sent.
        if (resp.getStatus() < 300) {
          // The tag of what was written, for the next save's If-Match.
          resp.setHeader("ETag", resources.getResource(getRelativePath(req)).getStrongETag());
        }
      }
    });
    // Tomcat's default servlet refuses PUT unless readonly is false.
    files.addInitParameter("readonly", "false");
    files.addInitParameter("useStrongETags", "true");
    context.addServletMappingDecoded("/", "files");
    tomcat.start();
    // Files changed on the disk are seen at once.
    context.getResources().setCachingAllowed(false);
    // The real port, also when 0 was asked for.
    this.port = connector.getLocalPort();
    return this;
  }

  String url(String path) {
    return "http://127.0.0.1:" + port + "/" + path;
  }

  public static void main(String[] args) throws Exception {
    // Arguments are the folder and the port. await blocks until the server is shut down.
    new DocumentFileServer().start(new File(args[0]), Integer.parseInt(args[1])).tomcat.getServer().await();
  }
}
