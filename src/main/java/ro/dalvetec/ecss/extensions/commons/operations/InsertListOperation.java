package ro.dalvetec.ecss.extensions.commons.operations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.ArgumentDescriptor;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.commons.operations.CommonsOperationsUtil.ConversionElementHelper;
import ro.dalvetec.ecss.extensions.commons.operations.CommonsOperationsUtil.SelectedFragmentInfo;

/**
 * Author operation that converts the selected blocks into a list of the type given by the
 * <code>listType</code> argument, one item per block, or, with no selection, inserts a new list at
 * the caret (nested in the enclosing list, when there is one). A framework gives its list markup
 * and rules through the hooks.
 */
public abstract class InsertListOperation {

  /**
   * Argument: "true" to insert where the schema allows, "false" to insert exactly at the offset.
   */
  public static final ArgumentDescriptor SCHEMA_AWARE_ARGUMENT_DESCRIPTOR = new ArgumentDescriptor(
      "schemaAware", ArgumentDescriptor.TYPE_CONSTANT_LIST,
      "true to insert the list where the schema allows it. Default is true.",
      new String[] {"true", "false"}, "true");

  /**
   * Argument: "true" to convert the block at the caret when nothing is selected.
   */
  public static final ArgumentDescriptor CONVERT_ELEMENT_AT_CARET_ARGUMENT_DESCRIPTOR = new ArgumentDescriptor(
      "convertElementAtCaret", ArgumentDescriptor.TYPE_CONSTANT_LIST,
      "true to convert the block at the caret to a list when nothing is selected; "
          + "false to insert a new list there. Default is false.",
      new String[] {"true", "false"}, "false");

  /**
   * The author access of the running operation.
   */
  protected AuthorAccess authorAccess;

  /**
   * @return The arguments of the operation.
   */
  public abstract ArgumentDescriptor[] getArguments();

  /**
   * @return What the operation does.
   */
  public abstract String getDescription();

  /**
   * Converts the selection (or the block at the caret) into a list, or inserts a new list.
   *
   * @param authorAccess The author access of the document.
   * @param args         The arguments: listType, schemaAware, convertElementAtCaret.
   * @throws AuthorOperationException for an unknown list type, or a selection that cannot become a
   *                                  list; the document is then left as it was.
   */
  public void doOperation(AuthorAccess authorAccess, ArgumentsMap args) throws AuthorOperationException {
    this.authorAccess = authorAccess;
    String listType = argument(args, "listType");
    // The list type is checked before the compound edit begins, so an unknown type leaves nothing
    // to cancel.
    if (listType == null || getListTypeDescription(listType).isEmpty()) {
      throw new AuthorOperationException("Unknown list type: " + listType);
    }
    // Any value other than "false", including a missing one, means schema aware.
    boolean schemaAware = !"false".equals(argument(args, SCHEMA_AWARE_ARGUMENT_DESCRIPTOR.getName()));
    AuthorDocumentController controller = authorAccess.getDocumentController();
    AuthorEditorAccess editor = authorAccess.getEditorAccess();
    // All deletions and inserts undo as one step; on any failure below they are cancelled
    // together, leaving the document as it was.
    controller.beginCompoundEdit();
    try {
      if (editor.hasSelection()) {
        convert(listType, editor.getSelectionStart(), editor.getSelectionEnd(), schemaAware);
      } else if ("true".equals(argument(args, CONVERT_ELEMENT_AT_CARET_ARGUMENT_DESCRIPTOR.getName()))) {
        // Start and end are both the caret, so convert takes the single block holding it.
        convert(listType, editor.getCaretOffset(), editor.getCaretOffset(), schemaAware);
      } else {
        insertNewList(listType, editor.getCaretOffset(), schemaAware);
      }
      controller.endCompoundEdit();
    } catch (AuthorOperationException | BadLocationException | RuntimeException e) {
      controller.cancelCompoundEdit();
      // Operation exceptions pass through unchanged; location and runtime errors are wrapped so
      // callers see one exception type.
      if (e instanceof AuthorOperationException) {
        throw (AuthorOperationException) e;
      }
      throw new AuthorOperationException(e.getMessage(), e);
    }
  }

  /**
   * A missing value falls back to the default of the descriptor with that name in getArguments();
   * a name not declared there gives null.
   */
  private String argument(ArgumentsMap args, String name) {
    Object value = args == null ? null : args.getArgumentValue(name);
    if (value == null) {
      for (ArgumentDescriptor descriptor : getArguments()) {
        if (descriptor.getName().equals(name)) {
          return descriptor.getDefaultValue();
        }
      }
    }
    return value == null ? null : value.toString();
  }

  private void insert(String xml, int offset, boolean schemaAware) throws AuthorOperationException {
    AuthorDocumentController controller = authorAccess.getDocumentController();
    if (schemaAware) {
      controller.insertXMLFragmentSchemaAware(xml, offset, 7, false);
    } else {
      controller.insertXMLFragment(xml, offset);
    }
  }

