/*
 * Modal dialog that collects an image location, an optional figure title, a width and height with
 * units and a reproduction scale, shows a live preview, and returns these as an ImageInfo.
 * showChooser resets every field and blocks in setVisible; doOK runs validateInput, builds
 * dialogResult and closes only when that succeeds. URL edits and preview-panel resizes go through
 * schedulePreviewRefresh, a 250 ms one-shot timer that calls loadPreviewAsync to decode the image
 * on a SwingWorker. A shared previewGeneration counter is bumped on every schedule or cancel, so
 * done() drops results from requests that have been superseded. The scale field is enabled only
 * while width and height are both empty.
 */
package ro.dalvetec.ecss.extensions.s1000d.image;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.images.handlers.ImageHandler;
import ro.dalvetec.exml.workspace.api.images.handlers.ImageRenderingContext;
import ro.dalvetec.exml.workspace.api.images.handlers.providers.ImageContentProvider;
import ro.dalvetec.exml.workspace.api.standalone.ui.OKCancelDialog;
import ro.dalvetec.exml.workspace.api.standalone.ui.OxygenUIComponentsFactory;
import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.InputUrlComponentChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.InputUrlComponentProvider;
import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.LocalFileBrowseType;

/**
 * Implementation of image dialog for Author App.
 */
public class SAInsertImageDialog extends OKCancelDialog implements InsertImageDialog {
	
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Extensions handed to the URL panel for its local file browser.
	 */
	private static final String[] IMAGE_EXTENSIONS = new String[] { "gif", "jpg", "jpeg", "bmp", "png", "svg", "svgz", "cgm", "tif", "tiff", "eps" };
	
	/**
	 * Logger for logging.
	 */
	public static final Logger log = LoggerFactory.getLogger(InsertImageDialog.class); 
	/**
	 * Reference to the Author workspace.
	 */
	private final PluginWorkspace workspace;
	/**
	 * Figure title text field.
	 */
	private final JTextField figureTitleField = new JTextField();
	
	/**
	 * Text field / panel that allows the user to enter the URL of the image.
	 */
	private final InputUrlComponentProvider urlProvider;	
	/**
	 * Optional width value; NumericDocumentFilter limits typing to digits with at most one decimal
	 * point.
	 */
	private final JTextField widthValueField = new JTextField(8);
	/**
	 * The selected unit is passed to ImageInfo even when the width field is empty.
	 */
	private final JComboBox<String> widthUnitCombo = new JComboBox<>(ElementSizeInfo.SIZE_UNITS);

	private final JTextField heightValueField = new JTextField(8);
	private final JComboBox<String> heightUnitCombo = new JComboBox<>(ElementSizeInfo.SIZE_UNITS);
	/**
	 * Cleared and disabled by updateScaleFieldEnabled whenever width or height has text.
	 */
	private final JTextField reproductionScaleField = new JTextField(6);
	private final JPanel previewPanel = new JPanel();
	/**
	 * Shows either the scaled preview icon or an HTML message, never both.
	 */
	private JLabel previewImageLabel;
	/**
	 * True only while done() updates the label, so the resize events that update causes do not
	 * schedule yet another preview refresh.
	 */
	private boolean inhibitResizeEvents;
	/**
	 * Set only by a successful doOK; cleared by showChooser and doCancel.
	 */
	private ImageInfo dialogResult;
	private Timer previewDebounceTimer;
	/**
	 * Incremented by each schedule and cancel; a worker or deferred task acts only if its captured
	 * value still equals this.
	 */
	private int previewGeneration;
	/**
	 * Most recent preview worker; cancelled when a newer load starts or the dialog is cancelled.
	 */
	private SwingWorker<Image, Void> previewWorker;
	
	private AuthorAccess authorAccess;

