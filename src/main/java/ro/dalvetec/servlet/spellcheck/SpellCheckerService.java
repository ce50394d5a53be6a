package ro.dalvetec.servlet.spellcheck;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.SpellCheckingProblemInfo;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;
import ro.dalvetec.ecss.extensions.api.webapp.WebappSpellchecker;
import ro.dalvetec.exml.workspace.api.util.TextChunkDescriptor;

/**
 * Performs spell checking of a document. 
 */
public class SpellCheckerService {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SpellCheckerService.class);
  
  /**
   * The document model to spell check.
   */
  private AuthorDocumentModel docModel;
  
  /**
   * Constructor.
   * 
   * @param docModel The document model to spell check.
   */
  public SpellCheckerService(AuthorDocumentModel docModel) {
    // The service keeps this model for its whole life, and every public method reads the
    // spellchecker, node index and controller from it at call time.
    this.docModel = docModel;
  }
  
  /**
   * Get the list of text descriptors for the given node.
   * 
   * @param nodeId The node id for which to get the list of text descriptors.
   * @return The text descriptors.
   */
  public List<TextChunkDescriptor> getTextDescriptorsForNode(long nodeId) {
    // The id must be one issued by this model's node index. The node it names is cast to
    // AuthorParentNode, so an id for a node of another kind fails with a ClassCastException.
    AuthorIdIndex<AuthorNode> index = docModel.getNodeIndexer();
    AuthorParentNode relativeNode = (AuthorParentNode) index.getObjectById(nodeId);

    // Checking starts at the nearest non-inline ancestor-or-self, so a word split across inline
    // markup is seen whole. For example, an id for an emphasis inside a paragraph yields the
    // paragraph's text.
    relativeNode = findNearestBlockLevelAncestor(relativeNode);
    // The block found above is what goes to the offset-based lookup, not the node the id named.
    return getTextDescriptorsForNode(relativeNode, docModel);
  }

  /**
   * Returns the nearest ancestor-or-self of the given node that is not inline
   * (or the topmost node, if all of them are inline).
   *
   * @param relativeNode The node we are looking for ancestor.
   * @return The nearest block level ancestor.
   */
  private AuthorParentNode findNearestBlockLevelAncestor(AuthorParentNode relativeNode) {
    // The loop stops at the root even if the root is inline, so it always ends and never steps to
    // a null parent. Styles are queried only while a parent exists.
    while (relativeNode.getParent() != null
        && docModel
            .getAuthorAccess()
            .getEditorAccess()
            .getStyles(relativeNode)
            .isInline()) {
      // While the node is inline we search for its parent.
      relativeNode = (AuthorParentNode)relativeNode.getParent();
    }
    return relativeNode;
  }

  /**
   * Get the list of descriptors for text chunks from the frontend.
   * 
   * @param node The node to get the text descriptors for.
   * @param authorDocModel The document model.
   * @return The list of descriptors.
   */
  private List<TextChunkDescriptor> getTextDescriptorsForNode(
      AuthorParentNode node, 
      AuthorDocumentModel authorDocModel) {
    AuthorDocumentController controller = authorDocModel.getAuthorDocumentController();
    // The node's end offset is clamped to the document's end offset, so the requested range never
    // runs past the document.
    int endOffset = Math.min(controller.getAuthorDocumentNode().getEndOffset(),
        node.getEndOffset());

    WebappSpellchecker spellchecker = authorDocModel.getSpellchecker();
    // Descriptors cover the node's span from its start offset up to the clamped end.
    return spellchecker.getTextDescriptors(node.getStartOffset(), endOffset);
  }

  /**
   * Performs spell check for a list of text chunks. 
   * 
   * @param descriptors The list of text descriptors representing text chunks from the client.
   * @param spellchecker A spellchecker instance.
   * @return The list of spell checking errors.
   * @throws IOException in case of a problem during reading.
   */
  private List<SpellCheckingProblemInfo> performSpellCheck(
      List<TextChunkDescriptor> descriptors,
      WebappSpellchecker spellchecker)
          throws IOException {
    // Wall-clock timing brackets only the check call, so it measures spell checking alone.
    long begin = System.currentTimeMillis();

    List<SpellCheckingProblemInfo> problems = spellchecker.check(descriptors);

    long end = System.currentTimeMillis();
    // Avoid performing a lot of calculations and string building unless needed.
    if (end - begin > 10000) {
      // Milliseconds become seconds for the log. For example, 12500 ms logs as 12.5s. This branch
      // runs only above 10000 ms.
      double duration = ((end - begin) / 1000d);
      // The summed length is a long, so a large batch of chunks cannot overflow an int count.
      long totalLength = 0;
      for (TextChunkDescriptor desc: descriptors) {
        totalLength += desc.getCharSequence().length();
      }
      log.warn("Spell checking took unusually long: {}s for {} chars.", duration, totalLength);
    }
    return problems;
  }
  
  /**
   * Performs spell check for the text chunks descriptors from the client
   * and returns the list of problems found.
   *
   * @param descriptors The chunks to spell check
   * @return The list of spell checking problems.
   */
  public List<SpellCheckingProblemInfo> performSpellCheckSafe(List<TextChunkDescriptor> descriptors) {
    // On success this holds whatever the spellchecker returned.
    List<SpellCheckingProblemInfo> spellcheckingErrors = null;
    try {
      WebappSpellchecker spellchecker = docModel.getSpellchecker();
      
      // Perform spell check for text descriptors from the client.
      spellcheckingErrors = performSpellCheck(descriptors, spellchecker);
    } catch (IOException e) {
      log.warn("Error while checking spelling", e);
      // An IOException is logged and turned into an empty list, so callers always get a list from
      // this method. Any other exception still propagates.
      spellcheckingErrors = Collections.<SpellCheckingProblemInfo>emptyList();
    }
    
    return spellcheckingErrors;
  }
  
  /**
   * @return the list of text descriptors from the server.
   */
  public List<TextChunkDescriptor> getTextDescriptorsForDocument() {
    // The whole document runs from offset 0 to its length, unlike the per-node lookup, which
    // clamps to one block.
    WebappSpellchecker spellchecker = docModel.getSpellchecker();
    AuthorDocumentController authorDocumentController = docModel.getAuthorDocumentController();
    AuthorDocument authorDocumentNode = authorDocumentController.getAuthorDocumentNode();
    int length = authorDocumentNode.getLength();

    return spellchecker.getTextDescriptors(0, length);
  }
  
  /**
   * @return The ID of the document node.
   */
  public String getDocumentNodeId() {
    AuthorDocument documentNode = docModel.getAuthorDocumentController()
        .getAuthorDocumentNode();
    AuthorIdIndex<AuthorNode> nodeIndexer = docModel.getNodeIndexer();
    Long documentNodeId = nodeIndexer.getIdIfExists(documentNode);
    if (documentNodeId == null) {
      throw new IllegalStateException(
          "Document node not rendered when running spell checker: " + nodeIndexer.toString());
    }
    return String.valueOf(documentNodeId);
  }
}
