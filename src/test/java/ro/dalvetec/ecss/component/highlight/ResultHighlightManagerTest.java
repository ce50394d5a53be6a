/*
 * Builds a small Author document through DocumentParser, a DocumentController and an
 * AuthorComponent, then a ResultHighlightManager over a minimal editor page. Tests push lists of
 * positioned infos through updateResults with ADD, REMOVE or UPDATE_ALL, and read them back by
 * result type or by offset. Updates and checks both run through onUi, that is on the Swing event
 * thread, and a failing assertion there reaches JUnit wrapped in an InvocationTargetException, so
 * the test still fails. Every test starts from a fresh document and manager built in setUp.
 */
package ro.dalvetec.ecss.component.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.validation.AuthorDocumentPositionedInfo;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.concurrent.locks.DocumentUpdateLock;
import ro.dalvetec.exml.editor.format.IndentOptions;
import ro.dalvetec.exml.editor.results.ResultsUpdate.UpdateType;
import ro.dalvetec.exml.editor.xmleditor.xpath.XPathPositionedInfo;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultType;

/**
 * Results of an Author page: highlighted in the view, kept by type, found at an offset.
 */
public class ResultHighlightManagerTest {

  /**
   * These three are rebuilt in setUp before each test, so results never carry over between tests.
   */
  private DocumentController controller;
  private AuthorComponent component;
  private ResultHighlightManager manager;

  @Before
  public void setUp() throws Exception {
    // The text holds "milk" twice, once per p, which the find tests search for.
    DocumentImpl doc = DocumentParser.parse(new StringReader("<r>\n <p>milk</p>\n <p>more milk</p>\n</r>"),
        "file:/n.xml", null, null, null, null, false, null, false);
    controller = new DocumentController(doc);
    component = new AuthorComponent(new AuthorAccessImpl(controller, null, null, null));
    // Only the location and the content type return real values; createReader and getCurrentPage
    // return null.
    Editor editor = new Editor() {
      public URL getEditorLocation() {
        try {
          return new URL("file:/n.xml");
        } catch (java.net.MalformedURLException e) {
          throw new IllegalStateException(e);
        }
      }

      public String getContentType() {
        return "text/xml";
      }

      public Reader createReader() {
        return null;
      }

      public EditorPage getCurrentPage() {
        return null;
      }
    };
    // The page just hands back the editor above.
    EditorPage page = () -> editor;
    manager = new ResultHighlightManager(page, component, new DocumentUpdateLock(), IndentOptions::new);
  }

  private static void onUi(Runnable r) throws Exception {
    // invokeAndWait blocks until the runnable has run on the event thread, so the next statement
    // sees its effects.
    SwingUtilities.invokeAndWait(r);
  }

  private DocumentPositionedInfo found(int offset) {
    // A length of 4 matches "milk", so a result covers start to start + 4, as the asserts below
    // expect.
    return new DocumentPositionedInfo(0, "found", "file:/n.xml", offset, 4);
  }

  @Test
  public void findAllHighlightedAndFoundAtOffset() throws Exception {
    // Offsets in this string are model offsets, so indexOf gives positions that results can point
    // at directly.
    String content = controller.getDocumentRoot().getContent().getString(0, controller.getDocumentRoot().getContent().getLength());
    int first = content.indexOf("milk");
    // Searching from first + 1 skips the first match and finds the "milk" inside "more milk".
    int second = content.indexOf("milk", first + 1);
    onUi(() -> manager.updateResults(Arrays.asList(found(first), found(second)), ResultType.FIND_ALL, UpdateType.ADD));
    onUi(() -> {
      assertEquals(2, component.getAuthorViewport().getNonPersistentHighlighter().getHighlights().length);
      // second + 1 lies inside the second match only, so exactly one result comes back.
      List<RangeResult> at = manager.getResultsAt(second + 1, ResultType.FIND_ALL);
      assertEquals(1, at.size());
      assertEquals(second, at.get(0).getStartOffset());
      assertEquals(second + 4, at.get(0).getEndOffset());
      // No result of a type: none at the offset.
      assertEquals(Collections.emptyList(), manager.getResultsAt(second + 1, ResultType.XPATH));
    });
  }

  @Test
  public void removeMatchesTheSameInfosAndUpdateAllReplaces() throws Exception {
    DocumentPositionedInfo a = found(7);
    DocumentPositionedInfo b = found(20);
    onUi(() -> manager.updateResults(Arrays.asList(a, b), ResultType.FIND_ALL, UpdateType.ADD));
    // found(7) is a new object equal in content to a, while b is the same instance; only b is
    // removed, leaving one result.
    onUi(() -> manager.updateResults(Arrays.asList(found(7), b), ResultType.FIND_ALL, UpdateType.REMOVE));
    onUi(() -> assertEquals(1, manager.getResults(ResultType.FIND_ALL).size()));
    // UPDATE_ALL drops the single remaining result and keeps just these three.
    onUi(() -> manager.updateResults(Arrays.asList(found(3), found(9), found(15)), ResultType.FIND_ALL,
        UpdateType.UPDATE_ALL));
    onUi(() -> assertEquals(3, manager.getResults(ResultType.FIND_ALL).size()));
  }

  @Test
  public void xpathNodeInfosAddedOnceOthersByLine() throws Exception {
    AuthorNode p = controller.findNodesByXPath("//p[1]", true, true, true)[0];
    // Offset -1 and length 0 carry no position, so this info is placed by its node.
    AuthorDocumentPositionedInfo onNode = new AuthorDocumentPositionedInfo(0, "node", "file:/n.xml", -1, 0);
    onNode.setNode(p);
    onNode.setLineColumn(2, 3);
    XPathPositionedInfo byLine = new XPathPositionedInfo("second", "//p[2]");
    byLine.setLineColumn(3, 3);
    onUi(() -> manager.updateResults(Arrays.asList(onNode, byLine), ResultType.XPATH, UpdateType.ADD));
    onUi(() -> {
      List<? extends RangeResult> results = manager.getResults(ResultType.XPATH);
      assertEquals(2, results.size());
      assertEquals(p.getStartOffset(), results.get(0).getStartOffset());
      // A node result spans the node's start marker through one past its end marker, so the whole
      // element is covered.
      assertEquals(p.getEndOffset() + 1, results.get(0).getEndOffset());
      // Results keep insertion order: the line-based one comes second and lies after the first p.
      assertTrue(results.get(1).getStartOffset() > p.getEndOffset());
    });
  }

  @Test
  public void validationRefreshReplacesResults() throws Exception {
    DocumentPositionedInfo problem = new DocumentPositionedInfo(2, "bad", "file:/n.xml", -1, 0);
    problem.setLineColumn(2, 5);
    // Passing the same info twice yields two results, so duplicates are not merged.
    manager.refreshValidationResults(Arrays.asList(problem, problem), 1);
    // The read is queued on the event thread behind anything already posted there.
    onUi(() -> assertEquals(2, manager.getResults(ResultType.VALIDATION).size()));
    // A null list leaves the VALIDATION type with null results, not an empty list.
    manager.refreshValidationResults(null, 1);
    onUi(() -> assertEquals(null, manager.getResults(ResultType.VALIDATION)));
  }
}