	/**
	 * urlProvider must exist before buildLayout, because createPropertiesPanel adds its component.
	 * OK stays disabled until the URL listener reports non-blank text or a selected URL.
	 */
	public SAInsertImageDialog(AuthorAccess authorAccess, PluginWorkspace workspace) {
		super((JFrame) workspace.getParentFrame(), authorAccess.getAuthorResourceBundle().getMessage("Insert_image"), true);
		this.workspace = workspace;
		this.authorAccess = authorAccess;
		setOkButtonText(authorAccess.getAuthorResourceBundle().getMessage("Insert"));

		urlProvider = OxygenUIComponentsFactory.createInputURLPanelProvider(
				IMAGE_EXTENSIONS,
				authorAccess.getAuthorResourceBundle().getMessage("Image_files"),
				null,
				true,
				PERSISTENCE_KEY,
				LocalFileBrowseType.OPEN_FILE);

		addTooltipForSizeComoboxes();
		// Layout: left column = Properties + Size; right column = Preview
		buildLayout();
		wireUrlListener();
		wireScaleEnablement();
		getOkButton().setEnabled(false);
		
		setResizable(true);
		// pack first, so the minimum size keeps the packed height and only raises the width to
		// 640.
		pack();
		// Ensure enough width to display both panels
		setMinimumSize(new Dimension(640, getHeight()));
	}

	/**
	 * Add tooltip for size property unit part.
	 */
	private void addTooltipForSizeComoboxes() {
		// Add tooltip on combobox
		configureUnitComboBox(widthUnitCombo);
		configureUnitComboBox(heightUnitCombo);
	}
	
	/**
	 * Configure the given combo.
	 * @param combo The combo to be configured.
	 */
	private void configureUnitComboBox(JComboBox<String> combo) {
		// Each unit combo starts on the default unit, with that unit's description as its tooltip.
		Object value = ElementSizeInfo.DEFAULT_SIZE_UNIT;
		combo.setSelectedItem(value);
		combo.setToolTipText(ElementSizeInfo.UNITS_DESCRIPTION.get(value));
		// Wraps the existing renderer and adds a per-item tooltip; an item with no description
		// keeps whatever tooltip the wrapped renderer set.
		combo.setRenderer(new ApplicationListCellRendererWrapper(combo.getRenderer()) {

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String unitDescription = ElementSizeInfo.UNITS_DESCRIPTION.get(value);
				if (unitDescription != null) {
					label.setToolTipText(unitDescription);
				}
				return label;
			}

		});
		
