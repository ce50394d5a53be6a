/*
 * Reads the style sheets named by a document's xml-stylesheet processing instructions and splits
 * them into rules with a small brace-counting parser. It then matches rule selectors against
 * elements. getResolvedStylesDescriptor walks from an element up through its element ancestors,
 * collecting the rules that match each, plus the pseudo-element rules of the element itself.
 * getDisplay runs the same matching over CSS text it is given. Selectors are compounds joined by
 * spaces or '>', and among matching rules the later one in sheet order wins.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.css.CssInspectorModel;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.ElementStylesDescriptor;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.RuleDescriptor;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.RuleLocatorDescriptor;
import ro.dalvetec.ecss.dom.CommentImpl;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;

/**
 * Renders a document of the web application with its CSS (the style sheets its xml-stylesheet
 * processing instructions name), and tells which CSS rules apply to an element.
 */
public class AuthorHTMLRenderer {
  private static final Logger logger = LoggerFactory.getLogger(AuthorHTMLRenderer.class);
  /**
   * Captures the first href value between single or double quotes.
   */
  private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']+)[\"']");
  /**
   * Takes a trailing :before, :after or :marker (one or two colons), optionally with a level;
   * "p::before(2)" gives name "before" and level "2".
   */
  private static final Pattern PSEUDO = Pattern.compile("::?(before|after|marker)(?:\\((\\d+)\\))?$");

  private final AuthorDocumentModel model;
  private final Writer writer;

  /**
   * @param model The document.
   * @param writer Where the HTML is written.
   */
  public AuthorHTMLRenderer(AuthorDocumentModel model, Writer writer) {
    this.model = model;
    this.writer = writer;
  }

  /** A rule of a style sheet. */
  private static class Rule {
    final String selector;
    final String body;
    /**
     * The URL of the sheet, or null for CSS text given to getDisplay.
     */
    final String location;
    /**
     * The 1-based line on which the selector starts.
     */
    final int line;

    Rule(String selector, String body, String location, int line) {
      this.selector = selector;
      this.body = body;
      this.location = location;
      this.line = line;
    }
  }

  /**
   * @param element The element.
   * @return The CSS rules that apply to the element, to the ancestors it inherits from and to its
   *         pseudo-elements, each with its style sheet location.
   */
  public CssInspectorModel getResolvedStylesDescriptor(AuthorParentNode element) {
    // The sheets are read and parsed again on every call.
    List<Rule> rules = readRules(model.getAuthorDocumentController().getAuthorDocumentNode());
    CssInspectorResolvedModel resolved = new CssInspectorResolvedModel();
    // False only on the first pass, for the element itself.
    boolean inherited = false;
    // Stops at the first ancestor that is not an element, such as the document node.
    for (AuthorNode node = element; node instanceof AuthorElement; node = node.getParent()) {
      ElementStylesDescriptor own = new ElementStylesDescriptor(node.getName(), inherited);
      for (Rule rule : rules) {
        for (String selector : rule.selector.split(",")) {
          selector = selector.trim();
          Matcher pseudo = PSEUDO.matcher(selector);
          String pseudoName = null;
          int level = 1;
          if (pseudo.find()) {
            pseudoName = pseudo.group(1);
            level = pseudo.group(2) != null ? Integer.parseInt(pseudo.group(2)) : 1;
            // Strips the pseudo part so the rest is matched against the node; "p.note::before" is
            // matched as "p.note" with pseudoName "before".
            selector = selector.substring(0, pseudo.start()).trim();
          }
          if (!matches(selector.split("\\s+"), (AuthorElement) node)) {
            continue;
          }
          // The selector is rebuilt with "::" whichever colon form the sheet used.
          RuleDescriptor descriptor = describe(rule, selector + (pseudoName != null ? "::" + pseudoName : ""));
          if (pseudoName == null) {
            own.getRulesDescriptors().add(descriptor);
          } else if (!inherited) {
            ElementStylesDescriptor pseudoStyles = new ElementStylesDescriptor(node.getName() + "::" + pseudoName, false);
            pseudoStyles.getRulesDescriptors().add(descriptor);
            // Each matching pseudo rule gets its own descriptor; before and after rules are
            // grouped by level, with level 1 when none is given.
            if ("marker".equals(pseudoName)) {
              resolved.getMarkerPseudoElementStyles().add(pseudoStyles);
            } else {
              ("before".equals(pseudoName) ? resolved.getBeforePseudoElementStyles()
                  : resolved.getAfterPseudoElementStyles()).computeIfAbsent(level, k -> new ArrayList<>()).add(pseudoStyles);
            }
          }
        }
      }
      // The element itself always gets an entry, even with no rules, while an ancestor gets one
      // only if a rule matched it.
      if (!inherited || !own.getRulesDescriptors().isEmpty()) {
        resolved.getElementStyles().add(own);
      }
      inherited = true;
    }
    return new CssInspectorModel(element.getName(), resolved);
  }

  /**
   * @param css Style sheets.
   * @param element The element.
   * @return The display the rules give the element: that of the last rule that matches it and sets
   *         one, or "inline" (the initial value).
   */
  public static String getDisplay(String css, AuthorElement element) {
    List<Rule> rules = new ArrayList<>();
    // The location is null, so these rules carry no sheet.
    parse(css, null, rules);
    String display = "inline";
    for (Rule rule : rules) {
      for (String selector : rule.selector.split(",")) {
        // A selector with a pseudo-element never matches here, since ':' falls outside the
        // compound pattern.
        if (matches(selector.trim().split("\\s+"), element)) {
          // Each matching rule that sets display overwrites the last one; for a p of class x,
          // "p{display:block} .x{display:flex}" gives flex.
          display = describe(rule, selector).getProperties().getOrDefault("display", display);
        }
      }
    }
    return display;
  }

  /**
   * Splits the body on ';' and then on the first colon, so "font: a:b" yields font = "a:b".
   * Entries with no name before a colon are dropped, and a repeated property replaces the earlier
   * one.
   */
  private static RuleDescriptor describe(Rule rule, String selector) {
    RuleDescriptor descriptor = new RuleDescriptor(selector, new RuleLocatorDescriptor(rule.location, rule.line));
    for (String declaration : rule.body.split(";")) {
      int colon = declaration.indexOf(':');
      if (colon > 0) {
        descriptor.getProperties().put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
      }
    }
    return descriptor;
  }

  /**
   * @param compounds The compound selectors, outermost first, joined by descendant or '>'
   *          combinators.
   */
  private static boolean matches(String[] compounds, AuthorElement element) {
    // An empty array never matches; a blank selector splits to [""], which matchesCompound
    // rejects.
    int last = compounds.length - 1;
    if (last < 0 || !matchesCompound(compounds[last], element)) {
      return false;
    }
    // The last compound must match the element itself, and each earlier one must match an ancestor
    // above the previous match.
    AuthorNode ancestor = element.getParent();
    boolean child = false;
    for (int i = last - 1; i >= 0; i--) {
      // A '>' makes the next compound to the left match the immediate parent; for "div > p" the
      // parent of the p must be a div.
      if (">".equals(compounds[i])) {
        child = true;
        continue;
      }
      // Climbs to the nearest matching ancestor; under '>' the first ancestor that fails ends the
      // match.
      while (ancestor instanceof AuthorElement && !matchesCompound(compounds[i], (AuthorElement) ancestor)) {
        if (child) {
          return false;
        }
        ancestor = ancestor.getParent();
      }
      if (!(ancestor instanceof AuthorElement)) {
        return false;
      }
      // The search for the next compound to the left starts above the matched ancestor.
      ancestor = ancestor.getParent();
      child = false;
    }
    return true;
  }

  /** A compound selector: a name or '*', then .class, #id and [attribute] or [attribute="value"] parts. */
  private static boolean matchesCompound(String compound, AuthorElement element) {
    // Group 1 is '.' or '#', group 2 a name or '*', group 3 an attribute name, and group 4 its
    // value without quotes.
    Matcher m = Pattern.compile("([.#]?)([\\w-]+|\\*)|\\[([\\w:-]+)(?:=[\"']?([^\"'\\]]*)[\"']?)?\\]").matcher(compound);
    int end = 0;
    while (m.find()) {
      // The parts must follow one another with no gap, so an unsupported character such as ':'
      // makes the compound fail.
      if (m.start() != end) {
        return false;
      }
      end = m.end();
      if (m.group(3) != null) {
        AttrValue v = element.getAttribute(m.group(3));
        if (v == null || (m.group(4) != null && !m.group(4).equals(v.getValue()))) {
          return false;
        }
      } else if (".".equals(m.group(1))) {
        AttrValue v = element.getAttribute("class");
        // The class is tested as a whole word by padding both sides with spaces; class "note big"
        // matches .big but not .bi.
        if (v == null || !(" " + v.getValue() + " ").contains(" " + m.group(2) + " ")) {
          return false;
        }
      } else if ("#".equals(m.group(1))) {
        AttrValue v = element.getAttribute("id");
        if (v == null || !m.group(2).equals(v.getValue())) {
          return false;
        }
      } else if (!"*".equals(m.group(2)) && !m.group(2).equals(element.getName().substring(element.getName().indexOf(':') + 1))) {
        return false;
      }
    }
    // The whole compound must be consumed, and it must not be empty.
    return end == compound.length() && end > 0;
  }

  /**
   * @return The rules of the style sheets named by the document's xml-stylesheet instructions, in order.
   */
  private static List<Rule> readRules(AuthorDocument document) {
    // The instructions from the prolog come first, then those among the document's top-level
    // nodes.
    List<String> instructions = new ArrayList<>();
    // Those before a DOCTYPE are kept in the prolog text, the others are nodes of the document.
    if (document instanceof DocumentImpl && ((DocumentImpl) document).getDocumentTypeInfo() != null) {
      // Keeps the text between "<?" and "?>", so it starts with "xml-stylesheet" like the node
      // form; DOTALL lets an instruction span lines.
      Matcher pi = Pattern.compile("<\\?(xml-stylesheet\\s.*?)\\?>", Pattern.DOTALL)
          .matcher(((DocumentImpl) document).getDocumentTypeInfo());
      while (pi.find()) {
        instructions.add(pi.group(1));
      }
    }
    for (AuthorNode node : document.getContentNodes()) {
      if (node.getType() == AuthorNode.NODE_TYPE_PI && node instanceof CommentImpl) {
        try {
          instructions.add(((CommentImpl) node).getCommentText());
        } catch (BadLocationException e) {
          // An unreadable instruction is logged and skipped.
          logger.warn("Cannot read the processing instruction " + node + ": " + e.getMessage());
        }
      }
    }
    List<Rule> rules = new ArrayList<>();
    for (String text : instructions) {
      Matcher href = HREF.matcher(text);
      if (text.startsWith("xml-stylesheet") && href.find()) {
        try {
          // The href is resolved against the document's base URL, so relative names work.
          URL css = new URL(document.getXMLBaseURL(), href.group(1));
          try (InputStream in = css.openStream()) {
            // Decoded as UTF-8 whatever the sheet declares.
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), css.toString(), rules);
          }
        } catch (IOException e) {
          // An unreadable sheet is logged and skipped, and the sheets after it are still read.
          logger.warn("Cannot read the style sheet " + href.group(1) + ": " + e.getMessage());
        }
      }
    }
    return rules;
  }

  private static void parse(String css, String location, List<Rule> rules) {
    // Comments become spaces, keeping the line breaks so the lines stay right.
    StringBuilder text = new StringBuilder(css);
    // The search resumes at c, which is now blank, so it finds the next comment; an unterminated
    // comment is blanked to the end.
    for (int c = text.indexOf("/*"); c >= 0; c = text.indexOf("/*", c)) {
      int e = text.indexOf("*/", c + 2);
      e = e < 0 ? text.length() : e + 2;
      for (int i = c; i < e; i++) {
        if (text.charAt(i) != '\n') {
          text.setCharAt(i, ' ');
        }
      }
    }
    String s = text.toString();
    int pos = 0;
    while (pos < s.length()) {
      // The text from pos to the next '{' is the selector. Depth counting then finds the matching
      // '}', so nested blocks stay in one body.
      int open = s.indexOf('{', pos);
      if (open < 0) {
        break;
      }
      int depth = 0;
      int close = open;
      // If the braces never balance, close reaches the length and the body runs to the end of the
      // text.
      for (; close < s.length(); close++) {
        depth += s.charAt(close) == '{' ? 1 : s.charAt(close) == '}' ? -1 : 0;
        if (depth == 0) {
          break;
        }
      }
      String selector = s.substring(pos, open).trim();
      int selectorStart = s.indexOf(selector, pos);
      // At-rules and empty selectors are skipped with their whole block, so the rules inside
      // @media are not collected.
      if (!selector.startsWith("@") && !selector.isEmpty()) {
        int line = 1;
        for (int i = 0; i < selectorStart; i++) {
          line += s.charAt(i) == '\n' ? 1 : 0;
        }
        // "ul>li" becomes "ul > li", so splitting on whitespace yields a separate '>' token for
        // matches.
        rules.add(new Rule(selector.replaceAll("\\s*>\\s*", " > "), s.substring(open + 1, Math.min(close, s.length())),
            location, line));
      }
      // The next selector starts just after the closing brace.
      pos = close + 1;
    }
  }
}