  /**
   * The element whose start marker is at the offset (after an insert there).
   */
  private AuthorNode nodeStartingAt(int offset) throws BadLocationException {
    return authorAccess.getDocumentController().getContentInformationAtOffset(offset).getNodeForMarkerOffset();
  }

  /**
   * Climbs from a text node to the nearest element; null if there is none.
   */
  private AuthorNode elementAt(int offset) throws BadLocationException {
    AuthorNode node = authorAccess.getDocumentController().getNodeAtOffset(offset);
    while (node != null && !(node instanceof AuthorElement)) {
      node = node.getParent();
    }
    return node;
  }

  /**
   * A new list at the caret; in a list, it is nested after the item holding the caret (or, between
   * items, at the caret), and the caret goes into its first item.
   */
  private void insertNewList(String listType, int caret, boolean schemaAware)
      throws AuthorOperationException, BadLocationException {
    AuthorNode node = elementAt(caret);
    String parentListType = isListElement(node) ? getParentListType(node) : null;
    int offset = caret;
    // The caret is inside an item, not between items, so the new list goes right after that item
    // rather than splitting it.
    if (parentListType != null && !isList(node)) {
      AuthorNode item = node;
      // Stops at the node whose parent is a list, i.e. the item holding the caret.
      while (item.getParent() != null && !isList(item.getParent())) {
        item = item.getParent();
      }
      // One past the item's end marker, e.g. an item ending at 40 gives 41.
      offset = item.getEndOffset() + 1;
    }
    insert(getXMLFragment(authorAccess, listType, parentListType), offset, schemaAware);
    // Found by its start marker, which holds only when the fragment was inserted at exactly this
    // offset.
    AuthorNode first = nodeStartingAt(offset);
    // Descends through first children to the deepest first node, so the caret lands inside the new
    // item, not just before the list.
    while (first instanceof AuthorElement && !((AuthorElement) first).getContentNodes().isEmpty()) {
      first = ((AuthorElement) first).getContentNodes().get(0);
    }
    // Null when no element starts at the offset; the caret is then left where it was.
    if (first != null) {
      authorAccess.getEditorAccess().setCaretPosition(first.getStartOffset() + 1);
    }
  }

  /**
   * Only whether the helper throws matters; its boolean result is ignored here.
   */
  private boolean cannotBeInList(AuthorNode node) {
    try {
      getConversionElementsChecker().blockContentMustBeConverted(node, authorAccess);
      return false;
    } catch (AuthorOperationException e) {
      return true;
    }
  }

  /**
   * The blocks touched by the selection become the items of one list, which replaces them. A
   * selected list is converted item by item.
   */
  private void convert(String listType, int start, int end, boolean schemaAware)
      throws AuthorOperationException, BadLocationException {
    AuthorDocumentController controller = authorAccess.getDocumentController();
    // End is exclusive, so the last selected offset is end - 1; with no selection start and end
    // match, e.g. 10..15 gives 14, and a caret at 10 gives 10.
    int last = Math.max(start, end - 1);
    // The deepest element holding both the first and last selected offsets; null if they share
    // none.
    AuthorNode common = elementAt(start);
    Set<AuthorNode> ancestors = new HashSet<>();
    for (AuthorNode n = elementAt(last); n != null; n = n.getParent()) {
      ancestors.add(n);
    }
    while (common != null && !ancestors.contains(common)) {
      common = common.getParent();
    }
    // From inside an inline element, go up to the block that holds it.
    while (common instanceof AuthorElement && cannotBeInList(common) && common.getParent() instanceof AuthorElement
        && !cannotBeInList(common.getParent())) {
      common = common.getParent();
    }
    List<AuthorNode> blocks = new ArrayList<>();
    // When the common element cannot itself be in a list, each of its child elements overlapping
    // the selection is a block; text between them is not one.
    if (common instanceof AuthorElement && cannotBeInList(common)) {
      for (AuthorNode child : ((AuthorElement) common).getContentNodes()) {
        if (child instanceof AuthorElement && child.getStartOffset() <= last && child.getEndOffset() >= start) {
          blocks.add(child);
        }
      }
    } else if (common instanceof AuthorElement) {
      blocks.add(common);
    }
    // Thrown before anything is deleted, so the compound edit has nothing to undo.
    if (blocks.isEmpty()) {
      throw new AuthorOperationException(authorAccess.getAuthorResourceBundle().getMessage("list.convert.exception"));
    }
    ConversionElementHelper checker = getConversionElementsChecker();
    List<SelectedFragmentInfo> infos = new ArrayList<>();
    for (AuthorNode block : blocks) {
      List<AuthorNode> items = new ArrayList<>();
      // A selected list gives one item per child element; text directly in the list is dropped.
      if (isList(block)) {
        for (AuthorNode item : ((AuthorElement) block).getContentNodes()) {
          if (item instanceof AuthorElement) {
            items.add(item);
          }
        }
      } else {
        items.add(block);
      }
      // The contents are taken before the delete below, since the offsets no longer hold
      // afterwards.
      for (AuthorNode item : items) {
        infos.add(selectedFragmentInfo(checker, (AuthorElement) item, controller));
      }
    }
    int offset = blocks.get(0).getStartOffset();
    // Everything from the first block's start to the last block's end goes, including text between
    // the blocks.
    controller.delete(offset, blocks.get(blocks.size() - 1).getEndOffset());
    Map<String, String> listAttributes = new LinkedHashMap<>();
    if (getNamespace() != null) {
      // Put first so it is the first attribute, as the linked map keeps insertion order.
      listAttributes.put("xmlns", getNamespace());
    }
    // One empty item for each collected content, in document order, for insertContent to fill.
    insert(getListXMLFragment(listType, listAttributes, infos.size(), authorAccess).toString(), offset, schemaAware);
    // The converted blocks are gone: the items' contents become the selection.
    authorAccess.getEditorAccess().getAuthorSelectionModel().clearSelection();
    insertContent(authorAccess, nodeStartingAt(offset), infos);
  }

