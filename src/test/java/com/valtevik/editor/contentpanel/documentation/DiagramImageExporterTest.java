/*
 * Exports a schema model with two components through DiagramImageExporter, which is built on a
 * shell, into temporary files and reads the files back. The SVG is read as UTF-8 text, the PNG
 * through SWT ImageData and an unlisted format as raw bytes.
 */
package com.valtevik.editor.contentpanel.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.xsd.SchemaModel;

/**
 * The schema diagram written as SVG through Batik and as PNG or JPEG through SWT.
 */
public class DiagramImageExporterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Shell shell;
  private final SchemaModel schema = new SchemaModel("file:/s/books.xsd", Arrays.asList("element book", "complexType BookType"));

  @Before
  public void setUp() {
    shell = new Shell(Display.getDefault());
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  @Test
  public void svgAndPng() throws Exception {
    DiagramImageExporter exporter = new DiagramImageExporter(shell);
    File svg = tmp.newFile("d.svg");
    exporter.generateImage(schema, "svg", svg);
    String text = new String(Files.readAllBytes(svg.toPath()), StandardCharsets.UTF_8);
    assertTrue(text.contains("<svg"));
    // Component names must appear as text nodes in the SVG.
    assertTrue(text.contains(">complexType BookType<"));

    File png = tmp.newFile("d.png");
    exporter.generateImage(schema, "png", png);
    ImageData data = new ImageData(png.getPath());
    // ImageData reads the format from the file content, so this checks what was written, not the
    // file name.
    assertEquals(org.eclipse.swt.SWT.IMAGE_PNG, data.type);
    // The image is the diagram plus one pixel on each side, as the SVG canvas.
    assertTrue(text.contains("width=\"" + data.width + "\""));
  }

  @Test
  public void otherFormatIsJpeg() throws Exception {
    File f = tmp.newFile("d.bmp");
    // "bmp" is not one of the listed formats; the .bmp file name has no effect on the output.
    new DiagramImageExporter(shell).generateImage(schema, "bmp", f);
    byte[] b = Files.readAllBytes(f.toPath());
    // The leading two bytes are checked, so the test covers the real content of the file and not
    // just that it exists.
    assertEquals((byte) 0xFF, b[0]);
    assertEquals((byte) 0xD8, b[1]);
  }
}
