package ro.dalvetec.ecss.extensions.s1000d.image;

import java.util.regex.Pattern;

import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ui.application.HelpPageProvider;

public interface InsertImageDialog extends HelpPageProvider {

    /**
     * CGM extension
     */
    String CGM = "cgm";

    /**
     * The persistence key.
     */
    String PERSISTENCE_KEY = "s1000d.insert.graphic.url";

    /**
     * Represents a decimal number.
     */
    Pattern DECIMAL_NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * Represents the pattern accepted for the Scale value
     */
    Pattern REPRODUCTION_SCALE = Pattern.compile("\\d+");

    /**
     * Open the image selection dialog box.
     * 
     * @return null on Cancel press.
     */
    ImageInfo showChooser();

    /**
     * @param t Text to change.
     * @return If null or empty, returns null. Else, returns text without whitespace characters.
     */
    static String emptyToNull(String t) {
      if (t == null) {
        return null;
      }
      // Whitespace-only input counts as empty.
      t = t.trim();
      return t.isEmpty() ? null : t;
    }

    /**
     * @return the help page ID
     */
    default String getHelpPageID() {
      return "no_help_page_id";
    }
}
