/*
 * Supplies the image dialog tests with an author access that adds every error message to the
 * caller's list, and writes a small PNG to preview.
 */
package ro.dalvetec.ecss.extensions.s1000d.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.examples.s1000d.ExampleAuthorAccess;

/**
 * What the hosts hand to the image dialogs (the examples' author access), and a PNG to preview.
 */
final class DialogFixtures {

  private DialogFixtures() {
  }

  static AuthorAccess authorAccess(List<String> errors) {
    return new ExampleAuthorAccess(errors::add);
  }

  static File png(File dir) throws IOException {
    // 200 by 100 pixels with a red disc of diameter 100 spanning x 50 to 150.
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    g.setColor(Color.RED);
    g.fillOval(50, 0, 100, 100);
    g.dispose();
    // Fixed name: a second call on the same directory overwrites the file, so tests needing two
    // images pass two directories.
    File f = new File(dir, "figure.png");
    ImageIO.write(image, "png", f);
    return f;
  }
}
