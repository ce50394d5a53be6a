/*
 * Starts the installer's progress window through its main method on the event thread and finds the
 * visible frame. It sets a maximum and reports work on that thread, then reads the values back
 * from the progress bar inside the frame.
 */
package ro.dalvetec.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class InstallProgressFrameTest {

  /**
   * Searches depth-first through nested containers and returns the first progress bar found, or
   * null.
   */
  private static JProgressBar findBar(java.awt.Container c) {
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JProgressBar) {
        return (JProgressBar) child;
      } else if (child instanceof java.awt.Container) {
        JProgressBar bar = findBar((java.awt.Container) child);
        if (bar != null) {
          return bar;
        }
      }
    }
    return null;
  }

  @Test
  public void mainShowsTheProgressWindow() throws Exception {
    SwingUtilities.invokeAndWait(() -> InstallProgressFrame.main(new String[0]));
    InstallProgressFrame frame = null;
    for (Frame f : Frame.getFrames()) {
      if (f instanceof InstallProgressFrame && f.isVisible()) {
        frame = (InstallProgressFrame) f;
      }
    }
    final InstallProgressFrame shown = frame;
    assertEquals("oXygen JWS installer", shown.getTitle());
    SwingUtilities.invokeAndWait(() -> {
      shown.setMaximum(4);
      shown.worked(3);
    });
    JProgressBar bar = findBar(shown.getContentPane());
    // worked(3) with a maximum of 4 leaves the bar at 3 of 4.
    assertEquals(3, bar.getValue());
    assertEquals(4, bar.getMaximum());
    assertTrue(!shown.isCanceled());
    SwingUtilities.invokeAndWait(shown::dispose);
  }
}
