/*
 * Opens an XML document in an Author component with a result ruler on its right side and feeds
 * three kinds of results to a ResultHighlightManager. These are every occurrence of a word by
 * content offset, the first node an XPath selects, and an optional validation problem given by
 * line and column. It then prints the results of each type and those at a caret placed inside the
 * last occurrence. Finally it selects the next range and captures the window before and after. All
 * the work runs on the Swing event thread inside one invokeAndWait.
 */
package examples.aids;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.component.highlight.ResultHighlightManager;
import ro.dalvetec.ecss.component.validation.AuthorDocumentPositionedInfo;
import ro.dalvetec.ecss.component.validation.IAuthorDocumentPositionedInfo;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.concurrent.locks.DocumentUpdateLock;
import ro.dalvetec.exml.editor.format.IndentOptions;
import ro.dalvetec.exml.editor.results.ResultsUpdate.UpdateType;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultType;

/**
 * Does the Author page's part for the results of a document: opens the document in an Author
 * component with the result ruler, hands Find All, XPath and validation results to the
 * {@link ResultHighlightManager}, asks for the results at the caret and steps through them.
 * Run under a display: xvfb-run -a java -cp ... examples.aids.ResultHighlightExample OUT_DIR DOC.xml WORD XPATH
 * [LINE COLUMN MESSAGE] (a validation problem at that line and column of the XML text)
 */
public class ResultHighlightExample {

  public static void main(String[] args) throws Exception {
    File out = new File(args[0]);
    out.mkdirs();
    File xml = new File(args[1]);
    String word = args[2];
    String xpath = args[3];
    // The extra arguments after the XPath, e.g. 7 arguments give 3 here and 4 give an empty array;
    // only exactly 3 are used, as line, column and message.
    String[] problem = Arrays.copyOfRange(args, 4, args.length);
    SwingUtilities.invokeAndWait(() -> {
      try {
        run(out, xml, word, xpath, problem);
      } catch (Exception e) {
        // The window would keep the program running.
        System.out.println("Failed: " + e.getMessage());
        System.exit(1);
      }
    });
  }

