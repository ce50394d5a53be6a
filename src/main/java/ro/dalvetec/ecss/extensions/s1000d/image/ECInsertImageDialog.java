/*
 * Runs a modal JFace dialog that collects an image URL, an optional figure title, and either a
 * width and height with units or a percentage scale, and returns them as an ImageInfo. URL edits
 * and resizes of the preview group call schedulePreviewRefresh, which restarts a 250 ms
 * single-shot Swing timer. When the timer fires, loadPreviewAsync reads the URL on the SWT thread,
 * loads the image on a single-thread executor and posts the scaled result back to the preview
 * label. A generation counter is bumped on every request and on cancel, so results of superseded
 * loads are discarded and disposed. The OK button starts disabled and follows the URL panel's
 * callbacks, and okPressed validates every field before it builds the result.
 */
package ro.dalvetec.ecss.extensions.s1000d.image;

import com.valtevik.editor.editors.xml.InputUrlPanel;
import com.valtevik.editor.swtutil.SWTImageUtil;
import com.valtevik.workspace.api.eclipse.EclipsePluginWorkspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.swing.Timer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.exml.workspace.api.images.handlers.ImageHandler;
import ro.dalvetec.exml.workspace.api.images.handlers.ImageRenderingContext;
import ro.dalvetec.exml.workspace.api.images.handlers.providers.ImageContentProvider;

/**
 * Confirmed input is returned through showChooser, and the preview is drawn by a background loader
 * whose results reach the UI only through Display.asyncExec.
 */
public class ECInsertImageDialog extends Dialog implements InsertImageDialog {

  /**
   * Browse filters for the URL panel; during preview, cgm goes through the workspace image handler
   * and every other extension is handed straight to SWT's decoder.
   */
  private static final String[] IMAGE_EXTENSIONS = new String[]
      {"*.gif", "*.jpg", "*.jpeg", "*.bmp", "*.png", "*.svg", "*.svgz", "*.cgm", "*.tif", "*.tiff",
          "*.eps"};

  /**
   * A decimal number or the start of one, as accepted while typing.
   */
  private static final Pattern PARTIAL_DECIMAL_NUMBER = Pattern.compile("\\d+(\\.\\d*)?");

  /**
   * Supplies the parent shell, the error message boxes and, for cgm previews, the image handler.
   */
  private final EclipsePluginWorkspace workspace;

  private Text figureTitleField;

  private InputUrlPanel urlProvider;

  private Text widthValueField;
  private ComboViewer widthUnitCombo;
  private Text heightValueField;
  private ComboViewer heightUnitCombo;
  private Text reproductionScaleField;

  private Group previewGroup;
  private Label previewImageLabel;
  /**
   * The image the preview label shows; disposed when a new preview replaces it, and on OK or
   * Cancel.
   */
  private Image image;
  /**
   * Set while a loaded preview is installed, so the resize that installing it causes does not
   * schedule another refresh and start a loop.
   */
  private boolean inhibitResizeEvents;

  /**
   * Set only by okPressed after validation, cleared on Cancel, and returned by showChooser only
   * when open() reports OK.
   */
  private ImageInfo dialogResult;

  /**
   * Replaced on every request; javax.swing.Timer runs its action on the AWT event thread, not the
   * SWT UI thread, which is why the load code hops to SWT with syncExec and asyncExec.
   */
  private Timer previewDebounceTimer;

  /**
   * Incremented on every preview request; loads started for an older value are ignored. Read by
   * the timer thread, hence volatile, like the worker.
   */
  private volatile int previewGeneration;
  /**
   * Executor of the latest load; a new load stops the previous one with shutdownNow, and
   * cancelPreview shuts it down and clears the field.
   */
  private volatile ExecutorService previewWorker;

  private AuthorAccess authorAccess;

