/*
 * Reads and writes the column widths of a CALS table through the colwidth attributes of its
 * colspec elements. init must run first, because every other method works on the tgroup it picks.
 * Reading turns each colwidth into a fixed width with its unit plus a proportion. Writing stores
 * one width per column and creates any colspecs that are missing. The table itself takes no width:
 * asking for it gives null, and setting it throws.
 */
package ro.dalvetec.ecss.extensions.commons.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProviderBase;
import ro.dalvetec.ecss.extensions.api.WidthRepresentation;
import ro.dalvetec.ecss.extensions.api.WidthRepresentation.Unit;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The column widths of a CALS table (table, tgroup, colspec, row, entry): the colwidth of each
 * colspec, proportional ("2*"), fixed ("120px") or both ("1*+10px"; a colspec without one is
 * "1*"). A CALS table has no width of its own.
 */
public class CALSColumnWidthProvider extends AuthorTableColumnWidthProviderBase {

  /**
   * Both parts are optional. "1*+10px" gives group 1 = "1", group 2 = "10" and group 3 = "px",
   * while "2*" fills only group 1. Units must be lower case; a lower-case unit not in UNITS still
   * matches, but its lookup gives a null unit.
   */
  private static final Pattern COLWIDTH = Pattern.compile("\\s*(?:([\\d.]+)\\*)?\\s*\\+?\\s*(?:([\\d.]+)\\s*([a-z]+))?\\s*");
  private static final Map<String, Unit> UNITS = Map.of("px", Unit.PIXEL, "pt", Unit.POINT, "pi", Unit.PICA,
      "in", Unit.INCH, "cm", Unit.CENTIMETER, "mm", Unit.MILLIMETER);

  /**
   * Set by init and read by every later call.
   */
  private AuthorElement tgroup;

  @Override
  public String getDescription() {
    return "Column widths of CALS tables";
  }

  /**
   * @param tableElement The table (its first tgroup is resized) or a tgroup.
   */
  @Override
  public void init(AuthorElement tableElement) {
    List<AuthorElement> tgroups = children(tableElement, "tgroup");
    // With no tgroup child, the element passed in is taken as the tgroup itself.
    tgroup = tgroups.isEmpty() ? tableElement : tgroups.get(0);
  }

  @Override
  public List<WidthRepresentation> getAllColspecWidthRepresentations() {
    List<WidthRepresentation> widths = new ArrayList<>();
    for (AuthorElement colspec : children(tgroup, "colspec")) {
      AttrValue colwidth = colspec.getAttribute("colwidth");
      // A colspec without a colwidth counts as one share, "1*".
      Matcher m = COLWIDTH.matcher(colwidth == null ? "1*" : colwidth.getValue());
      if (!m.matches()) {
        throw new IllegalArgumentException("Unsupported colwidth: " + colwidth);
      }
      // Groups 2 and 3 become the fixed width and its unit, and group 1 becomes the proportion; an
      // absent part becomes 0 or a null unit.
      widths.add(new WidthRepresentation(m.group(2) == null ? 0 : Float.parseFloat(m.group(2)),
          m.group(3) == null ? null : UNITS.get(m.group(3)), m.group(1) == null ? 0 : Float.parseFloat(m.group(1)), false));
    }
    return widths;
  }

  /**
   * Sets the colwidth of each colspec, adding the colspecs that are missing.
   */
  @Override
  public void commitColumnWidthModifications(AuthorDocumentController controller, WidthRepresentation[] colWidths,
      String tableCellsTagName) throws AuthorOperationException {
    for (int i = 0; i < colWidths.length; i++) {
      // A proportion above zero wins and the fixed part is dropped: relative 1.5 gives "1.5*",
      // while relative 0 with fixed 120 gives "120px".
      String colwidth = colWidths[i].getRelativeWidth() > 0 ? number(colWidths[i].getRelativeWidth()) + "*"
          : number(colWidths[i].getFixedWidth()) + "px";
      // Read again on each pass because an insertion changes the list. Once the loop passes the
      // existing colspecs, the list size equals i, so colspecs.get(i - 1) is the colspec inserted
      // just before.
      List<AuthorElement> colspecs = children(tgroup, "colspec");
      if (i < colspecs.size()) {
        controller.setAttribute("colwidth", new AttrValue(colwidth), colspecs.get(i));
      } else {
        // The first colspec goes just inside the tgroup's start; each later one goes right after
        // the end of the previous one. With i = 2 the new element gets colname "c3".
        int offset = colspecs.isEmpty() ? tgroup.getStartOffset() + 1 : colspecs.get(i - 1).getEndOffset() + 1;
        controller.insertXMLFragment("<colspec colname=\"c" + (i + 1) + "\" colwidth=\"" + colwidth + "\"/>", offset);
      }
    }
  }

  @Override
  public boolean isTableAcceptingWidth(String tableCellsTagName) {
    return false;
  }

  /**
   * @return <code>null</code>: a CALS table has no width.
   */
  @Override
  public WidthRepresentation getTableWidth(String tableCellsTagName) {
    return null;
  }

  @Override
  public void commitTableWidthModification(AuthorDocumentController controller, int newTableWidth,
      String tableCellsTagName) throws AuthorOperationException {
    throw new AuthorOperationException("A CALS table has no width");
  }

  @Override
  public boolean isAcceptingFixedColumnWidths(String tableCellsTagName) {
    return true;
  }

  @Override
  public boolean isPreferPercentageColumnWidths(String tableCellsTagName) {
    return false;
  }

  /**
   * Keeps only the direct element children whose local name matches; text and other nodes are
   * skipped, and the order is kept.
   */
  private static List<AuthorElement> children(AuthorElement parent, String name) {
    List<AuthorElement> children = new ArrayList<>();
    for (AuthorNode child : parent.getContentNodes()) {
      if (child instanceof AuthorElement && name.equals(((AuthorElement) child).getLocalName())) {
        children.add((AuthorElement) child);
      }
    }
    return children;
  }

  private static String number(float value) {
    // Whole values are written without a fraction: 2.0f gives "2", while 2.5f gives "2.5".
    return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
  }
}