  private SelectedFragmentInfo selectedFragmentInfo(ConversionElementHelper checker, AuthorElement item,
      AuthorDocumentController controller) throws AuthorOperationException, BadLocationException {
    // When true, only the content between the markers becomes the item and the element's
    // attributes are kept; when false, the whole element, markers included, goes into the item
    // with no attributes.
    if (checker.blockContentMustBeConverted(item, authorAccess)) {
      int contentStart = item.getStartOffset() + 1;
      int contentEnd = item.getEndOffset() - 1;
      AuthorDocumentFragment fragment = null;
      // An empty element has no content, e.g. markers at 10 and 11 give 11 > 10, so an empty text
      // fragment is used.
      if (contentStart <= contentEnd) {
        fragment = checker.createAuthorDocumentFragment(controller, contentStart, contentEnd);
        // A null from the framework means the content is taken as it is.
        if (fragment == null) {
          fragment = controller.createDocumentFragment(contentStart, contentEnd);
        }
      } else {
        fragment = controller.createNewDocumentTextFragment("");
      }
      Map<String, String> attributes = new LinkedHashMap<>();
      // Attributes are copied in the element's own order.
      for (int i = 0; i < item.getAttributesCount(); i++) {
        String name = item.getAttributeAtIndex(i);
        attributes.put(name, item.getAttribute(name).getValue());
      }
      return new SelectedFragmentInfo(fragment, attributes);
    }
    return new SelectedFragmentInfo(controller.createDocumentFragment(item.getStartOffset(), item.getEndOffset()),
        new LinkedHashMap<>());
  }

  /**
   * @param listType           The list type.
   * @param attributes         Attributes for the list element.
   * @param numberOfListItems  How many empty items the list has.
   * @param authorAccess       The author access.
   * @return The XML of the list to fill with the converted blocks.
   */
  protected abstract StringBuilder getListXMLFragment(String listType, Map<String, String> attributes,
      int numberOfListItems, AuthorAccess authorAccess);

  /**
   * @param authorAccess    The author access.
   * @param listType        The list type.
   * @param parentListType  The type of the list the new one goes into, null for none.
   * @return The XML of a new list with one item, to insert at the caret.
   */
  protected abstract String getXMLFragment(AuthorAccess authorAccess, String listType, String parentListType);

  /**
   * Fills the items of the inserted list with the converted blocks.
   *
   * @param authorAccess           The author access.
   * @param listNode               The inserted list.
   * @param selectedFragmentsInfos The blocks' contents, in document order.
   */
  protected abstract void insertContent(AuthorAccess authorAccess, AuthorNode listNode,
      List<SelectedFragmentInfo> selectedFragmentsInfos);

  /**
   * @return The framework's rules for converting blocks.
   */
  protected abstract ConversionElementHelper getConversionElementsChecker();

  /**
   * @param nodeAtOffset A node.
   * @return The type of the innermost list holding the node, null for none.
   */
  protected abstract String getParentListType(AuthorNode nodeAtOffset);

  /**
   * @param node A node.
   * @return true if the node is a list, a part of one, or directly in one.
   */
  protected abstract boolean isListElement(AuthorNode node);

  /**
   * @param node A node.
   * @return true if the node is a list.
   */
  protected abstract boolean isList(AuthorNode node);

  /**
   * @param listType A list type.
   * @return Its description, empty for a type the framework does not know.
   */
  protected abstract String getListTypeDescription(String listType);

  /**
   * @return The namespace of the list elements, null for none.
   */
  protected abstract String getNamespace();
}
