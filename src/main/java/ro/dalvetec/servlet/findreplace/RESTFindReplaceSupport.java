package ro.dalvetec.servlet.findreplace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import javax.swing.text.BadLocationException;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.Form;
import org.jboss.resteasy.annotations.GZIP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;
import ro.dalvetec.ecss.extensions.api.webapp.findreplace.WebappFindOptions;
import ro.dalvetec.servlet.ServletDocumentModel;
import ro.dalvetec.servlet.ServletDocumentModelCache;
import ro.dalvetec.servlet.patches.CaretPosition;
import ro.dalvetec.servlet.patches.DocumentUpdate;
import ro.dalvetec.servlet.patches.Selection;

/**
 * REST API backing the 'Find / Replace' operations in web apps:
 *  - finding all matches in the text and in the attribute values
 *  - replacing one match inside the text or inside an attribute value
 *  - replacing all matches
 */
@Path("/rest/v28.1.0/findreplace/")
public class RESTFindReplaceSupport {
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(RESTFindReplaceSupport.class);

  /**
   * The start/end positions of a highlight.
   */
  public static class FindReplaceHighlight {
    /**
     * The start position of the highlight.
     */
    private CaretPosition startPosition;

    /**
     * The end position of the highlight.
     */
    private CaretPosition endPosition;

    /**
     * The highlight identifier.
     */
    private String highlightId;


    public FindReplaceHighlight(CaretPosition startPosition, CaretPosition endPosition, String highlightId) {
      setStartPosition(startPosition);
      setEndPosition(endPosition);
      setHighlightId(highlightId);
    }

    public CaretPosition getStartPosition() {
      return this.startPosition;
    }

    public void setStartPosition(CaretPosition startPosition) {
      this.startPosition = startPosition;
    }

    public CaretPosition getEndPosition() {
      return this.endPosition;
    }

    public void setEndPosition(CaretPosition endPosition) {
      this.endPosition = endPosition;
    }

    public String getHighlightId() {
      return highlightId;
    }

    public void setHighlightId(String highlightId) {
      this.highlightId = highlightId;
    }
  }

  /**
   * Find all matches of a search string in the resource content and in the attributes values.
   * 
   * @param docId The document ID. 
   * @param searchTarget The search string.
   * @param matchCase A boolean representing the "match case" flag.
   * @param wholeWords A boolean representing the "whole words" flag.
   * @param searchInText Document content is processed if this is set to true.
   * @param searchInAttributeValues Attributes values of elements are processed if this is set to true.
   * 
   * @return The found matches.
   */
  @POST
  @Path("find/{docId}/")
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public ArrayList<FindReplaceHighlight> findAllInDocument(
    @PathParam("docId") String docId,
    @FormParam("text") String searchTarget,
    @DefaultValue("false") @FormParam("matchCase") boolean matchCase,
    @DefaultValue("false") @FormParam("wholeWords") boolean wholeWords,
    @DefaultValue("true") @FormParam("searchInText") boolean searchInText,
    @DefaultValue("true") @FormParam("searchInAttributeValues") boolean searchInAttributeValues) {
    ServletDocumentModel documentModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    ArrayList<FindReplaceHighlight> findReplaceHighlights = new ArrayList<>();
    try {
      documentModel.prepare(null);
      AuthorDocumentModel authorDocModel = documentModel.getAuthorDocumentModel();

      FindReplaceInAttributesSupport findInElemAndAttrs = new FindReplaceInAttributesSupport(
        authorDocModel.getAuthorDocumentController(), searchTarget, matchCase, wholeWords);

      // Passing null as the search text is meant to turn off the text search while keeping the
      // highlighter for attribute results.
      AuthorHighlighter highlightsProvider = authorDocModel.getFindReplaceSupport().getSearchHighlightsProvider(
          searchInText ? searchTarget : null, matchCase, wholeWords);

      if (searchInAttributeValues) {
        // Attribute highlights are added to the same highlighter as text highlights. This lets one
        // sort order and one loop serve both kinds.
        findInElemAndAttrs.processFindInAttributes(highlightsProvider);
      }
      
      Highlight[] highlights = highlightsProvider.getHighlights();

      // Sorting by start offset puts results in document order. Arrays.sort is stable, so several
      // attribute highlights at one element keep their insertion order.
      sortHighlightsByPosition(highlights);

      for (Highlight item : highlights) {
        Optional<CaretPosition> startPosition = CaretPosition.createCaretPosition(
          item.getStartOffset(),
          authorDocModel.getAuthorAccess(),
          authorDocModel.getNodeIndexer(),
          false,
          false);

        // The highlight end offset is inclusive, so the end caret position is placed after it.
        Optional<CaretPosition> endPosition = CaretPosition.createCaretPosition(
          item.getEndOffset() + 1,
          authorDocModel.getAuthorAccess(), 
          authorDocModel.getNodeIndexer(),
          true, 
          false);

        // A highlight is kept only when both caret positions resolve and differ. Attribute
        // highlights have zero width, but the end position is built from end offset + 1, so they
        // are normally kept.
        if (startPosition.isPresent() && endPosition.isPresent() && !startPosition.equals(endPosition)) {
          FindReplaceHighlight findReplaceHighlight = findInElemAndAttrs.getFindReplaceHighlightForAttribute(
            item, startPosition.get(), endPosition.get());

          if (findReplaceHighlight == null) {
            findReplaceHighlight = new FindReplaceHighlight(
              startPosition.get(), 
              endPosition.get(), 
              item.getId());
          }

          findReplaceHighlights.add(findReplaceHighlight);
        }
      }
    } finally {
      // The document is released in every case, because each getDocumentModelById call here is
      // paired with releaseDocument.
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }

    return findReplaceHighlights;
  }