  /**
   * Constructor.
   *
   * @param authorAccess the instance of the AuthorAccess
   * @param workspace The workspace.
   */
  public ECInsertImageDialog(AuthorAccess authorAccess, EclipsePluginWorkspace workspace) {
    // The workspace parent frame is cast to an SWT Shell and used as the dialog's parent.
    super((Shell) workspace.getParentFrame());
    this.workspace = workspace;
    this.authorAccess = authorAccess;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(authorAccess.getAuthorResourceBundle().getMessage("Insert_image"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    Button b = getButton(IDialogConstants.OK_ID);
    b.setText(authorAccess.getAuthorResourceBundle().getMessage("Insert"));
    // Stays disabled until the URL panel reports a non-blank URL, so an empty dialog cannot be
    // confirmed.
    b.setEnabled(false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The order below matters: wireScaleEnablement reads the width, height and scale fields, so it
    // must run after createSizePanel has built them.
    Composite composite = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout(2, false);
    composite.setLayout(layout);

    createPropertiesPanel(composite);
    createSizePanel(composite);
    wireScaleEnablement();
    createPreviewPanel(composite);

    return composite;
  }

  /**
   * Fills the combo with SIZE_UNITS, selects the default points unit, and keeps the tooltip in
   * step with the selection through UNITS_DESCRIPTION; for example, choosing "cm" shows
   * "centimeters".
   */
  private void configureUnitComboBox(ComboViewer combo) {
    combo.getCombo().setToolTipText(ElementSizeInfo.UNITS_DESCRIPTION.get(
        ElementSizeInfo.DEFAULT_SIZE_UNIT));

    combo.setLabelProvider(new LabelProvider());
    combo.setContentProvider(ArrayContentProvider.getInstance());
    combo.setInput(ElementSizeInfo.SIZE_UNITS);
    combo.setSelection(new StructuredSelection(ElementSizeInfo.DEFAULT_SIZE_UNIT), true);

    combo.addSelectionChangedListener(e -> {
      IStructuredSelection s = ((IStructuredSelection) e.getSelection());
      // An empty selection leaves the previous tooltip in place.
      if (!s.isEmpty()) {
        combo.getCombo().setToolTipText(ElementSizeInfo.UNITS_DESCRIPTION.get(s.getFirstElement()));
      }
    });
  }

  private void createPropertiesPanel(Composite parent) {
    Composite propertiesPanel = new Composite(parent, SWT.NONE);
    propertiesPanel.setLayout(new GridLayout(2, false));
    GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    data.horizontalSpan = 2;
    propertiesPanel.setLayoutData(data);

    Label locationLabel = new Label(propertiesPanel, SWT.NONE);

    locationLabel.setText(authorAccess.getAuthorResourceBundle().getMessage("Location") + ": ");

    // This subclass routes both typed edits and browse selections to the OK button state and to
    // the debounced preview.
    urlProvider = new InputUrlPanel(propertiesPanel, PERSISTENCE_KEY, IMAGE_EXTENSIONS, false,
        false, false) {
      @Override
      public void urlModified() {
        String text = getSelectedURLText();
        // OK is enabled as soon as the text is non-blank, even if it is not yet a parsable URL;
        // okPressed rejects such input later.
        ECInsertImageDialog.this.getButton(IDialogConstants.OK_ID)
            .setEnabled(text != null && !text.isBlank());
        schedulePreviewRefresh();
      }

      @Override
      public void urlSelected(String url) {
        super.urlSelected(url);
        ECInsertImageDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(url != null);
        schedulePreviewRefresh();
      }
    };
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    urlProvider.setLayoutData(data);

    Label titleLbl = new Label(propertiesPanel, SWT.NONE);
    titleLbl.setText(authorAccess.getAuthorResourceBundle().getMessage("Figure_title") + ": ");
    figureTitleField = new Text(propertiesPanel, SWT.SINGLE | SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    figureTitleField.setLayoutData(data);
  }

  private void createSizePanel(Composite parent) {
    Group sizeGroup = new Group(parent, SWT.NONE);
    sizeGroup.setText(authorAccess.getAuthorResourceBundle().getMessage("Size"));
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    sizeGroup.setLayoutData(data);
    GridLayout layout = new GridLayout(3, false);
    sizeGroup.setLayout(layout);

    Label widthLabel = new Label(sizeGroup, SWT.NONE);
    widthLabel.setText(authorAccess.getAuthorResourceBundle().getMessage("Width") + ":");

    widthValueField = new Text(sizeGroup, SWT.SINGLE | SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.widthHint = 80;
    data.heightHint = SWT.DEFAULT;
    widthValueField.setLayoutData(data);

    // Vetoes an edit when the text as it would be after the edit is non-empty and not a decimal
    // number, or the start of one such as "1."; validateInput checks the finished number.
    widthValueField.addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
        String current = widthValueField.getText();
        // Splices the inserted text over the replaced range [start, end) to get the would-be text;
        // for example, "12" with "." typed at 2 gives "12.", which is accepted, while typing a
        // second dot into "1.2" is vetoed.
        current = current.substring(0, e.start) + e.text + current.substring(e.end);
        if (!current.isEmpty() && !PARTIAL_DECIMAL_NUMBER.matcher(current).matches()) {
          e.doit = false;
        }
      }
    });

    widthUnitCombo = new ComboViewer(sizeGroup, SWT.READ_ONLY);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.widthHint = 30;
    data.heightHint = SWT.DEFAULT;
    widthUnitCombo.getCombo().setLayoutData(data);
    configureUnitComboBox(widthUnitCombo);

    Label heightLabel = new Label(sizeGroup, SWT.NONE);
    heightLabel.setText(authorAccess.getAuthorResourceBundle().getMessage("Height") + ":");

    heightValueField = new Text(sizeGroup, SWT.SINGLE | SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.widthHint = 80;
    data.heightHint = SWT.DEFAULT;
    heightValueField.setLayoutData(data);

    // Applies the same veto rule as the width field.
    heightValueField.addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
        String current = heightValueField.getText();
        current = current.substring(0, e.start) + e.text + current.substring(e.end);
        if (!current.isEmpty() && !PARTIAL_DECIMAL_NUMBER.matcher(current).matches()) {
          e.doit = false;
        }
      }
    });

    heightUnitCombo = new ComboViewer(sizeGroup, SWT.READ_ONLY);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.widthHint = 30;
    data.heightHint = SWT.DEFAULT;
    heightUnitCombo.getCombo().setLayoutData(data);
    configureUnitComboBox(heightUnitCombo);

    Label scaleLabel = new Label(sizeGroup, SWT.NONE);
    // The Scale message is formatted with "%" as its only argument, so the label shows the scale's
    // unit.
    scaleLabel.setText(MessageFormat.format(
        authorAccess.getAuthorResourceBundle().getMessage("Scale"), "%") + ":");

    reproductionScaleField = new Text(sizeGroup, SWT.SINGLE | SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    // Spans two columns because the scale has no unit combo beside it.
    data.horizontalSpan = 2;
    reproductionScaleField.setLayoutData(data);
  }

  private void createPreviewPanel(Composite parent) {
    previewGroup = new Group(parent, SWT.NONE);
    previewGroup.setText(authorAccess.getAuthorResourceBundle().getMessage("Preview"));
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    previewGroup.setLayoutData(data);
    GridLayout layout = new GridLayout(1, false);
    previewGroup.setLayout(layout);

    previewImageLabel = new Label(previewGroup, SWT.NONE);
    data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
    data.widthHint = 380;
    data.heightHint = 260;
    previewImageLabel.setLayoutData(data);

    previewGroup.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent event) {
        // A resize reloads the preview at the new size, except during the resize that installing a
        // preview causes.
        if (!inhibitResizeEvents) {
          schedulePreviewRefresh();
        }
      }
    });
    // However the dialog closes, the pending preview timer and the worker are stopped.
    previewGroup.addDisposeListener(e -> cancelPreview());
  }

  /**
   * Makes width/height and scale mutually exclusive: any text in either size field disables and
   * empties the scale field, and the first call sets the state for the initially empty fields.
   */
  private void wireScaleEnablement() {
    ModifyListener ml = new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent event) {
        updateScaleFieldEnabled();
      }
    };
    widthValueField.addModifyListener(ml);
    heightValueField.addModifyListener(ml);

    updateScaleFieldEnabled();
  }

  private void updateScaleFieldEnabled() {
    // Both texts are trimmed first, so whitespace alone counts as empty and keeps scale enabled.
    boolean whEmpty = InsertImageDialog.emptyToNull(widthValueField.getText()) == null
        && InsertImageDialog.emptyToNull(heightValueField.getText()) == null;
    reproductionScaleField.setEnabled(whEmpty);
    if (!whEmpty) {
      reproductionScaleField.setText("");
    }
  }

  /**
   * Show the dialog.
   * @return the ImageInfo or null if no image is selected
   */
  @Override
  public ImageInfo showChooser() {
    // open() blocks until the dialog closes.
    int result = open();
    return result == OK ? dialogResult : null;
  }

  @Override
  protected void okPressed() {
    // The dialog stays open after a validation failure or a null URL; only a successfully built
    // result releases the preview image and closes. The dispose listener on the preview group then
    // stops the timer and worker.
    boolean shouldCloseDialog = false;
    if (validateInput()) {
      try {
        URL imageUrl = urlProvider.getSelectedUrl();
        if (imageUrl == null) {
          workspace.showErrorMessage(authorAccess.getAuthorResourceBundle().getMessage(
              "You_must_specify_a_valid_url"));
        } else {
          // Width, height and scale are passed as typed, untrimmed, with the selected unit texts;
          // the second argument and the three middle arguments are null.
          dialogResult = new ImageInfo(
              imageUrl.toString(),
              null,
              figureTitleField.getText(),
              null, null, null,
              widthValueField.getText(),
              (String) widthUnitCombo.getStructuredSelection().getFirstElement(),
              heightValueField.getText(),
              (String) heightUnitCombo.getStructuredSelection().getFirstElement(),
              reproductionScaleField.getText());
          shouldCloseDialog = true;
        }

      } catch (MalformedURLException e) {
        workspace.showErrorMessage(e.getMessage());
      }
    }
    if (shouldCloseDialog) {
      if (image != null && !image.isDisposed()) {
        image.dispose();
      }
      super.okPressed();
    }
  }

  @Override
  protected void cancelPressed() {
    // Clearing the result makes showChooser return null; the preview is stopped before the shell
    // goes away.
    dialogResult = null;
    cancelPreview();
    if (image != null && !image.isDisposed()) {
      image.dispose();
    }
    super.cancelPressed();
  }

  /**
   * Checks every field and returns false if any check fails. Messages overwrite each other in the
   * order URL, width, height, scale, so only the last one is shown. A malformed URL shows its
   * exception text at once, so a later field error appears as a second message.
   */
  private boolean validateInput() {
    boolean urlValid = true;
    String errorMessage = null;

    try {
      URL url = urlProvider.getSelectedUrl();
      if (url == null) {
        errorMessage = MessageFormat.format(authorAccess.getAuthorResourceBundle().getMessage(
            "You_must_specify_a_valid_url"), urlProvider.getSelectedURLText());
        urlValid = false;
      }
    } catch (MalformedURLException e) {
      workspace.showErrorMessage(e.getMessage());
      urlValid = false;
    }

    String widthNumber = InsertImageDialog.emptyToNull(widthValueField.getText());
    // Checks the finished number: "1." passes the typing filter but fails DECIMAL_NUMBER, which
    // needs at least one digit after the dot.
    if (widthNumber != null && !DECIMAL_NUMBER.matcher(widthNumber).matches()) {
      errorMessage = authorAccess.getAuthorResourceBundle()
          .getMessage("Width_only_numbers_error_message");
      urlValid = false;
    }

    String heightNumber = InsertImageDialog.emptyToNull(heightValueField.getText());
    if (heightNumber != null && !DECIMAL_NUMBER.matcher(heightNumber).matches()) {
      errorMessage = authorAccess.getAuthorResourceBundle()
          .getMessage("Height_only_numbers_error_message");
      urlValid = false;
    }

    String scaleText = InsertImageDialog.emptyToNull(reproductionScaleField.getText());
    // Scale must be all digits and parse to a value from 1 to 10000; for example, "0" and "20000"
    // match the pattern but fail the range check, and both set the same message.
    if (scaleText != null) {
      if (!REPRODUCTION_SCALE.matcher(scaleText).matches()) {
        errorMessage = authorAccess.getAuthorResourceBundle()
            .getMessage("scale_positive_integer_error_message");
        urlValid = false;
      }
      try {
        int parsedScale = NumberParserUtil.parseInt(scaleText);
        if (parsedScale < 1 || parsedScale > 10000) {
          throw new ro.dalvetec.basic.util.NumberFormatException(scaleText);
        }
      } catch (ro.dalvetec.basic.util.NumberFormatException e) {
        errorMessage = authorAccess.getAuthorResourceBundle()
            .getMessage("scale_positive_integer_error_message");
        urlValid = false;
      }
    }

    if (errorMessage != null) {
      workspace.showErrorMessage(errorMessage);
    }

    return urlValid;
  }

  /**
   * Debounces the preview: each call bumps the generation and replaces the timer with a fresh 250
   * ms one, so a burst of keystrokes triggers a single load 250 ms after the last one, carrying
   * the last generation.
   */
  private void schedulePreviewRefresh() {
    previewGeneration++;
    final int gen = previewGeneration;
    if (previewDebounceTimer != null) {
      previewDebounceTimer.stop();
    }
    previewDebounceTimer = new Timer(250, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadPreviewAsync(gen);
      }
    });
    previewDebounceTimer.setRepeats(false);
    previewDebounceTimer.start();
  }

  /**
   * Bumping the generation makes any load in flight drop its result; shutdown accepts no new tasks
   * but lets a running load finish.
   */
  private void cancelPreview() {
    previewGeneration++;
    if (previewDebounceTimer != null) {
      previewDebounceTimer.stop();
      previewDebounceTimer = null;
    }
    if (previewWorker != null && !previewWorker.isTerminated()) {
      previewWorker.shutdown();
      previewWorker = null;
    }
  }

  /**
   * Runs on the Swing timer thread. It reads the URL through syncExec, then either clears the
   * preview or submits the load to a fresh single-thread executor and waits on the future, and
   * finally hands the image to the SWT thread with asyncExec.
   */
  private void loadPreviewAsync(final int generation) {
    // One-element arrays carry the results out of the syncExec lambda, which can only capture
    // effectively final locals.
    final URL[] url = new URL[1];
    final boolean[] malformed = new boolean[1];
    Display.getDefault().syncExec(() -> {
      // The dialog may have closed since the timer fired; then nothing is read.
      if (urlProvider.isDisposed()) {
        return;
      }
      try {
        url[0] = urlProvider.getSelectedUrl();
      } catch (MalformedURLException ex) {
        malformed[0] = true;
        // Only the current request may write its message over the preview.
        if (generation == previewGeneration) {
          showPreviewMessage(authorAccess.getAuthorResourceBundle()
              .getMessage("You_must_specify_a_valid_url"));
        }
      }
    });
    // A blank URL clears the preview, and a malformed one keeps its message, unless a newer
    // request has already superseded this one.
    if (url[0] == null) {
      Display.getDefault().asyncExec(() -> {
        if (generation == previewGeneration && !malformed[0]) {
          resetPreview();
        }
      });
    } else {
      // Only one worker runs at a time; the previous load is interrupted before a new executor
      // starts. The worker is kept in a local, since a close on the UI thread clears the field.
      ExecutorService worker = previewWorker;
      if (worker != null && !worker.isTerminated()) {
        worker.shutdownNow();
      }
      worker = Executors.newSingleThreadExecutor();
      previewWorker = worker;
      Future<Image> futureImage = worker.submit(new Callable<Image>() {
        @Override
        public Image call() throws Exception {
          Image loadedImage = null;
          // Try-with-resources closes the stream whether decoding succeeds or fails; any exception
          // thrown here reaches the waiter as an ExecutionException from get.
          try (InputStream imageIS = url[0].openStream()) {
            // The path is lowercased before the extension is taken, so "A.CGM" also matches CGM.
            String fileExtension = URLUtil.getExtension(url[0].getPath().toLowerCase());
            if (CGM.equals(fileExtension)) {
              ImageHandler handler = workspace.getImageUtilities()
                  .getImageHandlerFor(fileExtension);
              // If there is no handler or no converted data, loadedImage stays null, which later
              // shows the not-available message.
              if (handler != null) {
                java.awt.Image awtImage = handler.getImage(
                    new ImageContentProvider(url[0], imageIS),
                    new ImageRenderingContext(null));
                ImageData imgData = SWTImageUtil.convertToSWT(awtImage, true);
                if (imgData != null) {
                  loadedImage = new Image(Display.getDefault(), imgData);
                }
              }
            } else {
              loadedImage = new Image(Display.getDefault(), imageIS);
            }
          }
          return loadedImage;
        }
      });
      // A stale generation or a shut-down worker means nobody waits for this result; the worker
      // ends after its load.
      if (generation != previewGeneration || worker.isShutdown()) {
        worker.shutdown();
        return;
      }
      try {
        // Blocks the timer thread until the load returns or throws.
        final Image img = futureImage.get();
        Display.getDefault().asyncExec(() -> {
          // A load superseded by a newer request, or ending after the dialog closed, is dropped.
          if (generation != previewGeneration || previewImageLabel.isDisposed()) {
            if (img != null) {
              img.dispose();
            }
            return;
          }
          inhibitResizeEvents = true;
          try {
            if (img == null) {
              showPreviewMessage("Preview not available for this format.");
            } else {
              Point size = previewGroup.getSize();
              // The image is fitted into the group minus a 24-pixel margin, or into 380x200 before
              // the group has a size, and never below 120; for example, a 500x300 group gives
              // 476x276.
              int maxW = size.x > 0 ? size.x - 24 : 380;
              int maxH = size.y > 0 ? size.y - 24 : 200;
              maxW = Math.max(maxW, 120);
              maxH = Math.max(maxH, 120);
              Image scaled = scaleToFit(img, maxW, maxH);
              previewImageLabel.setImage(scaled);
              previewImageLabel.setToolTipText(null);
              // The replaced preview, and the full-size image of a scaled copy, are released.
              if (image != null && !image.isDisposed()) {
                image.dispose();
              }
              // scaleToFit returns the source itself when no shrinking is needed, so the source is
              // disposed only when a distinct scaled copy replaced it.
              if (scaled != img) {
                img.dispose();
              }
              image = scaled;
            }
          } finally {
            inhibitResizeEvents = false;
          }
        });
      } catch (InterruptedException e) {
        // The interrupt flag is restored before the preview is replaced with a message.
        Thread.currentThread().interrupt();
        showPreviewMessage("Preview not available.");
      } catch (ExecutionException e) {
        showPreviewMessage("Preview not available.");
      }
    }
  }

  /**
   * Only shrinks, never enlarges. The factor is the smaller of the two ratios, and at 1.0 or above
   * the source itself is returned; for example, 1000x500 into 476x276 gives min(0.476, 0.552) =
   * 0.476, which yields 476x238.
   */
  private static Image scaleToFit(Image src, int maxW, int maxH) {
    if (src == null || src.isDisposed()) {
      return null;
    }
    Image result = src;
    int srcWidth = src.getBounds().width;
    int srcHeight = src.getBounds().height;
    if (srcWidth > 0 && srcHeight > 0) {
      double scale = Math.min((double) maxW / srcWidth, (double) maxH / srcHeight);
      if (scale < 1.0) {
        // Each side is rounded and kept at least 1 pixel, so an extreme aspect ratio such as
        // 2000x1 scaled by 0.238 never yields a zero-size image.
        int newWidth = Math.max(1, (int) Math.round(srcWidth * scale));
        int newHeight = Math.max(1, (int) Math.round(srcHeight * scale));
        Image scaled = new Image(src.getDevice(), newWidth, newHeight);
        GC gc = new GC(scaled);
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(src, 0, 0, srcWidth, srcHeight, 0, 0, newWidth, newHeight);
        // The GC holds native resources, so it is released right after drawing.
        gc.dispose();
        result = scaled;
      }
    }
    return result;
  }

  private void showPreviewMessage(String message) {
    // Posted with asyncExec because callers include the timer thread as well as the SWT thread;
    // the disposed check covers a dialog that closed before the task ran.
    Display.getDefault().asyncExec(() -> {
      if (previewImageLabel.isDisposed()) {
        return;
      }
      previewImageLabel.setImage(null);
      previewImageLabel.setText(message);
    });
  }

  private void resetPreview() {
    // Also runs later on the SWT thread and clears the image, the text and the tooltip, unless the
    // label has already been disposed.
    Display.getDefault().asyncExec(() -> {
      if (previewImageLabel.isDisposed()) {
        return;
      }
      previewImageLabel.setImage(null);
      previewImageLabel.setText("");
      previewImageLabel.setToolTipText(null);
    });
  }

}
