package com.valtevik.editor.contentpanel;

import com.valtevik.editor.editors.xsd.graphics.FontWrapper;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.exml.schemadiagram.abstracts.DiagramContext;
import ro.dalvetec.exml.schemadiagram.abstracts.DiagramNode;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.Graphics;
import ro.dalvetec.xsd.SchemaModel;
import ro.dalvetec.xsd.ui.diagram.DiagramFigure;
import ro.dalvetec.xsd.ui.diagram.DiagramView;

/**
 * STAND-IN for the schema diagram panel and renderer of the desktop editor (a host program that is
 * not part of this product's sources). It lays out the schema's top-level components as a column
 * of labelled boxes under a title box and paints them on the diagram graphics.
 */
public class SchemaDiagramPanel implements DiagramView {

  private static final int PAD = 8;
  private static final int GAP = 10;

  private final Composite panel;
  private final String systemId;

  /**
   * @param panel The composite the diagram lives in.
   * @param systemId The schema location shown as the title when the model has none.
   * @param selection Not used by the stand-in.
   * @param listener Not used by the stand-in.
   */
  public SchemaDiagramPanel(Composite panel, String systemId, Object selection, Object listener) {
    this.panel = panel;
    this.systemId = systemId;
  }

  /**
   * Lets subclasses change the model before it is laid out.
   */
  protected SchemaModel processModel(SchemaModel model) {
    return model;
  }

  @Override
  public DiagramFigure layout(SchemaModel model) {
    SchemaModel m = processModel(model);
    String title = m.getSystemId() != null ? m.getSystemId() : systemId;
    title = title.substring(title.lastIndexOf('/') + 1);
    return new Figure(new Box(title, m.getComponents()));
  }

  @Override
  public void dispose() {
    if (!panel.isDisposed()) {
      panel.dispose();
    }
  }

  private static final class Figure implements DiagramFigure {
    private final Box root;

    Figure(Box root) {
      this.root = root;
    }

    @Override
    public int getDimension(int axis) {
      return root.getDimension(axis);
    }

    @Override
    public DiagramNode getRootNode() {
      return root;
    }
  }

  private static final class Box implements DiagramNode, DiagramContext {
    private final FontWrapper font = new FontWrapper(new Font("SansSerif", Font.PLAIN, 12));
    private final String title;
    private final List<String> components;
    private final int lineHeight;
    private final int ascent;
    private final int width;

    Box(String title, List<String> components) {
      this.title = title;
      this.components = components;
      FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
          .getFontMetrics(font.getHostFont());
      lineHeight = fm.getHeight() + 2 * PAD;
      ascent = fm.getAscent();
      int w = fm.stringWidth(title);
      for (String c : components) {
        w = Math.max(w, fm.stringWidth(c));
      }
      width = w + 2 * PAD + 2 * GAP;
    }

    @Override
    public int getDimension(int axis) {
      return axis == 0 ? width : GAP + (components.size() + 1) * (lineHeight + GAP);
    }

    @Override
    public DiagramContext getContext() {
      return this;
    }

    @Override
    public Object getFont() {
      return font;
    }

    @Override
    public void paint(Graphics g) {
      int y = GAP;
      drawBox(g, title, y, new Color(70, 110, 160), Color.COLOR_WHITE);
      for (String c : components) {
        y += lineHeight + GAP;
        drawBox(g, c, y, new Color(240, 240, 232), new Color(0, 0, 0));
      }
    }

    private void drawBox(Graphics g, String text, int y, Color fill, Color ink) {
      int w = width - 2 * GAP;
      g.setDrawColor(fill);
      g.fillRect(GAP, y, w, lineHeight);
      g.setDrawColor(new Color(60, 60, 60));
      g.drawRect(GAP, y, w, lineHeight);
      g.setDrawColor(ink);
      g.drawString(text, GAP + PAD, y + PAD + ascent);
    }
  }
}
