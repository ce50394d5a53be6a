/*
 * Runs edits of the collaborative edit model against a real parsed document. Each test opens XML
 * through open, which builds the controller and an EditContext that exposes the controller, the
 * change-tracking controller and author access. Edits are applied to that context, and the results
 * are read back by serializing the document or by querying highlights, tracked changes and nodes
 * by offset. The last two tests attach an UndoRecorder as an author listener and check how
 * recorded edits line up with compound edits and native undo.
 */
package com.valtevik.webapp.ce.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.TrackChange;
import com.valtevik.webapp.ce.model.context.EditContext;

public class EditsTest {
  private DocumentImpl doc;
  private DocumentController ctrl;
  private EditContext context;

  /**
   * Must run first in every test: it replaces doc, ctrl and context, and the edits reach all three
   * through the context.
   */
  private void open(String xml) throws Exception {
    doc = DocumentParser.parse(new StringReader(xml), "file:/ce.xml", null, null, null, null, false, null, false);
    ctrl = new DocumentController(doc);
    AuthorAccess access = new AuthorAccessImpl(ctrl, new AuthorEditorAccessImpl(ctrl, null, null), null, null);
    context = new EditContext() {
      @Override
      public InternalAuthorDocumentController getController() {
        return ctrl;
      }

      @Override
      public ReviewController getReviewController() {
        // Reads doc on each call, so it follows the document loaded by the latest open.
        return doc.getHighlightSupport().getChangeTrackingController();
      }

      @Override
      public AuthorAccess getAuthorAccess() {
        return access;
      }
    };
  }

  /** Typed text goes in as a tracked insert of its author, marked with the author; unattributed text splits the mark. */
  @Test
  public void insertTextTrackedAndAttributed() throws Exception {
    open("<r><p>ab</p></r>");
    // Offset 4 falls between a and b. The second insert at 6 lands right after xy, so the three
    // characters merge into one tracked change from offset 4 to 6.
    new InsertTextEdit(1, 4, "xy", new TrackChange("ana", "insert"), "ana").apply(context);
    new InsertTextEdit(1, 6, "z", new TrackChange("ana", "insert"), "ana").apply(context);
    assertEquals("<r><p>axyzb</p></r>", DocumentSerializer.serialize(doc, null, false));
    AuthorPersistentHighlight[] changes = doc.getHighlightSupport().getChangeTrackingController().getTrackedChanges(0, 20);
    assertEquals(1, changes.length);
    assertEquals(4, changes[0].getStartOffset());
    assertEquals(6, changes[0].getEndOffset());
    // Unattributed text goes in at 5, between x and y, and splits the author marks: none of the
    // three marks may cover offset 5.
    new InsertTextEdit(1, 5, "-", null).apply(context);
    AuthorPersistentHighlight[] marks = ctrl.getPersistentHighlighter().getHighlights();
    assertEquals(3, marks.length);
    for (AuthorPersistentHighlight mark : marks) {
      assertTrue(mark.getEndOffset() < 5 || mark.getStartOffset() > 5);
    }
  }

  /** An inserted element takes the namespace in scope; a content reference gets its pseudo-classes. */
  @Test
  public void insertNodes() throws Exception {
    open("<r xmlns=\"urn:d\"><p/></r>");
    // No namespace is given, so q gets the default namespace declared on r.
    new InsertNodeEdit(2, 2, "q", 0, new HashMap<>(), null, null).apply(context);
    ElementImpl q = (ElementImpl) ctrl.getNodeAtOffset(3);
    assertEquals("urn:d", q.getNamespace());
    Map<String, AttrValue> attrs = new HashMap<>();
    attrs.put("#referenceDisplayName", new AttrValue("inc.xml"));
    attrs.put("#referenceBaseURL", new AttrValue("file:/inc.xml"));
    new InsertNodeEdit(2, 3, "#reference", 0, attrs, new TrackChange("ion", "insert"), new TrackChange("ion", "insert"))
        .apply(context);
    AuthorElement ref = (AuthorElement) ctrl.getNodeAtOffset(4);
    assertEquals("#reference", ref.getName());
    assertTrue(ref.hasPseudoClass("-oxy-has-valid-referenced-content"));
    // Both TrackChange arguments are given, yet offsets 3 to 4 hold a single tracked change.
    assertEquals(1, doc.getHighlightSupport().getChangeTrackingController().getTrackedChanges(3, 4).length);
  }

