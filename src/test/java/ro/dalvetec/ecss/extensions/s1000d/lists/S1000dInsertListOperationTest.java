/*
 * Runs S1000dInsertListOperation on XML parsed into the document model. open builds the controller
 * and an author access whose messages come from the translation bundle and whose reported errors
 * fail the test. Each test then selects by node offsets or places the caret, runs the operation
 * with a listType argument and compares the serialized document.
 */
package ro.dalvetec.ecss.extensions.s1000d.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The S1000D insert-list operation on documents opened in the document model.
 */
public class S1000dInsertListOperationTest {

  /**
   * A levelled paragraph with a title and three paragraphs: the first has an id and inline markup
   * to show both survive conversion, and "Keep" shows that paragraphs outside the selection stay
   * put.
   */
  private static final String LEVELLED_PARA = "<dmodule><content><description><levelledPara><title>Pump</title>"
      + "<para id=\"p1\">Remove the <emphasis>cover</emphasis>.</para><para>Drain the oil.</para><para>Keep</para>"
      + "</levelledPara></description></content></dmodule>";

  private AuthorAccess access;

  private void open(String xml) throws Exception {
    DocumentImpl doc = DocumentParser.parse(new StringReader(xml), "file:/dm.xml", null, null, null, null, false,
        null, false);
    DocumentController controller = new DocumentController(doc);
    // The real message bundle, so refusal texts can be compared word for word.
    ResourceBundle messages = ResourceBundle.getBundle("ro/dalvetec/ecss/extensions/s1000d/translation");
    AuthorResourceBundle bundle = new AuthorResourceBundle() {
      public String getMessage(String key) {
        return messages.getString(key);
      }

      // Text is passed through unchanged.
      public String composeMessage(String text) {
        return text;
      }
    };
    // The last argument fails the test on any error the access reports.
    access = new AuthorAccessImpl(controller, new AuthorEditorAccessImpl(controller, new URL("file:/dm.xml"), null),
        bundle, message -> fail(message));
  }

  private AuthorNode node(String xpath) throws Exception {
    // First match only; an XPath with no match ends in an index error.
    return access.getDocumentController().findNodesByXPath(xpath, true, true, true)[0];
  }

