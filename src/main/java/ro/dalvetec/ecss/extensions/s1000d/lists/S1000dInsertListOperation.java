/*
 * Turns selected paragraphs into S1000D sequentialList, randomList or definitionList markup,
 * either as a new list or as a list nested inside an existing one, by overriding the hooks of the
 * generic insert-list operation. The list type argument picks the element name, and for random
 * lists it also picks the listItemPrefix value (pf01 or pf02). The skeleton builders create empty
 * items, then insertContent fills each item with one selected fragment, wrapped in a para if
 * needed. It then selects every inserted range. The conversion helper decides which existing list
 * markup may be converted, and it flattens a definition-list term and its definition into one
 * fragment.
 */
package ro.dalvetec.ecss.extensions.s1000d.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.ArgumentDescriptor;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.WebappCompatible;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult;
import ro.dalvetec.ecss.extensions.commons.operations.CommonsOperationsUtil;
import ro.dalvetec.ecss.extensions.commons.operations.InsertListOperation;

/**
 * S1000D Insert list operation.
 */
@WebappCompatible(true)
public class S1000dInsertListOperation extends InsertListOperation {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(S1000dInsertListOperation.class.getName());

  /**
   * Accepted values of the listType argument; sequentialList and definitionList are also the
   * element names written to the document, while both random values map to one element.
   */
  protected static final String SEQUENTIAL_LIST = "sequentialList";
  protected static final String RANDOM_LIST_SIMPLE = "randomListSimple";
  protected static final String RANDOM_LIST_UNORDERED = "randomListUnordered";
  protected static final String DEFINITION_LIST = "definitionList";

  /**
   * Element names and listItemPrefix values that the fragment builders emit and that the type
   * checks compare against local names.
   */
  private static final String RANDOM_LIST_ELEMENT = "randomList";
  private static final String LIST_ITEM = "listItem";
  private static final String DEFINITION_LIST_ITEM = "definitionListItem";
  private static final String LIST_ITEM_TERM = "listItemTerm";
  private static final String LIST_ITEM_DEFINITION = "listItemDefinition";
  private static final String LIST_ITEM_PREFIX_ATTR = "listItemPrefix";
  private static final String PREFIX_PF01 = "pf01";
  private static final String PREFIX_PF02 = "pf02";

  /**
   * List element names (both random list types are the randomList element), as they are compared
   * with element local names.
   */
  private static final Set<String> LIST_ELEMENTS = Set.of(
    SEQUENTIAL_LIST, RANDOM_LIST_ELEMENT, DEFINITION_LIST);
  /**
   * Item containers: listItem serves sequential and random lists, definitionListItem serves
   * definition lists.
   */
  private static final Set<String> LIST_ITEM_ELEMENTS = Set.of(LIST_ITEM, DEFINITION_LIST_ITEM);
  /**
   * Maps a list type to its element name: both random types give randomList, and any other value,
   * including an unknown one, is returned unchanged.
   */
  private static String getListElementName(String listType) {
    if (RANDOM_LIST_SIMPLE.equals(listType) || RANDOM_LIST_UNORDERED.equals(listType)) {
      return RANDOM_LIST_ELEMENT;
    }
    return listType;
  }
  /**
   * Only randomListUnordered yields pf02; every other input yields pf01, so callers first check
   * that the type is one of the random types.
   */
  private static String getRandomListPrefix(String listType) {
    return RANDOM_LIST_UNORDERED.equals(listType) ? PREFIX_PF02 : PREFIX_PF01;
  }
  /**
   * True for the three types whose items are plain listItem elements; false for definitionList,
   * unknown values and null.
   */
  private static boolean isSequentialOrRandom(String listType) {
    return SEQUENTIAL_LIST.equals(listType) || RANDOM_LIST_SIMPLE.equals(listType) || RANDOM_LIST_UNORDERED.equals(listType);
  }

