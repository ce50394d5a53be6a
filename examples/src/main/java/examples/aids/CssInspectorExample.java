package examples.aids;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.devhelper.GetCssInspectorModelOperation;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.plugin.PluginLoader;

/**
 * Does the web application's part for the developer helper: at the start it loads the plugin
 * servlet extensions with the data folder as context attribute (the helper records it), then it
 * runs the CSS inspector operation on an opened document with the caret in the element an XPath
 * names, and prints the JSON the web client gets.
 * Usage: java examples.aids.CssInspectorExample DATA_DIR DOC.xml XPATH
 */
public class CssInspectorExample {

  public static void main(String[] args) throws Exception {
    File dataDir = new File(args[0]);
    File xml = new File(args[1]);
    // The start of the web application: its context holds the data folder.
    javax.servlet.ServletContext context = (javax.servlet.ServletContext) Proxy.newProxyInstance(
        CssInspectorExample.class.getClassLoader(), new Class<?>[] {javax.servlet.ServletContext.class},
        (proxy, method, a) -> "getAttribute".equals(method.getName()) && "OXYGEN_WEBAPP_DATA_DIR".equals(a[0])
            ? dataDir : null);
    PluginLoader.loadServletExtensions(context);

    DocumentImpl doc;
    try (Reader r = new FileReader(xml)) {
      doc = DocumentParser.parse(r, xml.toURI().toString(), null, null, null, null, false, null, false);
    }
    DocumentController controller = new DocumentController(doc);
    AuthorEditorAccessImpl editorAccess = new AuthorEditorAccessImpl(controller, xml.toURI().toURL(), null);
    AuthorDocumentModel model = new AuthorDocumentModel(new AuthorAccessImpl(controller, editorAccess, null, null),
        null, null);
    AuthorNode node = controller.findNodesByXPath(args[2], true, true, true)[0];
    // The caret inside the element, in its text.
    editorAccess.setCaretPosition(node.getStartOffset() + 1);

    String json = new GetCssInspectorModelOperation().doOperation(model, name -> null);
    ObjectMapper mapper = new ObjectMapper();
    System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(json)));
  }
}