  private void sortHighlightsByPosition(Highlight[] highlights) {
    // Sort them.
    Arrays.sort(highlights, Comparator.comparingInt(Highlight::getStartOffset));
  }

  /**
   * Replace one match inside an attribute value of the node found at the start of the selection.
   * 
   * @param docId The document ID.
   * @param selection The caret positions of the matched string that will be replaced.
   * @param textToFind The search text.
   * @param textToReplaceWith The replacement text.
   * @param attributeName The name of the attribute.
   * @param matchStartOffset The start offset of the match within the attribute value.
   * @param matchEndOffset The end offset of the match within the attribute value.
   * 
   * @return A document update.
   */
  @POST
  @Path("replaceAttribute/{docId}/")
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public DocumentUpdate replaceInAttribute(
    @PathParam("docId") String docId,
    @Form Selection selection,
    @FormParam("textToFind") String textToFind,
    @FormParam("textToReplace") String textToReplaceWith, 
    @FormParam("attributeName") String attributeName,
    @DefaultValue("-1") @FormParam("matchStartOffset") int matchStartOffset,
    @DefaultValue("-1") @FormParam("matchEndOffset") int matchEndOffset) {
    ServletDocumentModel documentModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    DocumentUpdate update = null;
    try {
      AuthorDocumentModel authorDocModel = documentModel.getAuthorDocumentModel();
      AuthorIdIndex<AuthorNode> index = authorDocModel.getNodeIndexer();
      int startOffsetInDocument = selection.getStartCaretPosition().getOffset(index);

      AuthorDocumentController controller = authorDocModel.getAuthorDocumentController();
      // The caret before an element sits one offset ahead of the element's start. Adding one
      // reaches the node whose attribute is replaced.
      AuthorNode nodeAtOffset = controller.getNodeAtOffset(startOffsetInDocument + 1);

      // Select the node.
      documentModel.getAuthorDocumentModel().getAuthorAccess().getEditorAccess().select(
        nodeAtOffset.getStartOffset(), nodeAtOffset.getStartOffset() + 1);

      FindReplaceInAttributesSupport findInElemAndAttrs = new FindReplaceInAttributesSupport(
        authorDocModel.getAuthorDocumentController(), textToFind);

      // When the offset parameters are missing, they default to -1, and the replace then throws
      // from StringBuilder.replace.
      findInElemAndAttrs.replaceAttributeValue(nodeAtOffset, attributeName, textToReplaceWith, matchStartOffset, matchEndOffset);

      update = documentModel.getUpdate();
    } catch (BadLocationException e) {
      if (log.isErrorEnabled()) {
        log.error("Error replacing the attribute value", e);
      }
      throw new BadRequestException(e.getMessage(), e);
    } finally {
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }

    return update;
  }