  /**
   * The listType argument is limited to the four type constants and defaults to sequentialList;
   * the schema-aware and convert-at-caret descriptors come from the inherited constants.
   */
  private static final ArgumentDescriptor[] ARGUMENTS = {
    S1000dInsertListOperation.SCHEMA_AWARE_ARGUMENT_DESCRIPTOR,
    new ArgumentDescriptor(
        "listType",
        ArgumentDescriptor.TYPE_CONSTANT_LIST,
        "Controls the type of list to be inserted. "
        + "Accepted values are: "+ SEQUENTIAL_LIST + " (ordered), "
        + RANDOM_LIST_SIMPLE + " (simple, listItemPrefix pf01), "
        + RANDOM_LIST_UNORDERED + " (unordered, listItemPrefix pf02), "
        + DEFINITION_LIST + ". Default is " + SEQUENTIAL_LIST + ".",
        new String[] { SEQUENTIAL_LIST, RANDOM_LIST_SIMPLE, RANDOM_LIST_UNORDERED, DEFINITION_LIST},
        SEQUENTIAL_LIST),
    S1000dInsertListOperation.CONVERT_ELEMENT_AT_CARET_ARGUMENT_DESCRIPTOR
  };
  @Override
  public ArgumentDescriptor[] getArguments() {
    return ARGUMENTS;
  }

  @Override
  public String getDescription() {
    return "Convert the selected paragraph(s) to an S1000D sequential list, random list (simple/unordered), or definition list.";
  }

  /**
   * Builds an empty list skeleton for the new list. For example, randomListUnordered with 2 items
   * gives a randomList with listItemPrefix="pf02", the serialized caller attributes, and two empty
   * listItem children. Items get no para because insertContent fills them later. An unknown type
   * produces a list element with no items.
   */
  @Override
  protected StringBuilder getListXMLFragment(
      String listType,
      Map<String, String> attributes,
      int numberOfListItems,
      AuthorAccess authorAccess) {
    StringBuilder listXMLFragment = new StringBuilder();
    String listElemName = getListElementName(listType);
    listXMLFragment.append("<").append(listElemName);
    // The prefix is written before the caller's attributes, so it is always the first attribute of
    // a random list.
    if (RANDOM_LIST_SIMPLE.equals(listType) || RANDOM_LIST_UNORDERED.equals(listType)) {
      listXMLFragment.append(" ").append(LIST_ITEM_PREFIX_ATTR).append("=\"")
          .append(getRandomListPrefix(listType)).append("\"");
    }
    listXMLFragment.append(CommonsOperationsUtil.serializeAttributes(attributes, Collections.emptySet()));
    listXMLFragment.append(">");
    for (int i = 0; i < numberOfListItems; i++) {
      listXMLFragment.append(getLIContent(listType, false));
    }
    listXMLFragment.append("</").append(listElemName).append(">");
    return listXMLFragment;
  }

  /**
   * Builds a nested list that is inserted inside an existing list whose type is parentListType.
   * Under a definition list, listType is ignored and a single definitionListItem with an empty
   * term and a para in its definition is returned. Under a sequential or random parent, the new
   * list is wrapped in a listItem. For example, sequentialList under randomListSimple gives
   * listItem > sequentialList > listItem > para. With a null parent there is no wrapper.
   */
  @Override
  protected String getXMLFragment(AuthorAccess authorAccess, String listType, String parentListType) {
    StringBuilder frag = new StringBuilder();
    if (DEFINITION_LIST.equals(parentListType)) {
      frag.append(getLIContent(DEFINITION_LIST, true));
      return frag.toString();
    }
    String liContent = getLIContent(listType, true);
    if (isSequentialOrRandom(parentListType)) {
      frag.append("<").append(LIST_ITEM).append(">");
    }
    String listElemName = getListElementName(listType);
    frag.append("<").append(listElemName);
    if (RANDOM_LIST_SIMPLE.equals(listType) || RANDOM_LIST_UNORDERED.equals(listType)) {
      frag.append(" ").append(LIST_ITEM_PREFIX_ATTR).append("=\"")
          .append(getRandomListPrefix(listType)).append("\"");
    }
    frag.append(">").append(liContent).append("</").append(listElemName).append(">");
    if (isSequentialOrRandom(parentListType)) {
      frag.append("</").append(LIST_ITEM).append(">");
    }
    return frag.toString();
  }