		// Only SELECTED events update the tooltip, because a selection change also fires a
		// DESELECTED event for the old item.
		combo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				combo.setToolTipText(ElementSizeInfo.UNITS_DESCRIPTION.get(e.getItem()));
			}
		});
	}

	/**
	 * Grid: row 0 holds properties across both columns; row 1, column 0 holds size; column 1 holds
	 * the preview across rows 1 and 2 with all spare weight; row 2, column 0 holds a spacer.
	 * createPreviewPanel runs before the preview is added so its border, label and listener are in
	 * place.
	 */
	private void buildLayout() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Preview container first (create as field to access in listener)
		createPreviewPanel();

		GridBagConstraints mainConstr = new GridBagConstraints();
		mainConstr.gridx = 0; mainConstr.gridy = 0; mainConstr.gridwidth = 2;
		mainConstr.weightx = 1; mainConstr.weighty = 0; mainConstr.fill = GridBagConstraints.HORIZONTAL; mainConstr.anchor = GridBagConstraints.WEST;
		mainConstr.insets = new Insets(0,0,6,0);
		mainPanel.add(createPropertiesPanel(), mainConstr);

		// Size under Properties (left column), Preview to the right (taller)
		mainConstr.gridy = 1; mainConstr.gridwidth = 1; mainConstr.weightx = 0; // fixed left
		mainConstr.insets = new Insets(0,0,6,6);
		mainPanel.add(createSizePanel(), mainConstr);

		// gridheight 2 lets the preview grow down beside the spacer; it is reset to 1 before the
		// spacer is added.
		mainConstr.gridx = 1; mainConstr.gridy = 1; mainConstr.gridheight = 2; // span under properties/size
		mainConstr.weightx = 1; mainConstr.weighty = 1; mainConstr.fill = GridBagConstraints.BOTH;
		mainConstr.insets = new Insets(0,0,6,0);
		mainPanel.add(previewPanel, mainConstr);

		// Filler under size (left)
		JPanel spacer = new JPanel();
		spacer.setOpaque(false);
		mainConstr.gridx = 0; mainConstr.gridy = 2; mainConstr.gridheight = 1; mainConstr.weighty = 0; mainConstr.fill = GridBagConstraints.HORIZONTAL;
		mainConstr.insets = new Insets(0,0,0,0);
		mainPanel.add(spacer, mainConstr);
	}

	/**
	 * Row 0 is the URL component spanning both columns; row 1 is a right-aligned title label and a
	 * title field that takes the spare width.
	 */
	private JPanel createPropertiesPanel() {
		JPanel propertiesPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.gridx = 0; constr.gridy = 0; constr.gridwidth = 2;
		constr.weightx = 1; constr.fill = GridBagConstraints.HORIZONTAL; constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(2,4,2,4);
		urlProvider.setUrlLabel(authorAccess.getAuthorResourceBundle().getMessage("Location") + ":");
		propertiesPanel.add(urlProvider.getJComponent(), constr);
		constr.gridy = 1; constr.gridwidth = 1; constr.weightx = 0; constr.fill = GridBagConstraints.NONE; constr.anchor = GridBagConstraints.EAST;
		JLabel titleLbl = new JLabel(authorAccess.getAuthorResourceBundle().getMessage("Figure_title") + ":");
		titleLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		propertiesPanel.add(titleLbl, constr);
		constr.gridx = 1; constr.gridwidth = 1; constr.weightx = 1; constr.fill = GridBagConstraints.HORIZONTAL; constr.anchor = GridBagConstraints.WEST;
		titleLbl.setLabelFor(figureTitleField);
		propertiesPanel.add(figureTitleField, constr);
		return propertiesPanel;
	}

	/**
	 * Three rows of label, value field and unit combo; the scale row spans the unit column because
	 * the scale has no unit.
	 */
	private JPanel createSizePanel() {
		JPanel sizePanel = new JPanel(new GridBagLayout());
		sizePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(authorAccess.getAuthorResourceBundle().getMessage("Size")),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)
			));
		GridBagConstraints sizeConstr = new GridBagConstraints();
		sizeConstr.gridx = 0; sizeConstr.gridy = 0; sizeConstr.anchor = GridBagConstraints.WEST; sizeConstr.insets = new Insets(2,4,2,4);
		JLabel widthLabel = new JLabel(authorAccess.getAuthorResourceBundle().getMessage("Width") + ":");
		sizePanel.add(widthLabel, sizeConstr);
		sizeConstr.gridx = 1; sizeConstr.weightx = 1; sizeConstr.fill = GridBagConstraints.HORIZONTAL; 
		widthLabel.setLabelFor(widthValueField);
		sizePanel.add(widthValueField, sizeConstr);
		((AbstractDocument) widthValueField.getDocument()).setDocumentFilter(new NumericDocumentFilter());
		sizeConstr.gridx = 2; sizeConstr.weightx = 0; sizeConstr.fill = GridBagConstraints.NONE;
		sizePanel.add(widthUnitCombo, sizeConstr);

		sizeConstr.gridx = 0; sizeConstr.gridy = 1; 
		JLabel heightLabel = new JLabel(authorAccess.getAuthorResourceBundle().getMessage("Height") + ":");
		sizePanel.add(heightLabel, sizeConstr);
		sizeConstr.gridx = 1; sizeConstr.weightx = 1; sizeConstr.fill = GridBagConstraints.HORIZONTAL; 
		heightLabel.setLabelFor(heightValueField);
		sizePanel.add(heightValueField, sizeConstr);
		((AbstractDocument) heightValueField.getDocument()).setDocumentFilter(new NumericDocumentFilter());
		sizeConstr.gridx = 2; sizeConstr.weightx = 0; sizeConstr.fill = GridBagConstraints.NONE;
		sizePanel.add(heightUnitCombo, sizeConstr);
		sizeConstr.gridx = 0; sizeConstr.gridy = 2; sizeConstr.gridwidth = 1; sizeConstr.weightx = 0; sizeConstr.fill = GridBagConstraints.NONE;
		// The "Scale" message is formatted with "%" as its argument.
		JLabel scaleLabel = new JLabel(MessageFormat.format(authorAccess.getAuthorResourceBundle().getMessage("Scale"), "%") + ":");
		sizePanel.add(scaleLabel, sizeConstr);
		sizeConstr.gridx = 1; sizeConstr.gridwidth = 2; sizeConstr.weightx = 1; sizeConstr.fill = GridBagConstraints.HORIZONTAL;
		scaleLabel.setLabelFor(reproductionScaleField);
		sizePanel.add(reproductionScaleField, sizeConstr);
		((AbstractDocument) reproductionScaleField.getDocument()).setDocumentFilter(new NumericDocumentFilter());
		return sizePanel;
	}

	/**
	 * The 380x260 preferred size decides the preview's initial packed size. Resizing schedules a
	 * refresh, so the image is refitted to the new area.
	 */
	private void createPreviewPanel() {
		previewPanel.setLayout(new GridBagLayout());
		previewPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(authorAccess.getAuthorResourceBundle().getMessage("Preview")),
				BorderFactory.createEmptyBorder(3,3,3,3)
			));
		previewImageLabel = new JLabel("", SwingConstants.CENTER);
		previewImageLabel.setVerticalAlignment(SwingConstants.CENTER);
		// Weight 1 and BOTH fill make the label cover the panel, so its centred icon or text sits
		// in the middle.
		previewPanel.add(previewImageLabel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		previewPanel.setPreferredSize(new Dimension(380, 260));
		previewPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (!inhibitResizeEvents) {
					schedulePreviewRefresh();
				}
			}
		});
	}

	/**
	 * One listener serves both size fields; the direct call sets the initial state before the user
	 * types.
	 */
	private void wireScaleEnablement() {
		// Enable/disable based on width/height
		DocumentListener dl = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { updateScaleFieldEnabled(); }
			public void removeUpdate(DocumentEvent e) { updateScaleFieldEnabled(); }
			public void changedUpdate(DocumentEvent e) { updateScaleFieldEnabled(); }
		};
		widthValueField.getDocument().addDocumentListener(dl);
		heightValueField.getDocument().addDocumentListener(dl);
		updateScaleFieldEnabled();
	}

	/**
	 * Example: width "10", height empty gives whEmpty false, so the scale field is disabled and
	 * emptied; clearing width enables it again. Thus at OK the scale is never sent together with a
	 * width or height.
	 */
	private void updateScaleFieldEnabled() {
		boolean whEmpty = InsertImageDialog.emptyToNull(widthValueField.getText()) == null && InsertImageDialog.emptyToNull(heightValueField.getText()) == null;
		reproductionScaleField.setEnabled(whEmpty);
		if (!whEmpty) {
			reproductionScaleField.setText("");
		}
	}

	/**
	 * Typed text enables OK when it is non-blank; a selected URL enables it when non-null. Both
	 * paths debounce a preview refresh.
	 */
	private void wireUrlListener() {
		urlProvider.addChangeListener(new InputUrlComponentChangeListener() {
			@Override
			public void urlModified() {
				String text = urlProvider.getUrlText();
				getOkButton().setEnabled(text != null && !text.isBlank());
				schedulePreviewRefresh();
			}
			@Override
			public void urlSelected(URL url) {
				getOkButton().setEnabled(url != null);
				schedulePreviewRefresh();
			}
		});
	}

	/**
	 * Resets every input before showing, since the same dialog instance is reused. cancelPreview
	 * runs after the field resets, so any refresh those resets may have scheduled is invalidated.
	 * The result is read right after setVisible returns, so this relies on the dialog being modal.
	 */
	@Override
	public ImageInfo showChooser() {
		dialogResult = null;
		figureTitleField.setText("");
		widthValueField.setText("");
		heightValueField.setText("");
		widthUnitCombo.setSelectedItem(ElementSizeInfo.DEFAULT_SIZE_UNIT);
		heightUnitCombo.setSelectedItem(ElementSizeInfo.DEFAULT_SIZE_UNIT);
		reproductionScaleField.setText("");
		urlProvider.setUrlText("");
		getOkButton().setEnabled(false);
		updateScaleFieldEnabled();
		cancelPreview();
		resetPreview();
		setVisible(true);
		// After dialog is closed, return the image info (or null).
		return getResult() == RESULT_OK ? dialogResult : null;
	}

	/**
	 * @see ro.dalvetec.exml.workspace.api.standalone.ui.OKCancelDialog#doOK()
	 */
	@Override
	protected void doOK() {
		// validateInput shows its own error. The URL is read again to build the ImageInfo, and
		// super.doOK runs only once dialogResult is set, so any error leaves the dialog open.
		boolean shouldCloseDialog = false;
		if (validateInput()) {
			try {
				URL imageUrl = urlProvider.getUrl();
				if (imageUrl == null) {
					workspace.showErrorMessage(authorAccess.getAuthorResourceBundle().getMessage("You_must_specify_a_valid_url"));
				} else {
					// Width and height texts are passed as typed and may be empty; the null
					// arguments fill ImageInfo slots this dialog does not collect.
					dialogResult = new ImageInfo(imageUrl.toString(),
							null,
							figureTitleField.getText(),
							null,
							null,
							null,
							widthValueField.getText(),
							(String) widthUnitCombo.getSelectedItem(),
							heightValueField.getText(),
							(String) heightUnitCombo.getSelectedItem(),
							reproductionScaleField.getText()
							);
					shouldCloseDialog = true;
				}
			} catch (MalformedURLException e) {
				workspace.showErrorMessage(e.getMessage());
			}
			
			if(shouldCloseDialog) {
				// Only if all the fields are correctly specified, close this dialog.
				super.doOK();
			}
		}
	}

	/**
	 * @see ro.dalvetec.exml.workspace.api.standalone.ui.OKCancelDialog#doCancel()
	 */
	@Override
	protected void doCancel() {
		// Stops any pending timer or worker, so no preview update lands after the dialog closes.
		dialogResult = null;
		cancelPreview();
		super.doCancel();
	}

	/**
	 * Validates the input from the user before he clicks OK.
	 *  
	 * @return <code>true</code> if valid, <code>false</code> otherwise and an error is shown to the user.
	 */
	private boolean validateInput() {
		// Checks the URL, then width, then height, then scale. Each failure overwrites
		// errorMessage, so only the last failing check's message is shown, while any failure makes
		// the result false.
		boolean urlValid = true;
		String errorMessage = null;
		try {
			URL url = urlProvider.getUrl();
			if (url == null) {
				errorMessage = MessageFormat.format(authorAccess.getAuthorResourceBundle().getMessage("You_must_specify_a_valid_url"), urlProvider.getUrlText());
				urlValid = false;
			}
		} catch (MalformedURLException e) {
			errorMessage = e.getMessage();
			urlValid = false;
		}
		
		String widthNumber = InsertImageDialog.emptyToNull(widthValueField.getText());
		if(widthNumber != null 
				&& !DECIMAL_NUMBER.matcher(widthNumber).matches()) {
			errorMessage = authorAccess.getAuthorResourceBundle().getMessage("Width_only_numbers_error_message");
			urlValid = false;
		}		
		
		String heightNumber = InsertImageDialog.emptyToNull(heightValueField.getText());
		if(heightNumber != null 
				&& !DECIMAL_NUMBER.matcher(heightNumber).matches()) {
			errorMessage = authorAccess.getAuthorResourceBundle().getMessage("Height_only_numbers_error_message");
			urlValid = false;
		}		
		
		// Reproduction scale is restricted to positive integers (1..10000)
		String scaleText = InsertImageDialog.emptyToNull(reproductionScaleField.getText());
		// A scale must pass the pattern and parse to 1..10000; for example "0" and "20000" both
		// fail the range check.
		if (scaleText != null) {
			if (!REPRODUCTION_SCALE.matcher(scaleText).matches()) {
				errorMessage = authorAccess.getAuthorResourceBundle().getMessage("scale_positive_integer_error_message");
				urlValid = false;
			}
			// The parse runs even after a pattern failure. The range check throws the same
			// exception type as the parse, so both failures share one error path.
			try {
				int parsedScale = NumberParserUtil.parseInt(scaleText);
				if (parsedScale < 1 || parsedScale > 10000) {
					throw new ro.dalvetec.basic.util.NumberFormatException(scaleText);
				}
			} catch (ro.dalvetec.basic.util.NumberFormatException e) {
				errorMessage = authorAccess.getAuthorResourceBundle().getMessage("scale_positive_integer_error_message");
				urlValid = false;
			}
		}

		if(errorMessage != null) {
			workspace.showErrorMessage(errorMessage);
		}
		
		return urlValid;
	}

	/**
	 * Schedule a preview refresh after short debounce.
	 */
	private void schedulePreviewRefresh() {
		// Each call captures a new generation and restarts the 250 ms timer. Example: three
		// keystrokes 100 ms apart give one load, 250 ms after the last keystroke, and only the
		// last generation counts.
		previewGeneration++;
		final int generation = previewGeneration;
		if (previewDebounceTimer != null) { previewDebounceTimer.stop(); }
		previewDebounceTimer = new Timer(250, new ActionListener() {
			public void actionPerformed(ActionEvent e) { loadPreviewAsync(generation); }
		});
		previewDebounceTimer.setRepeats(false);
		previewDebounceTimer.start();
	}

	/**
	 * Cancel any in-progress or pending preview.
	 */
	private void cancelPreview() {
		// Bumping the generation makes done() and the deferred tasks in loadPreviewAsync ignore
		// any work already started.
		previewGeneration++; // invalidate outstanding work
		if (previewDebounceTimer != null) { previewDebounceTimer.stop(); previewDebounceTimer = null; }
		if (previewWorker != null && !previewWorker.isDone()) { previewWorker.cancel(true); previewWorker = null; }
	}

	/**
	 * Load preview in background.
	 * CGM relies on a CGM image handler; others attempt generic decoding.
	 */
	private void loadPreviewAsync(final int generation) {
		// Runs on the event thread from the timer. A bad or missing URL posts a message or a reset
		// through invokeLater, applied only if no newer request has started.
		final URL url;
		try {
			url = urlProvider.getUrl();
		} catch (MalformedURLException e) {
			SwingUtilities.invokeLater(() -> {
				if (generation == previewGeneration) {
					showPreviewMessage(authorAccess.getAuthorResourceBundle().getMessage("You_must_specify_a_valid_url"));
				}
			});
			return;
		}
		if (url == null) {
			SwingUtilities.invokeLater(() -> {
				if (generation == previewGeneration) {
					resetPreview();
				}
			});
			return;
		}
		// cancel(true) interrupts the previous worker so it does not keep reading a stale stream.
		if (previewWorker != null && !previewWorker.isDone()) { previewWorker.cancel(true); }
		// Only the CGM extension gets a handler from the workspace; any other type goes to
		// ImageIO.read, which returns null when no reader fits the data.
		final String fileExtension = URLUtil.getExtension(url.getPath().toLowerCase());
		final ImageHandler imageHandler = CGM.equals(fileExtension) ? workspace.getImageUtilities().getImageHandlerFor(fileExtension) : null;
		
		previewWorker = new SwingWorker<Image, Void>() {
			@Override
			protected Image doInBackground() throws Exception {
				Image image = null;
				// The stream is closed by try-with-resources. A read failure is logged and yields
				// null, which done() shows as an unsupported-format message.
				try (InputStream in = url.openStream()) {
					if (imageHandler != null) {
						image = imageHandler.getImage(new ImageContentProvider(url, in), new ImageRenderingContext(null));
					} else {
						// Fallback for PNG/JPEG/GIF etc.
						image = ImageIO.read(in);
					}
				} catch (IOException e) {
					// Keep null; we will show a neutral message.
	    			log.warn("Failed to load preview for URL '{}' (extension='{}')",url, fileExtension, e);
					image = null;
				}
				return image;
			}

			@Override
			protected void done() {
				// done() runs on the event thread and skips results from superseded or cancelled
				// workers.
				if (generation != previewGeneration || isCancelled()) {
					return;
				}
				try {
					// Mute resize events triggered by label resizing while displaying preview
					inhibitResizeEvents = true;
					Image img = get();
					if (img == null) {
						showPreviewMessage("Preview not available for this format.");
						return;
					}
					// Fit into preview area
					int maxW = previewPanel.getWidth() > 0 ? previewPanel.getWidth() - 24 : 380;
					int maxH = previewPanel.getHeight() > 0 ? previewPanel.getHeight() - 24 : 200;
					maxW = Math.max(maxW, 120);
					maxH = Math.max(maxH, 120);
					Image scaled = scaleToFit(img, maxW, maxH);
					previewImageLabel.setIcon(new ImageIcon(scaled));
					previewImageLabel.setText(null);
					previewImageLabel.setToolTipText(null);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
		    			log.debug("InterruptedException occured durring get the image action", ex);
					showPreviewMessage("Preview not available.");
				} catch (ExecutionException ex) {
		    			log.debug("InterruptedException occured durring get the image action", ex);
					showPreviewMessage("Preview not available.");
				} finally {
					// Re-enable normal resize handling
					inhibitResizeEvents = false;
				}
			}
		};
		previewWorker.execute();
	}

	/**
	 * Only shrinks, keeping the aspect ratio. Example: 1000x500 into 380x200 gives min(0.38, 0.4)
	 * = 0.38 and a 380x190 image. Images whose size is not yet known (0 or -1) and images that
	 * already fit are returned as they are.
	 */
	private static Image scaleToFit(Image src, int maxW, int maxH) {
		Image result = src;
		int srcWidth = src.getWidth(null);
		int srcHeight = src.getHeight(null);
		if (srcWidth > 0 && srcHeight > 0) {
			double scale = Math.min((double) maxW / srcWidth, (double) maxH / srcHeight);
			if (scale < 1.0) {
				// Math.max keeps each side at least 1 px for very thin images.
				int newWidth = Math.max(1, (int) Math.round(srcWidth * scale));
				int newHeight = Math.max(1, (int) Math.round(srcHeight * scale));
				result = src.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);
			}
		}
		return result;
	}

	/**
	 * The HTML wrapper centres and wraps long messages. Posting through invokeLater lets callers
	 * on any thread use it.
	 */
	private void showPreviewMessage(final String message) {
		SwingUtilities.invokeLater(() -> {
			previewImageLabel.setIcon(null);
			previewImageLabel.setText("<html><div style='text-align:center'>" + message + "</div></html>");
		});
	}

	/**
	 * Also deferred through invokeLater, so it runs after any label update already queued.
	 */
	private void resetPreview() {
		SwingUtilities.invokeLater(() -> {
			previewImageLabel.setIcon(null);
			previewImageLabel.setText(null);
			previewImageLabel.setToolTipText(null);
		});
	}

	/**
	 * A document filter that enforces only valid decimal input.
	 */
	private static class NumericDocumentFilter extends DocumentFilter {
		/**
		 * Pattern that matches a valid decimal number or a partial input.
		 */
		private static final Pattern VALID_NUMBER = Pattern.compile("^\\d+(\\.\\d*)?$");

		/**
		 * An insertion is checked as a replacement of zero characters.
		 */
		@Override
		public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			if (wouldBeValid(filterBypass, offset, 0, text)) {
				super.insertString(filterBypass, offset, text, attr);
			}
		}

		@Override
		public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet attr)
				throws BadLocationException {
			if (wouldBeValid(filterBypass, offset, length, text)) {
				super.replace(filterBypass, offset, length, text, attr);
			}
		}

		/**
		 * Determines whether an insertion or replacement would result in a valid decimal number.
		 * Empty strings are considered valid since the numeric fields are optional.
		 */
		private boolean wouldBeValid(FilterBypass filterBypass, int offset, int length, String text)
				throws BadLocationException {
			// Builds the text the edit would produce and accepts it only if it is empty or matches
			// VALID_NUMBER; a rejected edit is dropped silently. Example: "12" plus "." at the end
			// gives "12.", which is accepted; "." at the start gives ".12", which is rejected
			// because a digit must come first. A "-" sign is also rejected.
			String current = filterBypass.getDocument().getText(0, filterBypass.getDocument().getLength());
			String insertion = (text == null) ? "" : text;
			String result = current.substring(0, offset) + insertion + current.substring(offset + length);
			// Allow empty field while the user is typing or clearing content.
			return result.isEmpty() || VALID_NUMBER.matcher(result).matches();
		}
	}
}
