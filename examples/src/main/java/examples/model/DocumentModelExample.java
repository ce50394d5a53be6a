package examples.model;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.TextPositionMapper;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.edit.AuthorEditorModel;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Does an editor's part with the document model: opens an XML file, changes the element an XPath selects through
 * the controller (text inserted, an attribute set, a fragment inserted after it, the first character deleted, the
 * delete undone) and prints the XML written back and where the element is in it.
 * Usage: java examples.model.DocumentModelExample FILE.xml [XPATH] [XML_FRAGMENT]
 */
public class DocumentModelExample {
  public static void main(String[] args) throws Exception {
    File file = new File(args[0]);
    // The default XPath selects the first child of the root element.
    String xpath = args.length > 1 ? args[1] : "/*/*[1]";
    String fragment = args.length > 2 ? args[2] : "<added>new</added>";
    DocumentImpl doc;
    // The file is read as UTF-8 whatever encoding it declares.
    try (Reader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
      doc = DocumentParser.parse(reader, file.toURI().toString(), null, null, null, null, false,
          (severity, info) -> System.out.println("Problem: " + info.getMessage() + " at " + info.getOffset()), false);
    }
    DocumentController controller = new DocumentController(doc);
    System.out.println("Highlights read: " + doc.getHighlightSupport().getHighlighter().getAllHighlights());
    try {
      AuthorNode[] found = controller.findNodesByXPath(xpath, true, true, true);
      // The first match must be an element. Otherwise the program exits with status 1.
      if (found.length == 0 || !(found[0] instanceof AuthorElement)) {
        System.out.println("No element for " + xpath);
        System.exit(1);
      }
      AuthorElement element = (AuthorElement) found[0];
      // The text insert and the attribute change form one compound edit, so one undo step would
      // reverse both.
      controller.beginCompoundEdit();
      // Start offset plus one is the first position inside the element.
      controller.insertText(element.getStartOffset() + 1, "[edited] ");
      controller.setAttribute("status", new AttrValue("changed"), element);
      controller.endCompoundEdit();
      // End offset plus one is just after the element.
      controller.insertXMLFragment(fragment, element.getEndOffset() + 1);
      // The start and end are the same offset, so one character is deleted: the "[" inserted
      // above. The undo that follows restores it.
      controller.delete(element.getStartOffset() + 1, element.getStartOffset() + 1);
      controller.undo();
      String xml = DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false);
      System.out.println(xml);
      // The mapper reads the serialized XML through the supplier, so positions refer to the text
      // just printed.
      TextPositionMapper mapper = new TextPositionMapper(new AuthorEditorModel(controller), () -> new StringReader(xml));
      // Index 0 holds the line and index 1 holds the column.
      int[] lineColumn = mapper.getLineColumn(element.getStartOffset() + 1);
      System.out.println(element.getName() + " content starts at line " + lineColumn[0] + ", column " + lineColumn[1]);
    } catch (AuthorOperationException e) {
      System.out.println("Refused: " + e.getMessage());
      System.exit(1);
    }
  }
}
