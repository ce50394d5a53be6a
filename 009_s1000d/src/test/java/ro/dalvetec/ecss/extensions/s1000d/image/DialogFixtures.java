package ro.dalvetec.ecss.extensions.s1000d.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;

/**
 * What the hosts hand to the image dialogs: an author access with the extension's messages, and a
 * PNG to preview.
 */
final class DialogFixtures {

  private DialogFixtures() {
  }

  static AuthorAccess authorAccess() {
    ResourceBundle messages = ResourceBundle.getBundle("ro/dalvetec/ecss/extensions/s1000d/translation");
    AuthorResourceBundle bundle = messages::getString;
    return new AuthorAccess() {
      @Override
      public AuthorResourceBundle getAuthorResourceBundle() {
        return bundle;
      }

      @Override
      public AuthorDocumentController getDocumentController() {
        return null;
      }

      @Override
      public AuthorEditorAccess getEditorAccess() {
        return null;
      }
    };
  }

  static File png(File dir) throws IOException {
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    g.setColor(Color.RED);
    g.fillOval(50, 0, 100, 100);
    g.dispose();
    File f = new File(dir, "figure.png");
    ImageIO.write(image, "png", f);
    return f;
  }
}
