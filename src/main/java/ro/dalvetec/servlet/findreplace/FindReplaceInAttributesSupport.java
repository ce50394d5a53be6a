package ro.dalvetec.servlet.findreplace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.XPathVersion;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.servlet.patches.CaretPosition;

/**
 * Support for Find/Replace in attribute values.
 */
public class FindReplaceInAttributesSupport {
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(FindReplaceInAttributesSupport.class);

  /**
   * A find result inside an attribute value. Besides the caret positions, it carries the element
   * name, the attribute name and value, and the match offsets inside that value.
   */
  public static class AttributeFindReplaceHighlight extends RESTFindReplaceSupport.FindReplaceHighlight {

    /**
     *  The attribute name.
     */
    private String attributeName;

    /**
     *  The attribute value.
     */
    private String attributeValue;

    /**
     *  The element name.
     */
    private String elementName;


    /**
     *  The offset within the attribute value of the start of the match.
     */
    private int matchStartOffset;

    /**
     *  The offset within the attribute value of the end of the match.
     */
    private int matchEndOffset;

    /**
     * Constructor.
     * 
     * @param startPosition The start position.
     * @param endPosition   The end position.
     * @param highlightId   The highlight ID.
     */
    public AttributeFindReplaceHighlight(CaretPosition startPosition, CaretPosition endPosition, String highlightId) {
      super(startPosition, endPosition, highlightId);
    }

    public String getAttributeName() {
      return attributeName;
    }

    public void setAttributeName(String attributeName) {
      this.attributeName = attributeName;
    }

    public String getAttributeValue() {
      return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
      this.attributeValue = attributeValue;
    }

    public String getElementName() {
      return elementName;
    }

    public void setElementName(String elementName) {
      this.elementName = elementName;
    }

    public int getMatchStartOffset() {
      return matchStartOffset;
    }

    public void setMatchStartOffset(int matchStartOffset) {
      this.matchStartOffset = matchStartOffset;
    }

    public int getMatchEndOffset() {
      return matchEndOffset;
    }

    public void setMatchEndOffset(int matchEndOffset) {
      this.matchEndOffset = matchEndOffset;
    }
  }

  /**
   * Custom key for highlighting the attributes values.
   */
  private static final String HIGHLIGHT_KEY_VALUE = "find";
  /**
   * These keys name the entries of the highlight attributes map.
   * getFindReplaceHighlightForAttribute reads the matched-* entries back, so the names must match
   * in both places.
   */
  private static final String HIGHLIGHT_KEY = "key";
  private static final String HIGHLIGHT_CLASS = "class";
  private static final String HIGHLIGHT_CLASS_VALUE = "FIND_HIGHLIGHT_KEY";
  private static final String MATCHED_ATTR_NAME = "matched-attr-name";
  private static final String MATCHED_ATTR_VAL = "matched-attr-val";
  private static final String MATCHED_ELEM_NAME = "matched-elem-name";
  private static final String MATCH_START_OFFSET = "match-start-offset";
  private static final String MATCH_END_OFFSET = "match-end-offset";

  /**
   * Holds one attribute whose value contains at least one match, together with its owning element.
   * The text of the value is kept as it was when collected.
   */
  private class AttributeMatch {
    private AuthorElement element;
    String attributeName;
    String attributeValue;

    public AttributeMatch(AuthorElement element, String attributeName, String attributeValue) {
      this.element = element;
      this.attributeName = attributeName;
      this.attributeValue = attributeValue;
    }

    public AuthorElement getElement() {
      return element;
    }

    public String getAttributeName() {
      return attributeName;
    }

    public String getAttributeValue() {
      return attributeValue;
    }
  }

  /**
   * The Author document controller.
   */
  private AuthorDocumentController controller;

  /**
   * The string to search for
   */
  private String searchFor;

  /**
   * If we should match case.
   */
  private boolean matchCase;

  /**
   * If we should search for complete words.
   */
  private boolean wholeWords;

  public FindReplaceInAttributesSupport(AuthorDocumentController authorDocumentController, String searchFor,
                                        boolean matchCase, boolean wholeWords) {
    controller = authorDocumentController;
    this.searchFor = searchFor;
    this.matchCase = matchCase;
    this.wholeWords = wholeWords;
  }

  /**
   * This constructor searches with case ignored and without the whole-words rule.
   * replaceInAttribute relies on it, because it uses only the offsets it is given.
   */
  public FindReplaceInAttributesSupport(AuthorDocumentController authorDocumentController, String searchFor) {
    this(authorDocumentController, searchFor, false, false);
  }