  /**
   * Replace one of the found matches identified by its start and end position within the document.
   * 
   * @param docId The document ID.
   * @param selection The caret positions of the matched string that will be replaced.
   * @param textToReplaceWith The replacement text.
   * 
   * @return A document update.
   */
  @POST
  @Path("replace/{docId}/")
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public DocumentUpdate replaceInDocument(
      @PathParam("docId") String docId,
      @Form Selection selection,
      @FormParam("textToReplace") String textToReplaceWith) {
    ServletDocumentModel documentModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    DocumentUpdate update;
    try {
      AuthorDocumentModel authorDocModel = documentModel.getAuthorDocumentModel();
      AuthorIdIndex<AuthorNode> index = authorDocModel.getNodeIndexer();
      int startOffsetInDocument = selection.getStartCaretPosition().getOffset(index);
      int endOffsetInDocument = selection.getEndCaretPosition().getOffset(index);
      authorDocModel.getFindReplaceSupport().replace(new int[] {startOffsetInDocument, endOffsetInDocument}, textToReplaceWith);
      update = documentModel.getUpdate();
    } finally {
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }
    return update;
  }

  /**
   * Replace all the matches with the replacement string.
   * 
   * @param docId The document ID.
   * @param textToFind The text to find.
   * @param textToReplaceWith The text to replace with.
   * @param matchCase A boolean representing the "match case" flag.
   * @param wholeWords A boolean representing the "whole words" flag.
   * @param searchInText Document content is processed if this is set to true.
   * @param searchInAttributeValues Attributes values of elements are processed if this is set to true.
   * @return A document update.
   */
  @POST
  @Path("replaceAll/{docId}/")
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public DocumentUpdate replaceAllInDocument(
      @PathParam("docId") String docId,
    @FormParam("textToFind") String textToFind,
    @FormParam("textToReplace") String textToReplaceWith,
    @DefaultValue("false") @FormParam("matchCase") boolean matchCase,
    @DefaultValue("false") @FormParam("wholeWords") boolean wholeWords,
    @DefaultValue("true") @FormParam("searchInText") boolean searchInText,
    @DefaultValue("true") @FormParam("searchInAttributeValues") boolean searchInAttributeValues) {
    ServletDocumentModel documentModel = ServletDocumentModelCache.getInstance().getDocumentModelById(docId);
    AuthorDocumentModel authorDocModel = documentModel.getAuthorDocumentModel();    
    AuthorDocumentController controller = authorDocModel.getAuthorDocumentController();
    DocumentUpdate update;
    try {
      // The text and attribute replacements form one compound edit. They can then be undone as a
      // single step.
      controller.beginCompoundEdit();

      if (searchInText) {
        WebappFindOptions options = new WebappFindOptions();
        options.setMatchCase(matchCase);
        options.setWholeWords(wholeWords);
        authorDocModel.getFindReplaceSupport().replaceAll(textToFind, textToReplaceWith, options);
      }

      if (searchInAttributeValues) {
        FindReplaceInAttributesSupport findInElemAndAttrs = new FindReplaceInAttributesSupport(controller, textToFind, matchCase, wholeWords);
        findInElemAndAttrs.replaceAllAttributes(textToReplaceWith);
      }
    } finally {
      // Ending the compound edit and taking the update happen in finally, so the edit is always
      // closed and the document released, even when a replacement throws.
      controller.endCompoundEdit();
      update = documentModel.getUpdate();
      ServletDocumentModelCache.getInstance().releaseDocument(docId);
    }
    return update;
  }
}
