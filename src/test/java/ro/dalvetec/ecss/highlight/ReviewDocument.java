/*
 * Parses a fixed XML string whose processing instructions mark two comment ranges and one
 * insertion. It wraps the parsed document in a controller and opens that controller in an Author
 * component, which the tests reach through the two fields.
 */
package ro.dalvetec.ecss.highlight;

import java.io.StringReader;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.builder.DocumentParser;

/**
 * A document with two comments and an insertion, open in an Author component.
 */
class ReviewDocument {
  final DocumentController controller;
  final AuthorComponent component;

  ReviewDocument() throws Exception {
    controller = new DocumentController(DocumentParser.parse(new StringReader("<r><p>"
        + "<?oxy_comment_start author=\"ana\" comment=\"Is milk needed?\"?>Buy   milk<?oxy_comment_end?> today.</p><p>"
        + "<?oxy_comment_start author=\"bob\" comment=\"Milk order\"?>Call Anna<?oxy_comment_end?></p><p>"
        + "<?oxy_insert_start author=\"ion\"?>Pay the bill.<?oxy_insert_end?></p></r>"), "file:/r.xml", null, null,
        null, null, false, null, false));
    component = new AuthorComponent(new AuthorAccessImpl(controller, null, null, null));
  }

  java.util.List<HighlightItem> highlights(ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType type) {
    // Asks the highlight model for every highlight of one type from offset 0 to the content
    // length, that is, over the whole document.
    return controller.getHighlightManager().getHighlightModel().getHighlights(0,
        controller.getDocumentRoot().getContent().getLength(), type, false);
  }
}