  /**
   * Collect the specified attributes whose values match the search target.
   *  
   * @return The attribute matches.
   */
  private List<AttributeMatch> getAttributeMatches() throws AuthorOperationException { // NOSONAR Defer creating new exception

    List<FindReplaceInAttributesSupport.AttributeMatch> matches = new ArrayList<>();

    // The XPath query only narrows down candidate elements. Each attribute is checked again with
    // the regex below, because the query knows nothing about whole words, and lower-case is not
    // the same comparison as the regex CASE_INSENSITIVE flag.
    List<AuthorElement> matchingElements = getAuthorElementMatches();

    for (AuthorElement matchingElement : matchingElements) {
      int attributesCount = matchingElement.getAttributesCount();

      for (int i = 0; i < attributesCount; i++) {
        String attributeName = matchingElement.getAttributeAtIndex(i);
        AttrValue attribute = matchingElement.getAttribute(attributeName);

        // Only attributes written in the document are checked. Attributes that merely have a
        // default value are skipped, so a replace never turns a default into an explicit value.
        if (attribute.isSpecified()) {
          String attrValue = attribute.getRawValue();
          if (checkIfAttributeMatchesSearch(attrValue)) {
            matches.add(new FindReplaceInAttributesSupport.AttributeMatch(matchingElement, attributeName, attrValue));
          }
        }
      }
    }
    return matches;
  }

  /**
   * Get the elements that have at least one attribute value containing the search target.
   * 
   * @return The matching elements.
   * @throws AuthorOperationException If the XPath evaluation fails.
   */
  private List<AuthorElement> getAuthorElementMatches() throws AuthorOperationException {
    String xpathExpression = computeXpathExpressionForAttributes();

    // Only element nodes are kept below, so any other kind of node the query returns is dropped.
    AuthorNode[] matchingNodes = controller.findNodesByXPath(
      xpathExpression,
      null,
      true,
      true,
      true,
      false,
      XPathVersion.XPATH_2_0,
      true);
    
    List<AuthorElement> elements = new ArrayList<>();
    for (AuthorNode matchingNode : matchingNodes) {
      if (matchingNode instanceof AuthorElement) {
        elements.add((AuthorElement) matchingNode);
      }
    }
    return elements;
  }

  /**
   * Process the Find results for the current search target and put the highlights on the
   *  given highlighter.
   *  
   * @param highlighter The highlighter.
   */
  void processFindInAttributes(AuthorHighlighter highlighter) {
    try {
      List<AttributeMatch> attributeMatches = getAttributeMatches();

      for (AttributeMatch attributeMatch : attributeMatches) {

        String attributeValue = attributeMatch.getAttributeValue();
        Matcher matcher = getAttributeMatcher(attributeValue);
        AuthorElement element = attributeMatch.getElement();
        
        // The matcher was built for this value and is reset for every start position, so its
        // earlier state does not matter.
        List<int[]> allMatches = findAllOverlappingMatches(matcher, attributeValue);
        
        for (int[] match : allMatches) {
          int matchStart = match[0];
          int matchEnd = match[1];
          
          Map<String, String> attributes = getHighlightAttributesMap(attributeMatch, matchStart, matchEnd);
          try {
            // All attribute highlights sit at zero width on the element start offset. The
            // attribute name, value and match offsets travel in the attributes map, which the REST
            // layer reads back from the highlight's additional data.
            highlighter.addHighlight(element.getStartOffset(), element.getStartOffset(), null, attributes);
          } catch (BadLocationException ex) {
            if (log.isErrorEnabled()) {
              log.error("Error adding find highlight", ex);
            }
          }
        }
      }
    } catch (AuthorOperationException e) {
      if (log.isErrorEnabled()) {
        log.error("Error processing find in attributes", e);
      }
    }
  }

  /**
   * Find all overlapping matches in a text.
   * 
   * @param matcher The pattern matcher.
   * @param text The text to search in.
   * @return List of match positions as [startOffset, endOffset] pairs.
   */
  private List<int[]> findAllOverlappingMatches(Matcher matcher, String text) {
    List<int[]> matches = new ArrayList<>();
    int position = 0;
    
    while (position < text.length()) {
      // Each pass searches from one later start position, so a match is reported at every start
      // offset where the pattern fits, including overlapping ones. For "aa" in "aaa" this yields
      // [0,2] and [1,3], where a plain find loop would yield only [0,2].
      matcher.reset(text);
      // Transparent bounds let the "\b" anchors see the characters before the position when
      // checking whole words. lookingAt then anchors the match at the region start.
      matcher.region(position, text.length());
      matcher.useTransparentBounds(true);
      
      if (matcher.lookingAt()) {
        matches.add(new int[]{position, matcher.end()});
        // The position always advances by one, matched or not, so the loop ends after
        // text.length() steps. An empty text gives no matches.
        position = position + 1;
      } else {
        position = position + 1;
      }
    }
    
    return matches;
  }