  /**
   * Serializes one item: a listItem for sequential and random types, or a definitionListItem with
   * an empty listItemTerm followed by listItemDefinition. addPara puts an empty para inside the
   * listItem or the definition. Any other type gives an empty string.
   */
  private static String getLIContent(String listType, boolean addPara) {
    StringBuilder liContent = new StringBuilder();
    if (isSequentialOrRandom(listType)) {
      liContent.append("<").append(LIST_ITEM).append(">");
      if (addPara) {
        liContent.append("<para/>");
      }
      liContent.append("</").append(LIST_ITEM).append(">");
    } else if (DEFINITION_LIST.equals(listType)) {
      liContent.append("<").append(DEFINITION_LIST_ITEM).append(">");
      liContent.append("<").append(LIST_ITEM_TERM).append("/>");
      liContent.append("<").append(LIST_ITEM_DEFINITION).append(">");
      if (addPara) {
        liContent.append("<para/>");
      }
      liContent.append("</").append(LIST_ITEM_DEFINITION).append(">");
      liContent.append("</").append(DEFINITION_LIST_ITEM).append(">");
    }
    return liContent.toString();
  }

  /**
   * Fills the freshly built list: the i-th child of the list is paired with the i-th selected
   * fragment by index. Non-element children still use up an index, and extra children beyond the
   * fragments are skipped.
   */
  @Override
  protected void insertContent(AuthorAccess authorAccess, AuthorNode listNode,
      List<CommonsOperationsUtil.SelectedFragmentInfo> selectedFragmentsInfos) {

    if (!(listNode instanceof AuthorElement listElem)) {
      return;
    }
    String listElemName = listElem.getLocalName();

    List<AuthorNode> contentNodes = listElem.getContentNodes();
    // Positions are kept instead of raw offsets so that each range still points at its content
    // after later insertions shift the document.
    List<Position> startPos = new ArrayList<>();
    List<Position> endPos = new ArrayList<>();
    for (int i = 0; i < contentNodes.size(); i++) {
      AuthorNode authorNode = contentNodes.get(i);

      if (authorNode instanceof AuthorElement && i < selectedFragmentsInfos.size()) {
        AuthorElement itemElem = (AuthorElement) authorNode;
        String localName = itemElem.getLocalName();
        CommonsOperationsUtil.SelectedFragmentInfo info = selectedFragmentsInfos.get(i);
        AuthorDocumentFragment selectedFragment = info.getSelectedFragment();
        StringBuilder xmlFragment;
        try {
          // A fragment that cannot be serialized is logged and its item is left empty; the loop
          // goes on with the next item.
          xmlFragment = getFragmentToInsert(authorAccess, info);
        } catch (BadLocationException e) {
          logger.error(e.getMessage(), e);
          continue;
        }
        try {
          if ((SEQUENTIAL_LIST.equals(listElemName) || RANDOM_LIST_ELEMENT.equals(listElemName)) && LIST_ITEM.equals(localName)) {
            // Inserts one position after the item's start offset, that is, as the first content of
            // the listItem.
            SchemaAwareHandlerResult result = authorAccess.getDocumentController().insertXMLFragmentSchemaAware(
                xmlFragment.toString(),
                authorNode.getStartOffset() + 1,
                7,
                false);
            // The handler reports where the fragment landed. When no offset is returned, no
            // selection range is recorded for this item, but the insertion is kept.
            Integer offset = (Integer) result.getResult(SchemaAwareHandlerResult.RESULT_ID_HANDLE_INSERT_FRAGMENT_OFFSET);
            if (offset != null) {
              startPos.add(authorAccess.getDocumentController().createPositionInContent(offset + 1));
              endPos.add(authorAccess.getDocumentController().createPositionInContent(offset + 1 + selectedFragment.getLength()));
            }
          } else if (DEFINITION_LIST.equals(listElemName) && DEFINITION_LIST_ITEM.equals(localName)) {
            // Only the first listItemDefinition child receives the content; a definitionListItem
            // without one gets nothing inserted.
            List<AuthorNode> defItemContent = itemElem.getContentNodes();
            AuthorNode definitionNode = null;
            for (AuthorNode n : defItemContent) {
              if (n instanceof AuthorElement && LIST_ITEM_DEFINITION.equals(((AuthorElement) n).getLocalName())) {
                definitionNode = n;
                break;
              }
            }
            if (definitionNode != null) {
              SchemaAwareHandlerResult result = authorAccess.getDocumentController().insertXMLFragmentSchemaAware(
                  xmlFragment.toString(),
                  definitionNode.getStartOffset() + 1,
                  7,
                  false);
              Integer offset = (Integer) result.getResult(SchemaAwareHandlerResult.RESULT_ID_HANDLE_INSERT_FRAGMENT_OFFSET);
              if (offset != null) {
                startPos.add(authorAccess.getDocumentController().createPositionInContent(offset + 1));
                endPos.add(authorAccess.getDocumentController().createPositionInContent(offset + 1 + selectedFragment.getLength()));
              }
            }
          }
        } catch (BadLocationException | AuthorOperationException e) {
          logger.error(e.getMessage(), e);
        }
      }
    }
    // Each recorded range becomes its own selection, so several converted paragraphs end up
    // selected at once.
    if (!startPos.isEmpty() && !endPos.isEmpty() && startPos.size() == endPos.size()) {
      for (int k = 0; k < startPos.size(); k++) {
        authorAccess.getEditorAccess().getAuthorSelectionModel().addSelection(startPos.get(k).getOffset(), endPos.get(k).getOffset());
      }
    }
  }