  private static void run(File out, File xml, String word, String xpath, String[] problemArgs) throws Exception {
    DocumentImpl doc;
    try (Reader r = new FileReader(xml)) {
      doc = DocumentParser.parse(r, xml.toURI().toString(), null, null, null, null, false, null, false);
    }
    DocumentController controller = new DocumentController(doc);
    URL location = xml.toURI().toURL();
    AuthorComponent component = new AuthorComponent(
        new AuthorAccessImpl(controller, new AuthorEditorAccessImpl(controller, location, null), null, null));
    Editor editor = new Editor() {
      public URL getEditorLocation() {
        return location;
      }

      public String getContentType() {
        return "text/xml";
      }

      public Reader createReader() throws IOException {
        return new FileReader(xml);
      }

      public EditorPage getCurrentPage() {
        return null;
      }
    };
    // The page only supplies its parent editor; the editor's getCurrentPage gives null.
    EditorPage page = () -> editor;
    // The manager gets the page, the component it draws on, an update lock and a supplier of
    // indent options.
    ResultHighlightManager manager = new ResultHighlightManager(page, component, new DocumentUpdateLock(),
        IndentOptions::new);
    component.add(manager.getRangeRuler(), BorderLayout.EAST);
    // Each result type gets its own fill colour, and validation errors a separate one, so the
    // kinds can be told apart in the screenshots.
    manager.setResultColor(new java.awt.Color(255, 200, 90), ResultType.FIND_ALL);
    manager.setResultColor(new java.awt.Color(170, 220, 255), ResultType.XPATH);
    manager.setErrorColor(new java.awt.Color(255, 120, 120));
    JFrame frame = new JFrame("Results - " + xml.getName());
    frame.getContentPane().add(component);
    frame.setBounds(0, 0, 640, 300);
    frame.setVisible(true);

    // Find All: every occurrence of the word, by content offset.
    String content = doc.getContent().getString(0, doc.getContent().getLength());
    List<DocumentPositionedInfo> found = new ArrayList<>();
    // The next search starts one past the previous hit, so overlapping hits are kept: "aa" in
    // "aaa" gives offsets 0 and 1.
    for (int i = content.indexOf(word); i >= 0; i = content.indexOf(word, i + 1)) {
      DocumentPositionedInfo info = new DocumentPositionedInfo(0, "Found '" + word + "'", location.toString(), i,
          word.length());
      info.setData(IAuthorDocumentPositionedInfo.CONTENT_DATA);
      found.add(info);
    }
    manager.updateResults(found, ResultType.FIND_ALL, UpdateType.ADD);

    // Asked before there are XPath results.
    try {
      System.out.println("XPath results at offset 0 before any: " + manager.getResultsAt(0, ResultType.XPATH));
    } catch (RuntimeException e) {
      System.out.println("XPath results at offset 0 before any: " + e);
    }

    // XPath: the first match as a node.
    AuthorNode[] nodes = controller.findNodesByXPath(xpath, true, true, true);
    if (nodes.length == 0) {
      throw new IllegalArgumentException("The XPath " + xpath + " matches nothing in " + xml);
    }
    // Offset -1 and length 0, since the position comes from the node set on the next line.
    AuthorDocumentPositionedInfo onNode = new AuthorDocumentPositionedInfo(0, "XPath " + xpath, location.toString(),
        -1, 0);
    onNode.setNode(nodes[0]);
    manager.updateResults(Arrays.asList(onNode), ResultType.XPATH, UpdateType.ADD);

    // Validation: a problem given by line and column of the XML text.
    if (problemArgs.length == 3) {
      // Severity 2, with the position given by setLineColumn in place of an offset.
      DocumentPositionedInfo problem = new DocumentPositionedInfo(2, problemArgs[2], location.toString(), -1, 0);
      problem.setLineColumn(Integer.parseInt(problemArgs[0]), Integer.parseInt(problemArgs[1]));
      manager.refreshValidationResults(Arrays.asList(problem), 0);
    }

    for (ResultType type : manager.getResultTypes()) {
      System.out.println(type + " results: " + manager.getResults(type));
    }

    // One past the start of the last hit, so for a word of two or more characters the caret is
    // inside it, e.g. a hit at 57 gives caret 58; with no hits the caret goes to 0.
    int caret = found.isEmpty() ? 0 : found.get(found.size() - 1).getOffset() + 1;
    component.getAuthorViewport().moveTo(caret);
    for (ResultType type : manager.getResultTypes()) {
      try {
        // A type may have nothing at the caret or refuse the query; both outcomes are printed and
        // the loop goes on.
        List<RangeResult> at = manager.getResultsAt(caret, type);
        System.out.println("results at offset " + caret + " (" + type + "): " + at);
      } catch (RuntimeException e) {
        System.out.println("results at offset " + caret + " (" + type + "): " + e);
      }
    }
    // Lays out the ruler added after the frame was built and paints before the first capture.
    frame.validate();
    frame.paint(frame.getGraphics());
    shot(frame, new File(out, "results.png"));

    // Clears the ruler's selected result before asking the manager for the next range.
    manager.getRangeRuler().setSelectedResult(null);
    boolean next = manager.selectNextRange();
    System.out.println("selectNextRange: " + next + ", selection " + component.getAuthorViewport().getSelectionStart()
        + "-" + component.getAuthorViewport().getSelectionEnd() + " '"
        + component.getAuthorViewport().getSelectedText() + "'");
    shot(frame, new File(out, "results-next.png"));
    frame.dispose();
  }

  /**
   * Paints the content pane and waits 300 ms before capturing the frame's screen bounds, here 0,0
   * 640 by 300.
   */
  private static void shot(JFrame frame, File f) throws Exception {
    frame.getContentPane().paintAll(frame.getContentPane().getGraphics());
    Thread.sleep(300);
    Rectangle r = frame.getBounds();
    ImageIO.write(new Robot().createScreenCapture(r), "png", f);
    System.out.println("screenshot " + f);
  }
}