  /**
   * Get the highlight attributes map for an attribute match.
   * 
   * @param attributeMatch The attribute match.
   * @param start The start offset of the match within the attribute value.
   * @param end The end offset of the match within the attribute value.
   * @return The map.
   */
  Map<String, String> getHighlightAttributesMap(AttributeMatch attributeMatch, int start, int end) {
    Map<String, String> attributes = new HashMap<>();
    AuthorElement element = attributeMatch.getElement();

    // The offsets are stored as decimal strings, because the map holds only strings. They are
    // parsed back with Integer.parseInt.
    attributes.put(HIGHLIGHT_KEY, HIGHLIGHT_KEY_VALUE);
    attributes.put(HIGHLIGHT_CLASS, HIGHLIGHT_CLASS_VALUE);
    attributes.put(MATCHED_ATTR_NAME, attributeMatch.getAttributeName());
    attributes.put(MATCHED_ATTR_VAL, attributeMatch.getAttributeValue());
    attributes.put(MATCHED_ELEM_NAME, element.getName());
    attributes.put(MATCH_START_OFFSET, String.valueOf(start));
    attributes.put(MATCH_END_OFFSET, String.valueOf(end));

    return attributes;
  }

  /**
   * Check if the given attribute value matches the search target.
   * 
   * @param attrValue The attribute value.
   * @return True if the attribute value matches the search term.
   */
  private boolean checkIfAttributeMatchesSearch(String attrValue) {
    return getAttributeMatcher(attrValue).find();
  }

  /**
   * Create the matcher that searches in an attribute value.
   * 
   * @param attrValue The attribute value.
   * @return The matcher.
   */
  private Matcher getAttributeMatcher(String attrValue) {
    String pattern = getPatternToSearchFor();
    Matcher attrMatcher;
    if (this.matchCase) {
      // The pattern is compiled again on every call. That means once per attribute checked and
      // once per value processed.
      attrMatcher = Pattern.compile(pattern).matcher(attrValue);
    } else {
      attrMatcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(attrValue);
    }
    return attrMatcher;
  }

  /**
   * Compute the XPath expression for getting the elements that might have attributes that match.
   * @return The XPath expression.
   */
  private String computeXpathExpressionForAttributes() {
    // Retrieve all the elements that have at least one attribute that contains the expression in its value.
    // Single quotes are doubled so the search target stays inside the XPath string literal.
    String escapedSearchFor = String.valueOf(this.searchFor).replace("'", "''");
    if (matchCase) {
      // With no case matching, both sides are lower-cased. An empty search target makes contains
      // true, so every element with any attribute becomes a candidate.
      return "//*[@*[contains(., '" + escapedSearchFor + "')]]";
    } else {
      return "//*[@*[contains(lower-case(.), lower-case('" + escapedSearchFor + "'))]]";
    }
  }

  public RESTFindReplaceSupport.FindReplaceHighlight getFindReplaceHighlightForAttribute(Highlight item, CaretPosition start, CaretPosition end) {
    // Attribute highlights can be told apart from text highlights only by a matched attribute name
    // in their additional data. When the name is null, the caller builds a plain highlight
    // instead.
    String attrName = (String) ((Map) item.getAdditionalData()).get(MATCHED_ATTR_NAME);

    if (attrName != null) {
      FindReplaceInAttributesSupport.AttributeFindReplaceHighlight highlight =
        new FindReplaceInAttributesSupport.AttributeFindReplaceHighlight(start, end, item.getId());
      highlight.attributeName = attrName;
      highlight.attributeValue = (String) ((Map) item.getAdditionalData()).get(MATCHED_ATTR_VAL);
      highlight.elementName = (String) ((Map) item.getAdditionalData()).get(MATCHED_ELEM_NAME);

      String matchStartStr = (String) ((Map) item.getAdditionalData()).get(MATCH_START_OFFSET);
      String matchEndStr = (String) ((Map) item.getAdditionalData()).get(MATCH_END_OFFSET);
      
      // The offsets are copied only when both are present. Otherwise they stay at 0.
      if (matchStartStr != null && matchEndStr != null) {
        highlight.matchStartOffset = Integer.parseInt(matchStartStr);
        highlight.matchEndOffset = Integer.parseInt(matchEndStr);
      }

      return highlight;
    } else {
      return null;
    }
  }