  /**
   * Produces the XML for one list item's content. When the selected fragment is exactly one para
   * element, that para is reused as is. Otherwise the fragment is wrapped in a new para. Either
   * way the only source attributes carried over are xml:id and id.
   */
  private StringBuilder getFragmentToInsert(
      AuthorAccess authorAccess, CommonsOperationsUtil.SelectedFragmentInfo selectedFragmentInfo) throws BadLocationException {

    AuthorDocumentFragment selectedFragment = selectedFragmentInfo.getSelectedFragment();

    AuthorElement insertedPara = null;
    List<AuthorNode> nodesInFragment = selectedFragment.getContentNodes();
    if (nodesInFragment.size() == 1 && nodesInFragment.get(0).getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      AuthorElement el = (AuthorElement) nodesInFragment.get(0);
      if ("para".equals(el.getLocalName())) {
        insertedPara = el;
      }
    }

    StringBuilder xmlFragment = new StringBuilder();
    Map<String, String> attributes =
        selectedFragmentInfo.getAttributes() != null ? selectedFragmentInfo.getAttributes() : Collections.emptyMap();
    // Filters the map returned by getAttributes in place, so every attribute other than the two
    // ids is removed from that map.
    attributes.keySet().removeIf(attrName -> !"xml:id".equals(attrName) && !"id".equals(attrName));
    AuthorDocumentController controller = authorAccess.getDocumentController();
    if (insertedPara == null) {
      xmlFragment.append("<para");
      // xmlns is excluded when the attributes are serialized.
      xmlFragment.append(CommonsOperationsUtil.serializeAttributes(attributes, Collections.singleton("xmlns")));
      xmlFragment.append(">");
      xmlFragment.append(controller.serializeFragmentToXML(selectedFragment));
      xmlFragment.append("</para>");
    } else {
      for (Map.Entry<String, String> attr : attributes.entrySet()) {
        // The ids are set on the para inside the fragment before it is serialized, so they appear
        // in the output.
        insertedPara.setAttribute(attr.getKey(), new AttrValue(attr.getValue()));
      }
      xmlFragment.append(controller.serializeFragmentToXML(selectedFragment));
    }
    return xmlFragment;
  }