  private String xml() {
    DocumentImpl doc = (DocumentImpl) access.getDocumentController().getAuthorDocumentNode();
    return DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false);
  }

  private void run(String listType) throws AuthorOperationException {
    // Map.of(...)::get answers the listType, and null for any other argument name.
    new S1000dInsertListOperation().doOperation(access, Map.of("listType", listType)::get);
  }

  @Test
  public void twoParagraphsBecomeAListAndTheirContentIsSelected() throws Exception {
    open(LEVELLED_PARA);
    // Starts two positions past the first paragraph's start and ends one before the second's end
    // offset: the selection only partly covers the two paragraphs, yet both are wrapped whole and
    // the third is left out.
    access.getEditorAccess().select(node("//para[1]").getStartOffset() + 2, node("//para[2]").getEndOffset() - 1);
    // randomListUnordered yields listItemPrefix "pf02", while randomListSimple yields "pf01"
    // below.
    run("randomListUnordered");
    assertEquals("<dmodule><content><description><levelledPara><title>Pump</title>"
        + "<randomList listItemPrefix=\"pf02\"><listItem><para id=\"p1\">Remove the <emphasis>cover</emphasis>.</para>"
        + "</listItem><listItem><para>Drain the oil.</para></listItem></randomList><para>Keep</para>"
        + "</levelledPara></description></content></dmodule>", xml());
    List<ContentInterval> selection = access.getEditorAccess().getAuthorSelectionModel().getSelectionIntervals();
    // One interval per converted paragraph; the second runs from just inside the moved paragraph's
    // start to its end offset.
    assertEquals(2, selection.size());
    assertEquals("Drain the oil.", node("//listItem[2]/para").getTextContent());
    assertEquals(node("//listItem[2]/para").getStartOffset() + 1, selection.get(1).getStartOffset());
    assertEquals(node("//listItem[2]/para").getEndOffset(), selection.get(1).getEndOffset());
  }

  @Test
  public void paragraphsBecomeDefinitions() throws Exception {
    open(LEVELLED_PARA);
    // Only the second paragraph is covered, so only it becomes an item, with an empty term and the
    // paragraph as its definition.
    access.getEditorAccess().select(node("//para[2]").getStartOffset() + 1, node("//para[2]").getEndOffset());
    run("definitionList");
    // The regular expression keeps only the new list from the serialized document.
    assertEquals("<definitionList><definitionListItem><listItemTerm/><listItemDefinition><para>Drain the oil.</para>"
        + "</listItemDefinition></definitionListItem></definitionList>",
        xml().replaceAll(".*(<definitionList>.*</definitionList>).*", "$1"));
  }

  @Test
  public void aSelectedListIsConvertedItemByItem() throws Exception {
    open("<dmodule><content><para>Steps<sequentialList><listItem><para id=\"a\">A</para></listItem>"
        + "<listItem><para>B</para></listItem></sequentialList></para></content></dmodule>");
    // The selection lies inside an existing sequential list, so that list changes type in place,
    // keeping its items and the id, instead of a new list being nested.
    access.getEditorAccess().select(node("//listItem[1]/para").getStartOffset() + 1,
        node("//listItem[2]/para").getEndOffset());
    run("randomListSimple");
    assertEquals("<dmodule><content><para>Steps<randomList listItemPrefix=\"pf01\"><listItem><para id=\"a\">A</para>"
        + "</listItem><listItem><para>B</para></listItem></randomList></para></content></dmodule>", xml());
  }

  @Test
  public void aSelectionWithATitleIsRefusedAndTheDocumentKept() throws Exception {
    open(LEVELLED_PARA);
    // The title can't be a list item, so the whole selection is refused.
    access.getEditorAccess().select(node("//title").getStartOffset() + 1, node("//para[1]").getEndOffset() - 1);
    try {
      run("sequentialList");
      fail();
    } catch (AuthorOperationException e) {
      assertEquals("The selection cannot be converted to a list.", e.getMessage());
    }
    // Compared with the input string: nothing changed, and the model serializes the fixture back
    // verbatim.
    assertEquals(LEVELLED_PARA, xml());
  }

  @Test
  public void anUnknownListTypeIsRefused() throws Exception {
    open(LEVELLED_PARA);
    try {
      run("bulletList");
      fail();
    } catch (AuthorOperationException e) {
      // The message names the unknown type.
      assertEquals("Unknown list type: bulletList", e.getMessage());
    }
  }

  @Test
  public void withoutSelectionANewListIsInsertedNestedInTheEnclosingList() throws Exception {
    open("<dmodule><content><para>Steps<randomList listItemPrefix=\"pf01\"><listItem><para>A</para></listItem>"
        + "</randomList></para><para>Keep</para></content></dmodule>");
    // Between the items of a random list: the new list goes into a new item.
    access.getEditorAccess().setCaretPosition(node("//randomList").getEndOffset());
    run("sequentialList");
    assertEquals("<dmodule><content><para>Steps<randomList listItemPrefix=\"pf01\"><listItem><para>A</para></listItem>"
        + "<listItem><sequentialList><listItem><para/></listItem></sequentialList></listItem></randomList></para>"
        + "<para>Keep</para></content></dmodule>", xml());
    // The caret ends in the new empty paragraph, one past its start offset.
    assertEquals(node("//sequentialList/listItem/para").getStartOffset() + 1, access.getEditorAccess().getCaretOffset());
    // In a paragraph outside lists: a new list at the caret.
    access.getEditorAccess().setCaretPosition(node("//para[2]").getEndOffset());
    // The caret sits at the end offset of "Keep": inside that paragraph after its text, where no
    // list encloses it, so the list goes in at the caret.
    run("definitionList");
    // The regular expression keeps only the last paragraph before </content>.
    assertEquals("<para>Keep<definitionList><definitionListItem><listItemTerm/><listItemDefinition><para/>"
        + "</listItemDefinition></definitionListItem></definitionList></para>",
        xml().replaceAll(".*(<para>Keep.*</para>)</content>.*", "$1"));
  }
}