  /**
   * Replace the attribute value with a new one.
   * 
   * @param node The author node of the element.
   * @param attributeName The attribute name.
   * @param textToReplaceWith The new text to replace with.
   * @param matchStartOffset The start offset of the match within the attribute value.
   * @param matchEndOffset The end offset of the match within the attribute value.
   */
  public void replaceAttributeValue(AuthorNode node, String attributeName, String textToReplaceWith, int matchStartOffset, int matchEndOffset) {
    String attrValue = getAttributeValueFromNode(node, attributeName);

    if (attrValue != null) {
      StringBuilder sb = new StringBuilder(attrValue);
      
      // The offsets index into the value as it is now. If the value changed after the find ran,
      // they can point at the wrong text. StringBuilder.replace throws when start is negative,
      // start is greater than the length, or start is greater than end.
      sb.replace(matchStartOffset, matchEndOffset, textToReplaceWith);
      String newValue = sb.toString();

      updateNodeAttribute(node, attributeName, newValue);
    }
  }

  /**
   * Replace all matches in an attribute value with new text.
   * 
   * @param node The author node of the element.
   * @param attributeName The attribute name.
   * @param textToReplaceWith The new text to replace with.
   */
  public void replaceAllAttributeMatches(AuthorNode node, String attributeName, String textToReplaceWith) {
    String attrValue = getAttributeValueFromNode(node, attributeName);

    if (attrValue != null) {
      Matcher attributeMatcher = getAttributeMatcher(attrValue);
      // The replacement is literal text, not a regex replacement template.
      String replacement = textToReplaceWith == null ? null : Matcher.quoteReplacement(textToReplaceWith);
      String newValue = attributeMatcher.replaceAll(replacement);

      updateNodeAttribute(node, attributeName, newValue);
    }
  }

  /**
   * Get the current value of an attribute from a node.
   * 
   * @param node The author node.
   * @param attributeName The attribute name.
   * @return The attribute value or null if the node is not an element.
   */
  private String getAttributeValueFromNode(AuthorNode node, String attributeName) {
    if (node instanceof AuthorElement) {
      AuthorElement element = (AuthorElement) node;
      AttrValue attr = element.getAttribute(attributeName);

      // This assumes the element has the attribute. It is read without a null check.
      return attr.getRawValue();
    }

    return null;
  }

  /**
   * Update a node attribute value.
   * 
   * @param node The author node.
   * @param attributeName The attribute name.
   * @param newValue The new value.
   */
  private void updateNodeAttribute(AuthorNode node, String attributeName, String newValue) {
    if (node instanceof AuthorElement) {
      AuthorElement element = (AuthorElement) node;
      // The new value replaces the whole attribute value through the controller, so the change
      // goes through the document's editing layer.
      this.controller.setAttribute(attributeName, new AttrValue(newValue), element);

    }
  }

  /**
   * Get the Java regular expression to search for. If necessary, the direct matching string is transformed
   *  to consider matching for complete words only.
   *  
   * @return The regular expression.
   */
  private String getPatternToSearchFor() {
    // The search text is quoted, so regex metacharacters in it match literally. For example "a.b"
    // matches only "a.b". A null search target would fail here.
    String pattern = Pattern.quote(this.searchFor);
    if (this.wholeWords) {
      // With whole words on, the match must begin and end on a word boundary. For example "cat"
      // matches in "a cat" but not in "cats".
      pattern = "\\b" + pattern + "\\b";
    }
    return pattern;
  }

  /**
   * Replace all attributes that have the text to replace.
   * 
   * @param textToReplaceWith The text to replace with.
   */
  public void replaceAllAttributes(String textToReplaceWith) {
    try {
      List<FindReplaceInAttributesSupport.AttributeMatch> matches = getAttributeMatches();

      // Each collected attribute is rewritten in full with a regex replaceAll. Non-overlapping
      // matches are replaced from left to right, unlike the overlapping matches reported by find.
      for (FindReplaceInAttributesSupport.AttributeMatch match : matches) {
        replaceAllAttributeMatches(match.getElement(), match.getAttributeName(), textToReplaceWith);
      }
    } catch (AuthorOperationException e) {
      if (log.isErrorEnabled()) {
        log.error("Error processing find in attributes", e);
      }
    }
  }
}