  /**
   * Decides which elements are converted to list items and builds fragments for definition list terms.
   */
  @Override
  protected CommonsOperationsUtil.ConversionElementHelper getConversionElementsChecker() {
    // The conversion helper consulted by the generic operation, defined as an anonymous class that
    // can reach this operation's members.
    return new CommonsOperationsUtil.ConversionElementHelper() {

      // Returns whether an element's block content is converted. Elements outside the S1000D list
      // vocabulary, non-element nodes and elements with a null local name all throw the conversion
      // exception, so only list markup and paras are accepted.
      @Override
      public boolean blockContentMustBeConverted(AuthorNode node, AuthorAccess authorAccess) throws AuthorOperationException {
        if (node instanceof AuthorElement) {
          AuthorElement el = (AuthorElement) node;
          String name = el.getLocalName();
          if (name == null) {
            throw new AuthorOperationException(authorAccess.getAuthorResourceBundle().getMessage("list.convert.exception"));
          } else {
            boolean childOfDefList = isDefinitionListItemChild(node);
            // A term is converted only when no ancestor is a definitionListItem.
            if (LIST_ITEM_TERM.equals(name)) {
              return !childOfDefList;
            } else if ("para".equals(name)) {
              AuthorNode parent = el.getParent();
              if (parent instanceof AuthorElement) {
                if (LIST_ITEM.equals(((AuthorElement) parent).getLocalName())) {
                  return !isRandomOrSequentialChild(parent);
                } else if (LIST_ITEM_DEFINITION.equals(((AuthorElement) parent).getLocalName())) {
                  return !childOfDefList;
                }
              }
              return true;
            } else if (LIST_ITEM.equals(name) || SEQUENTIAL_LIST.equals(name) || RANDOM_LIST_ELEMENT.equals(name)) {
              return !isDefinitionListItemChild(node);
            } else if (LIST_ELEMENTS.contains(name) || LIST_ITEM_ELEMENTS.contains(name) || LIST_ITEM_TERM.equals(name) || LIST_ITEM_DEFINITION.equals(name)) {
              return true;
            }
          }
        }
        throw new AuthorOperationException(authorAccess.getAuthorResourceBundle().getMessage("list.convert.exception"));
      }

      // Walks the ancestors, starting at the parent rather than the node itself, looking for any
      // definitionListItem.
      private boolean isDefinitionListItemChild(AuthorNode node) {
        for (AuthorNode p = node.getParent(); p != null; p = p.getParent()) {
          if (p instanceof AuthorElement && DEFINITION_LIST_ITEM.equals(((AuthorElement) p).getLocalName())) {
            return true;
          }
        }
        return false;
      }

      // Called with a listItem, so it tests whether that item has a sequentialList or randomList
      // ancestor.
      private boolean isRandomOrSequentialChild(AuthorNode node) {
        for (AuthorNode p = node.getParent(); p != null; p = p.getParent()) {
          if (p instanceof AuthorElement) {
            String ln = ((AuthorElement) p).getLocalName();
            if (SEQUENTIAL_LIST.equals(ln) || RANDOM_LIST_ELEMENT.equals(ln)) {
              return true;
            }
          }
        }
        return false;
      }

      // Only handles a selection that begins on a listItemTerm's start marker or just inside it;
      // any other start returns null. The result joins the serialized term content, one " - "
      // separator and the serialized definition children. For example, a selected term "Bolt"
      // followed by a definition para "Fastener" gives "Bolt - Fastener".
      @Override
      public AuthorDocumentFragment createAuthorDocumentFragment(AuthorDocumentController controller, int start, int end)
          throws AuthorOperationException, BadLocationException {
        AuthorDocumentFragment fragment = null;
        OffsetInformation info = controller.getContentInformationAtOffset(start);
        if (info.getPositionType() == OffsetInformation.ON_START_MARKER
            || start == info.getNodeForOffset().getStartOffset() + 1) {
          AuthorNode node = info.getNodeForMarkerOffset();
          if (node == null) {
            node = info.getNodeForOffset();
          }
          if (node instanceof AuthorElement && LIST_ITEM_TERM.equals(((AuthorElement) node).getLocalName())) {
            StringBuilder newContentBuilder = new StringBuilder();
            String termFrag = computeFragment(node, true, start, end, controller);
            if (termFrag != null) {
              newContentBuilder.append(termFrag);
            }
            // The offset one past the term's end marker is the next sibling's start marker, and
            // two past it lies inside that sibling. So the definition is found only when it
            // directly follows the term.
            AuthorNode nodeAtOffset = controller.getNodeAtOffset(node.getEndOffset() + 2);
            if (nodeAtOffset instanceof AuthorElement
                && LIST_ITEM_DEFINITION.equals(((AuthorElement) nodeAtOffset).getLocalName())) {
              List<AuthorNode> contentNodes = ((AuthorElement) nodeAtOffset).getContentNodes();
              if (contentNodes != null) {
                boolean sepAppended = false;
                for (AuthorNode authorNode : contentNodes) {
                  // The display style decides whether a child's markers are trimmed: block and
                  // list-item children contribute only their inner content.
                  Styles styles = S1000dInsertListOperation.this.authorAccess.getEditorAccess().getStyles(authorNode);
                  String display = styles.getDisplay();
                  boolean isBlock = "block".equals(display) || "list-item".equals(display);
                  String newFrag = computeFragment(authorNode, isBlock, start, end, controller);
                  if (newFrag != null) {
                    // The separator is added once, before the first definition part, and only if
                    // the term produced text.
                    if (!sepAppended && newContentBuilder.length() > 0) {
                      newContentBuilder.append(" - ");
                      sepAppended = true;
                    }
                    newContentBuilder.append(newFrag);
                  }
                }
              }
            }
            // Parsed in the context of the term's start offset, so the content is interpreted at
            // the term's place in the document.
            fragment = controller.createNewDocumentFragmentInContext(newContentBuilder.toString(), node.getStartOffset());
          }
        }
        return fragment;
      }
    };
  }

