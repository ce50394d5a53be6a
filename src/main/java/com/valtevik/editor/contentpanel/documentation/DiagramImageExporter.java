/*
 * Renders schema diagram nodes to SVG or raster files (PNG, GIF, otherwise JPEG) for the inherited
 * generator, choosing the path from the inherited format field. createImage makes an SWT Image two
 * pixels larger than the figure, or null for SVG. createGraphics then gives either a Batik SVG
 * generator or an SWT GC on that image, filled white and clipped to the node size. saveToFile
 * writes the result, and disposeImage frees the GC kept for each image along with the image
 * itself. Tasks run in place on the calling thread, and UI work is run synchronously on the
 * display thread.
 */
package com.valtevik.editor.contentpanel.documentation;

import com.valtevik.editor.contentpanel.SchemaDiagramPanel;
import com.valtevik.editor.editors.xsd.graphics.FontWrapper;
import com.valtevik.editor.editors.xsd.graphics.SwtGraphics;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import ro.dalvetec.exml.schemadiagram.SchemaDiagram;
import ro.dalvetec.exml.schemadiagram.abstracts.DiagramNode;
import ro.dalvetec.exml.view.AwtGraphics;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.Graphics;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.ui.SvgSupport;
import ro.dalvetec.xml.parser.ParserFactory;
import ro.dalvetec.xsd.SchemaModel;
import ro.dalvetec.xsd.documentation.DiagramImageGenerator;
import ro.dalvetec.xsd.ui.diagram.DiagramFigure;
import ro.dalvetec.xsd.ui.diagram.DiagramView;

/**
 * Helper to save the diagram as SVG, PNG, GIF or JPEG.
 *
 */
public class DiagramImageExporter extends DiagramImageGenerator {
  /**
   * Logger for logging.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(DiagramImageExporter.class.getName());
  /**
   * The parent SWT shell.
   */
  private final Shell shell;

  /**
   * Holder for GCs for operations performed on the images.
   */
  private HashMap<Image, GC> graphicsContexts = new HashMap<Image, GC>();

  /**
   * Constructor.
   * 
   * @param shell The parent SWT shell.
   */
  public DiagramImageExporter(Shell shell) {
    this.shell = shell;
  }

  @Override
  protected DiagramView createLayout() {
    // Create an image layout.
    ScrolledComposite panel = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);

    // The layout is a SchemaDiagramPanel inside a scrolling composite on the shell, with
    // processModel overridden to hand back the model unchanged.
    return new SchemaDiagramPanel(panel, "file:///DocGenerator.xsd", null, null) {
      @Override
      protected SchemaModel processModel(SchemaModel model) {
        return model;
      }
    };
  }

  @Override
  protected Graphics createGraphics(Object image, DiagramNode node) {
    Graphics g = null;
    // Create an image graphics context.
    final int W = node.getDimension(0) + 2;
    final int H = node.getDimension(1) + 2;
    if ("svg".equals(format)) {
      // Separate code path for SVG
      Document svgDOM = null;
      try {
        svgDOM = ParserFactory.newDocumentBuilder().newDocument();
        SVGGraphics2D svgGenerator = new SVGGraphics2D(svgDOM);
        // The SVG canvas and the clip both use the padded size, so drawing outside the node area
        // is cut off.
        svgGenerator.setSVGCanvasSize(new Dimension(W, H));
        // Configure SVG graphics2D to have text with consistent support.
        SvgSupport.configureText(svgGenerator);

        svgGenerator.setClip(0, 0, W, H);

        AwtGraphics draw = new AwtGraphics(null, true);
        draw.setGraphics2D(svgGenerator);
        draw.setDrawColor(Color.COLOR_WHITE);
        draw.fillRect(0, 0, W, H);

        // The node context font is cast to FontWrapper so that its host font can be handed to the
        // drawing object.
        draw.setFont(((FontWrapper) node.getContext().getFont()).getHostFont());

        g = draw;
      } catch (ParserConfigurationException e) {
        // On a parser configuration failure the error is logged and g stays null, so the caller
        // receives null.
        LOGGER.error("Could not create a SVG graphics object due to : " + e.getMessage(), e);
      }
    } else {
      // Create a GC.
      GC gc = new GC((Image) image);
      // Set the background clip.
      final Rectangle bounds = new Rectangle(0, 0, W, H);
      gc.setClipping(bounds.x, bounds.y, bounds.width, bounds.height);

      gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      gc.fillRectangle(0, 0, W, H);

      SwtGraphics rg = new SwtGraphics(gc);
      rg.setFont(((FontWrapper) node.getContext().getFont()).getHostFont());
      rg.setClipBounds(bounds);
      // Add the formed image to the holder.
      graphicsContexts.put((Image) image, gc);
      rg.setDrawing(true);
      g = rg;
    }
    return g;
  }

  @Override
  protected void disposeImage(Object image) {
    if (image instanceof Image) {
      // remove yields null when no GC was created for this image, for instance one that was never
      // drawn on, and the image is still disposed.
      GC gc = graphicsContexts.remove(image);
      if (gc != null) {
        if (!gc.isDisposed()) {
          gc.dispose();
        }
      }
      Image i = (Image) image;
      if (!i.isDisposed()) {
        i.dispose();
      }
    }
  }

  @Override
  protected void runOnUiThread(Runnable task) {
    // syncExec blocks until the task has finished on the display thread.
    Display.getDefault().syncExec(task);
  }

  @Override
  protected void saveToFile(Object image, File imgFile) throws IOException {
    if ("svg".equals(format)) {
      if (image instanceof AwtGraphics) {
        // Only an AwtGraphics whose Graphics2D is a Batik SVGGraphics2D is written; any other
        // object leaves the file untouched.
        if (((AwtGraphics) image).getGraphics2D() instanceof SVGGraphics2D svgGraphics) {

          BufferedWriter out = null;
          try {
            out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(imgFile),
                    StandardCharsets.UTF_8));
            // The SVG is written through a UTF-8 writer, which the finally block closes even if
            // streaming fails.
            svgGraphics.stream(out, false, true);
          } finally {
            if (out != null) {
              out.close();
            }
          }
        }
      }
    } else {
      // Create an image loader.
      Image imageToSave = (Image) image;
      ImageLoader imageLoader = new ImageLoader();
      imageToSave.type = SWT.BITMAP;

      ImageData imageData = imageToSave.getImageData();
      imageLoader.data = new ImageData[] {imageData};
      // JPEG is the fallback for any format other than png or gif.
      int imageFormat = SWT.IMAGE_JPEG;
      if (format.equals("png")) {
        imageFormat = SWT.IMAGE_PNG;
      } else if (format.equals("gif")) {
        imageFormat = SWT.IMAGE_GIF;
      }
      FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
      try {
        // Save the image.
        imageLoader.save(fileOutputStream, imageFormat);
      } finally {
        // The stream is closed in finally, so a failed save does not leave the file handle open.
        fileOutputStream.close();
      }
    }
  }

  @Override
  public void awaitImageGenerationTermination() throws InterruptedException {
    // Image generation on the same thread.
  }

  @Override
  protected Object createImage(DiagramFigure figure) {
    Object image = null;
    if ("svg".equals(format)) {
      // No raster image for SVG.
      image = null;
    } else {
      // The raster image adds the same two-pixel margin that createGraphics uses for its fill and
      // clip.
      image = new Image(Display.getDefault(), figure.getDimension(0) + 2, figure.getDimension(1) + 2);
    }

    return image;
  }

  @Override
  protected void runTask(SchemaDiagram.Task task) {
    task.run();
  }
}