  /** A deletion just before the last one (backspace) or at its start (delete) joins it; the joined edit deletes both. */
  @Test
  public void neighbouringDeletionsMerge() throws Exception {
    open("<r><p>abcdef</p></r>");
    EditBuilder builder = new EditBuilder(4);
    builder.add(new DeleteEdit(1, 5, 5));
    // Deleting c at 5 and then b at 4 (backspace), then d, which has moved to 4 (delete), merges
    // into Delete[4, 6]. Then f, now at 5 after e, is not next to that range and stays a separate
    // edit, leaving "ae".
    builder.add(new DeleteEdit(1, 4, 4));
    builder.add(new DeleteEdit(1, 4, 4));
    builder.add(new DeleteEdit(1, 5, 5));
    assertEquals("Composite[Delete[4, 6], Delete[5, 5]]", builder.build().toString());
    builder.build().apply(context);
    assertEquals("<r><p>ae</p></r>", DocumentSerializer.serialize(doc, null, false));
  }

  /** Edits recorded in a compound edit are sent as one, and undone with the document's own undo. */
  @Test
  public void undoRecorderFollowsNativeUndo() throws Exception {
    open("<r><p>ab</p></r>");
    List<Edit> sent = new ArrayList<>();
    UndoRecorder recorder = new UndoRecorder(ctrl, sent::add, 4);
    ctrl.addAuthorListener(recorder);
    ctrl.beginCompoundEdit();
    for (String c : new String[] {"x", "y"}) {
      // x goes in at 4 and y at 5, right after it.
      InsertTextEdit edit = new InsertTextEdit(1, c.equals("x") ? 4 : 5, c, null);
      recorder.recordEdit(edit);
      edit.apply(context);
    }
    ctrl.endCompoundEdit();
    // Both inserts made inside one compound edit reach the sink as a single insert of "xy".
    assertEquals(1, sent.size());
    assertEquals("xy", ((InsertTextEdit) sent.get(0)).getText());
    recorder.undo();
    assertEquals("<r><p>ab</p></r>", DocumentSerializer.serialize(doc, null, false));
    // The undo also sends an edit to the sink.
    assertEquals(2, sent.size());
    ModelSnapshot snapshot = recorder.createModelSnapshot();
    assertEquals(1, snapshot.getEdits().size());
  }

  /** A native edit with nothing recorded (an attribute set) is undone alone; a snapshot takes back every recorded edit. */
  @Test
  public void undoRecorderKeepsStepWithNativeHistory() throws Exception {
    open("<r><p>ab</p></r>");
    UndoRecorder recorder = new UndoRecorder(ctrl, edit -> { }, 4);
    ctrl.addAuthorListener(recorder);
    // An attribute change made straight on the controller with no recordEdit call; the undo right
    // after it takes back only this change.
    ctrl.setAttribute("id", new AttrValue("p1"), (AuthorElement) ctrl.getNodeAtOffset(2));
    recorder.undo();
    ctrl.beginCompoundEdit();
    InsertTextEdit edit = new InsertTextEdit(1, 4, "x", null);
    recorder.recordEdit(edit);
    edit.apply(context);
    ctrl.endCompoundEdit();
    assertEquals("<r><p>axb</p></r>", DocumentSerializer.serialize(doc, null, false));
    // Creating the snapshot takes the recorded insert back out of the document, as the next
    // assertion checks.
    assertEquals(1, recorder.createModelSnapshot().getEdits().size());
    assertEquals("<r><p>ab</p></r>", DocumentSerializer.serialize(doc, null, false));
  }
}