  /**
   * Serializes the part of a node that falls within the selection. It returns null when neither
   * the node's start nor its end offset lies within the inclusive selection range, so a node that
   * strictly encloses the selection also gives null. An element with no content yields an empty
   * text fragment.
   */
  private static String computeFragment(AuthorNode node, boolean isBlock, int startSelection, int endSelection, AuthorDocumentController controller) throws BadLocationException, AuthorOperationException {
    String frag = null;
    int startOffset = node.getStartOffset();
    int endOffset = node.getEndOffset();
    if ((startOffset >= startSelection && startOffset <= endSelection)
        || (endOffset >= startSelection && endOffset <= endSelection)) {
      AuthorDocumentFragment docFrag = null;
      if (startOffset + 1 == endOffset) {
        docFrag = controller.createNewDocumentTextFragment("");
      } else {
        // Block nodes drop their start and end markers so only their content is taken.
        if (isBlock) {
          startOffset++;
          endOffset--;
        }
        // Each side is clipped to the selection. For example, a block node spanning 10 to 20 is
        // trimmed to 11 to 19. With a selection of 15 to 30, the start 11 lies outside, so the
        // fragment runs from 15 to 19.
        int fragmentStart = (startOffset >= startSelection && startOffset <= endSelection) ? startOffset : startSelection;
        int fragmentEnd = (endOffset >= startSelection && endOffset <= endSelection) ? endOffset : endSelection;
        if (fragmentStart != 0 && fragmentEnd != 0) {
          docFrag = controller.createDocumentFragment(fragmentStart, fragmentEnd);
        }
      }

      if (docFrag != null) {
        frag = controller.serializeFragmentToXML(docFrag);
      }
    }
    return frag;
  }

