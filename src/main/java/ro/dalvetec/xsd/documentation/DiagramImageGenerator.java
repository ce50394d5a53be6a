package ro.dalvetec.xsd.documentation;

import java.io.File;
import java.io.IOException;

import ro.dalvetec.exml.schemadiagram.SchemaDiagram;
import ro.dalvetec.exml.schemadiagram.abstracts.DiagramNode;
import ro.dalvetec.exml.view.graphics.Graphics;
import ro.dalvetec.xsd.SchemaModel;
import ro.dalvetec.xsd.ui.diagram.DiagramFigure;
import ro.dalvetec.xsd.ui.diagram.DiagramView;

/**
 * Writes the diagram of a schema to an image file; the subclass gives the toolkit (layout, image,
 * graphics, saving).
 */
public abstract class DiagramImageGenerator {

  /**
   * The image format: "svg", "png", "gif" or "jpeg".
   */
  protected String format;

  /**
   * Lays out the schema diagram, paints it and saves it.
   *
   * @param model The schema.
   * @param format The image format ("svg", "png", "gif", "jpeg").
   * @param imageFile The file to write.
   * @throws IOException When the file cannot be written.
   */
  public void generateImage(final SchemaModel model, String format, final File imageFile) throws IOException {
    // Stored before the task runs so the subclass hooks can read the format.
    this.format = format;
    // A one-slot array lets the task hand its failure back, since the inner class can capture only
    // final locals.
    final IOException[] failure = new IOException[1];
    // The failure check below relies on runOnUiThread returning only after the task has run; if it
    // runs later, any failure is lost.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DiagramView view = createLayout();
        try {
          DiagramFigure figure = view.layout(model);
          final DiagramNode root = figure.getRootNode();
          Object image = createImage(figure);
          final Graphics g = createGraphics(image, root);
          // Missing graphics for the format is reported as an IOException once back on the calling
          // thread.
          if (g == null) {
            failure[0] = new IOException("No graphics for the " + DiagramImageGenerator.this.format + " image");
            return;
          }
          // Painting goes through runTask, so the subclass decides how it is run.
          runTask(new SchemaDiagram.Task() {
            @Override
            public void run() {
              root.paint(g);
            }
          });
          try {
            // An SVG image is its graphics.
            saveToFile(image != null ? image : g, imageFile);
          } catch (IOException e) {
            failure[0] = e;
          } finally {
            // The image is released whether or not saving worked.
            disposeImage(image);
          }
        } finally {
          // The layout view is disposed on every path, including the early return.
          view.dispose();
        }
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
  }

  protected abstract DiagramView createLayout();

  protected abstract Graphics createGraphics(Object image, DiagramNode node);

  protected abstract void disposeImage(Object image);

  protected abstract void runOnUiThread(Runnable task);

  protected abstract void saveToFile(Object image, File imgFile) throws IOException;

  protected abstract Object createImage(DiagramFigure figure);

  protected abstract void runTask(SchemaDiagram.Task task);

  /**
   * Waits for images being generated on other threads.
   */
  public abstract void awaitImageGenerationTermination() throws InterruptedException;
}
