package ro.dalvetec.jws;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Displays a window with a progress bar and the current installed package for
 * an installation operation.
 */
public class InstallProgressFrame extends JFrame {

  private JProgressBar progressBar;

  private JLabel statusLabel = new JLabel("Gathering resources...");
  private JLabel taskLabel = new JLabel("Listing packages.");

  /**
   * Clicking Cancel exits the whole JVM at once, so the canceled flag and the label updates are
   * only seen if exit is delayed.
   */
  @SuppressWarnings("serial")
  private JButton cancelButton = new JButton(new AbstractAction("Cancel") {
    public void actionPerformed(ActionEvent e) {
      canceled = true;
      cancelButton.setEnabled(false);
      taskLabel.setText(" ");
      statusLabel.setText("Canceling...");
      System.exit(-1);
    }
  });
  /**
   * Read by the synchronizer listener on the worker thread; once true the listener reports
   * cancellation for each following resource.
   */
  private boolean canceled = false;

  /**
   * Constructor
   * @param specificImage The frame icon, may be null.
   */
  public InstallProgressFrame(Image specificImage) {
    // The title is fixed; only the icon differs between deployments.
    super("oXygen JWS installer");
    
    if(specificImage != null){
    	setIconImage(specificImage);
    }
    
    JPanel progressPanel = new JPanel(new GridBagLayout());
    progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    progressBar = new JProgressBar();
    progressBar.setIndeterminate(false);
    // 450 pixels gives the bar, and so the packed frame, its width; 19 is the bar height.
    Dimension dim = new Dimension(450, 19);
    progressBar.setPreferredSize(dim);

    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.gridx = 0;
    c.gridy = 0;
    progressPanel.add(statusLabel, c);
    
    // Rows are stacked in one column by advancing gridy; the bar gets 10 pixels above and below
    // it.
    c.gridy ++;
    c.insets.top = 10;
    c.insets.bottom = 10;
    progressPanel.add(progressBar, c);

    c.gridy ++;    
    c.insets.top = 0;
    c.insets.bottom = 0;
    progressPanel.add(taskLabel, c);

    c.gridy ++;
    c.insets.top = 10;
    c.insets.bottom = 5;
    c.insets.right = 5;
    // The button keeps its own size and sits at the right edge instead of stretching like the rows
    // above.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST; 
    progressPanel.add(cancelButton, c);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(progressPanel, BorderLayout.CENTER);
    // Closing the window only hides it; the installer keeps running and can show it again.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    
    pack();
  }


  /**
   * @see java.awt.Window#setVisible(boolean)
   */
  public void setVisible(boolean b) {
    if (b) {
      // Center window.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Uses the preferred size, which matches the packed size, so centering works before the
      // frame is first shown.
      Dimension frameSize = getPreferredSize();
      setLocation((screenSize.width - frameSize.width) / 2,
                  (screenSize.height - frameSize.height) / 2);
    }
    super.setVisible(b);
  }


  /**
   * Changes the current task info text.
   * 
   * @param task Task to display.
   */
  public void changeTask(String task) {
    taskLabel.setText(task);
  }


  /**
   * Changes the current status label.
   * 
   * @param status The status to display.
   */
  public void changeStatus(String status) {
    statusLabel.setText(status);
  }
  
  /**
   * Sets the progress bar value.
   * 
   * @param count The number of units done.
   */
  public void worked(int count) {
    // Absolute value, not an increment; callers pass a running count that should stay within
    // setMaximum.
    progressBar.setValue(count);
  }

  /**
   * @param maximum the maxValue to set
   */
  public void setMaximum(int maximum) {
    progressBar.setMaximum(maximum);
  }

  /**
   * @return the canceled
   */
  public boolean isCanceled() {
    return canceled;
  }
  
  /**
   * Shows the frame alone with no icon and no task running.
   */
  public static void main(String[] args) {
    InstallProgressFrame frame = new InstallProgressFrame(null);
    frame.setVisible(true);
  }
}