  /**
   * Walks from the node itself up through its ancestors and reports the nearest enclosing list's
   * type, or null if there is none. A randomList without listItemPrefix, or with any value other
   * than pf01, counts as randomListUnordered.
   */
  @Override
  protected String getParentListType(AuthorNode nodeAtOffset) {
    String parentType = null;
    while (nodeAtOffset != null) {
      if (nodeAtOffset instanceof AuthorElement) {
        String localName = ((AuthorElement) nodeAtOffset).getLocalName();
        if (SEQUENTIAL_LIST.equals(localName)) {
          parentType = SEQUENTIAL_LIST;
        } else if (RANDOM_LIST_ELEMENT.equals(localName)) {
          String prefix = ((AuthorElement) nodeAtOffset).getAttribute(LIST_ITEM_PREFIX_ATTR) != null
              ? ((AuthorElement) nodeAtOffset).getAttribute(LIST_ITEM_PREFIX_ATTR).getValue()
              : PREFIX_PF02;
          parentType = PREFIX_PF01.equals(prefix) ? RANDOM_LIST_SIMPLE : RANDOM_LIST_UNORDERED;
        } else if (DEFINITION_LIST.equals(localName)) {
          parentType = DEFINITION_LIST;
        }
        if (parentType != null) {
          return parentType;
        }
      }
      nodeAtOffset = nodeAtOffset.getParent();
    }
    return null;
  }

  /**
   * True for any list, item, term or definition element, and also for any element whose parent is
   * a list or item element, such as a para directly inside a listItem.
   */
  @Override
  protected boolean isListElement(AuthorNode node) {
    if (!(node instanceof AuthorElement)) {
      return false;
    }
    String localName = ((AuthorElement) node).getLocalName();
    AuthorNode parent = node.getParent();
    String parentName = (parent instanceof AuthorElement) ? ((AuthorElement) parent).getLocalName() : null;
    return LIST_ELEMENTS.contains(localName)
        || LIST_ITEM_ELEMENTS.contains(localName)
        || LIST_ITEM_TERM.equals(localName)
        || LIST_ITEM_DEFINITION.equals(localName)
        || LIST_ELEMENTS.contains(parentName)
        || LIST_ITEM_ELEMENTS.contains(parentName);
  }

  /**
   * Only the three container elements count as lists; items, terms and definitions do not.
   */
  @Override
  protected boolean isList(AuthorNode node) {
    if (!(node instanceof AuthorElement)) {
      return false;
    }
    String localName = ((AuthorElement) node).getLocalName();
    return SEQUENTIAL_LIST.equals(localName)
        || DEFINITION_LIST.equals(localName)
        || RANDOM_LIST_ELEMENT.equals(localName);
  }

  /**
   * Maps a list type to a short word for messages; an unknown type gives an empty string.
   */
  @Override
  protected String getListTypeDescription(String listType) {
    if (SEQUENTIAL_LIST.equals(listType)) {
      return "ordered";
    } else if (RANDOM_LIST_SIMPLE.equals(listType)) {
      return "simple";
    } else if (RANDOM_LIST_UNORDERED.equals(listType)) {
      return "unordered";
    } else if (DEFINITION_LIST.equals(listType)) {
      return "definition";
    }
    return "";
  }

  /** S1000D list elements have no namespace. */
  @Override
  protected String getNamespace() {
    return null;
  }
}
