package ro.dalvetec.exml.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.content.DocumentInfoUpdater;
import ro.dalvetec.content.EncodingUtil;
import ro.dalvetec.content.ReadOnlyFileException;
import ro.dalvetec.content.StringContent;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.EditorContainer;
import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.actions.CloseViewAction;
import ro.dalvetec.exml.editor.actions.EncodingAction;
import ro.dalvetec.exml.editor.actions.ExitAction;
import ro.dalvetec.exml.editor.actions.OpenAction;
import ro.dalvetec.exml.editor.actions.ReloadAction;
import ro.dalvetec.exml.editor.actions.RevertAction;
import ro.dalvetec.exml.editor.actions.SaveAction;
import ro.dalvetec.exml.editor.actions.SaveAsAction;
import ro.dalvetec.exml.editor.actions.UndoAction;
import ro.dalvetec.exml.editor.editstate.EditStateListener;
import ro.dalvetec.exml.editor.editstate.EditStateModelImpl;
import ro.dalvetec.exml.editor.host.EditorPanelHost;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.projecteditingstate.MarkLocation;
import ro.dalvetec.exml.editor.text.TextPage;
import ro.dalvetec.exml.editor.xmleditor.DetectionCallback;
import ro.dalvetec.exml.editor.xmleditor.XmlDocumentController;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorListener;
import ro.dalvetec.exml.editor.xmleditor.actions.SchemaAction;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.exml.filestate.FileStateManager;
import ro.dalvetec.exml.options.OptionsManager;
import ro.dalvetec.exml.plugin.lock.LockException;
import ro.dalvetec.exml.zip.ZipFileException;
import ro.dalvetec.features.FeatureFlags;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.ProjectFileState;
import ro.dalvetec.ui.SwingExecutor;
import ro.dalvetec.ui.application.ActionMenu;
import ro.dalvetec.ui.application.Dialogs;
import ro.dalvetec.ui.application.actions.ActionMenuItem;
import ro.dalvetec.ui.application.actions.EditorAction;
import ro.dalvetec.ui.filter.ActionFilter;
import ro.dalvetec.ui.marks.MarkHighlighter;
import ro.dalvetec.ui.marks.MarkManager;
import ro.dalvetec.ui.segment.SegmentLayout;
import ro.dalvetec.ui.segment.SegmentSlider;
import ro.dalvetec.udc.UsageEncoder;
import ro.dalvetec.udc.UsageTracker;
import ro.dalvetec.util.ObjectEquality;
import ro.dalvetec.util.PlatformDetector;
import ro.dalvetec.util.ReadOnlyChecker;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.UndoBuffer;
import ro.dalvetec.xml.encoding.EncodingDetector;
import ro.dalvetec.xml.helpers.XmlHelper;

/**
 * Base editor panel holding the content pages (modes) of a document.
 */
public abstract class EditorPanel extends JPanel implements EditorComponent {

    private static Logger logger = Logger.getLogger(EditorPanel.class.getName());

    private URL documentUrl;

    /**
     * Depth for the operation ran on the page.
     */
    private int operationDepth = 0;

    /**
     * Flag which indicates that the undo/redo buffer must be cleared on save
     */
    private boolean clearUndoBufferOnSave;

    /**
     * Menu list for the pages.
     */
    private final Map menuCache = new Hashtable();

    /**
     * List with other actions for the menu, except for the menus obtained from pages.
     */
    private List actions = new ArrayList();

    /** Callback notified when pages are loaded or edited. */
    private EditorCallback editorCallback;

    /** Editable read only files property. */
    private boolean canEditReadOnly = OptionsManager.getInstance().getBoolean("can.edit.read.only.files");

    private CloseViewAction closeAction;

    private ReloadAction reloadAction;

    private RevertAction revertAction;

    public EditorAction saveAction;
    private EditorAction undoAction;

    protected EditorAction printAction;
    protected EditorAction printPreviewAction;

    private EditorAction schemaAction;

    static int instanceCounter = 0;

    /**
     * Action map key for closing the view.
     */
    private static final String closeViewKey = "CloseView";

    protected static final Translator messages = TranslatorFactory.getTranslator();

    protected EditorContainer host;

    protected Icon icon;

    protected JFrame frame;

    protected MessageDialogs errorHandler = MessageDialogs.getInstance();

    protected EditorManager editorManager;

    protected String currentMode = "Unknown";

    protected List<ContentPage> pages;

    protected SegmentSlider segmentSlider;

    private CardLayout cardLayout;

    private JPanel cardPanel;

    private String documentName;

    public List<EditorListener> listeners = new ArrayList<EditorListener>();

    private final EditStateModelImpl editStateModel;

    /** The editor has been initialized. */
    private boolean initialized = false;

    private final String contentType;

    private PageManager pageManager;

    public FileStateManager fileState = new ProjectFileState(this);

    protected MarkManager markManager;

    protected MarkHighlighter markHighlighter;

    private ButtonGroup modeGroup;

    /**
     * Extra actions added to the menu beside the specific menu of the page.
     */
    protected List extraActions = new ArrayList();

    private JPanel segmentedPanel;

    private boolean textOnly;

    private boolean ignoreChanges;

    private EncodingAction encodingAction;

    /**
     * Customized title for tab.
     */
    private String customTitle = null;

    /**
     * Indicates that the content has not been loaded yet.
     */
    private boolean firstLoad = true;

    protected UndoBuffer undoBuffer = new UndoBuffer(1);

    private final List undoListeners = new ArrayList();

    /**
     * Modified border.
     */
    static Border modifiedBorder = new EditorBorder(true);

    /**
     * Plain border.
     */
    static Border plainBorder = new EditorBorder(false);

    private TextPage defaultPage;

    /**
     * Used to customize the page id.
     */
    private String customPageId = null;

    /**
     * Map of custom properties.
     */
    private Map<String, String> properties;

    /**
     * Allowed modes.
     */
    private String[] modes;

    /**
     * Page time stamps.
     */
    private Map<ContentPage, Map<URL, Long>> timestamps = new HashMap<ContentPage, Map<URL, Long>>();

    /**
     * Initial document name (without modify mark).
     */
    private String initialUrlName;

    /**
     * Creates a new EditorPanel object.
     *
     * @param frame             Frame this editor is in.
     * @param editorManager     Workspace for this editor.
     * @param contentType       Content type.
     * @param markManager       Extern mark manager.
     * @param markHighlighter   Mark highlighter.
     */
    public EditorPanel(JFrame frame, EditorManager editorManager,
            String contentType, MarkManager markManager,
            MarkHighlighter markHighlighter) {
        super();
        editStateModel = new EditStateModelImpl();
        this.markHighlighter = markHighlighter;
        this.markManager = markManager;
        this.contentType = contentType;
        if (UsageTracker.isEnabled()) {
            UsageTracker.getInstance().record("CONTENT_TYPE_OPENED/" + contentType);
        }
        this.frame = frame;
        this.editorManager = editorManager;
        this.pageManager = new PageManager(this, editorManager, editorManager);

        clearUndoBufferOnSave = OptionsManager.getInstance().
                getBoolean("clear.undo.buffer.on.save");

        // Each time the panel gains focus, the current page's status is refreshed later on the
        // Swing thread.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Focus gained");
                }
                refreshStatus();
            }
        });
        fileState.setEditorManager(this.editorManager);
    }

    /**
     * Method called to initialize page members and actions after the page setup.
     */
    protected List createActions() {
        List list = new ArrayList();

        EditorAction action;

        action = new EditorAction(messages, "Print", null,
                Icons.getIcon("/images/Empty16.gif"), "File", true) {
            @Override
            protected void performAction(ActionEvent e) {
                // Printing runs on its own named thread so the action handler returns at once;
                // printDocument does nothing when printing is turned off by the feature flag.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        printDocument(false);
                    }
                });
                t.setName("Oxygen-Print-Thread " + t.hashCode());
                t.start();
            }
        };
        list.add(action);
        this.printAction = action;
        // -------------------------------------------------------

        action = new EditorAction(messages, "Print_preview", null,
                Icons.getIcon("/images/Empty16.gif"), "File", true) {
            @Override
            public void performAction(ActionEvent e) {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        printDocument(true);
                    }
                });
                t.setName("Oxygen-Print-Thread " + t.hashCode());
                t.start();
            }
        };
        list.add(action);
        this.printPreviewAction = action;
        // -------------------------------------------------------

        action = new UndoAction(this);
        list.add(action);
        this.extraActions.add(action);
        undoAction = action;

        action = new CloseViewAction(this);
        list.add(action);
        this.closeAction = (CloseViewAction) action;

        action = new ReloadAction(this);
        list.add(action);
        this.reloadAction = (ReloadAction) action;

        action = new RevertAction(this);
        list.add(action);
        this.revertAction = (RevertAction) action;

        encodingAction = new EncodingAction(this);
        list.add(encodingAction);

        saveAction = new SaveAction(this);
        list.add(saveAction);

        list.add(new SaveAsAction(this));

        action = new ExitAction(this);
        list.add(action);

        action = new OpenAction(this);
        list.add(action);

        if (this.supportsSaving()) {
            action = new EditorAction(messages, "Generate_documentation",
                    Icons.getIcon("/images/SchemaDocumentation20.gif"),
                    Icons.getIcon("/images/SchemaDocumentation16.gif"), "Tools", true) {
                @Override
                public void performAction(ActionEvent e) {
                    // Documentation generation needs a saved file first, so the action only goes
                    // through ensureSaved.
                    ensureSaved();
                }
            };
            list.add(action);
        }
        schemaAction = new SchemaAction(this);
        list.add(schemaAction);
        extraActions.add(schemaAction);

        return list;
    }


    /**
     * Asks the page manager if the document can be saved.
     * @param showDialog
     * @return
     */
    public final boolean confirmSave(boolean showDialog) {
        return pageManager.checkSave(showDialog);
    }

    /**
     * @param host
     */
    public void setEditorHost(EditorContainer host) {
        this.host = host;
    }

    /**
     * Set document display name.
     * @param name
     */
    public void setDocumentName(String name) {
        // Once an initial name is set, it always wins over the name passed in; only the modified
        // mark from the current edit state is applied to it.
        if (initialUrlName != null) {
            name = withModifiedMark(initialUrlName, getEditState());
        }
        // Listeners are notified only on a real change, so repeated calls with the same name do
        // not fire.
        if (!ObjectEquality.areEqual(documentName, name)) {
            documentName = name;
            fireNameChanged();
        }
    }

    public void setEditState(final int editState) {
        // The model stores the new state before listeners are fired, so during the callback
        // getEditState() already returns it (the save action and the lock refresh read it).
        if (editState != getEditState()) {
            editStateModel.setEditState(editState);
            editStateModel.fireEditStateChange(editState);
        }
    }

    public void showStatus(final String statusText, final boolean clear, final int type) {

        SwingExecutor.invokeLater(new Runnable() {

            public void run() {
                editStateModel.showStatus(statusText, clear, type);
            }
        });
    }

    public Icon getTabIcon() {
        if (isReadOnly()) {
            return new ReadOnlyIcon(icon);
        }
        return icon;
    }

    public String getDisplayName() {
        if (customTitle != null) {
            return customTitle;
        }
        return URLUtil.getDescription(getUrl()) + (isReadOnly() ? " (Read-only)" : "");
    }

    public EditorContainer getHost() {
        return host;
    }

    public abstract String getSupportedType();

    /**
     * Checks for modified state.
     * @return  True if the content was modified.
     */
    public boolean isModified() {
        return pageManager.isModified();
    }

    public String getDocumentName() {
        return documentName;
    }

    public int getEditState() {
        return editStateModel.getEditState();
    }

    /**
     * Get edit state.
     */
    public boolean isEditing() {
        return editStateModel.getEditState() == 1;
    }

    public void saveQuietly() {
        try {
            saveDocument();
        } catch (final ReadOnlyFileException e) {
            // Ignore.
        } catch (final ZipFileException ex) {
            // Ignore.
        } catch (final IOException ex) {
            MessageDialogs.getInstance().showError(ex.getMessage());
        } catch (final SaveException ex) {
            MessageDialogs.getInstance().showError(ex.getMessage());
        }
    }

    /**
     * operationDepth is raised for the whole save and lowered in finally, so isBusy() stays true
     * during nested calls such as saveAs from a read-only save.
     */
    public URL saveDocument() throws IOException, SaveException {
        try {
            this.operationDepth++;
            // A read-only resource is never overwritten in place; it goes through saveAs, which
            // asks for a new target.
            if (isReadOnly()) {
                return saveAs();
            }
            if (clearUndoBufferOnSave) {
                prepareForSave();
            }
            SaveResult result = pageManager.save();
            refreshStatus();

            boolean ignoreModeChange = false;
            if (result != null) {
                // apply returns true when the result already handled the editing mode; the
                // modification time is then left unchanged.
                ignoreModeChange = result.apply(this);
            }
            final URL url = result != null
                    ? result.getUrl()
                    : null;
            if (!ignoreModeChange && url != null) {
                editStateModel.setModificationTime(URLUtil.getTimeStamp(url));
            }
            if (UsageTracker.isEnabled()) {
                // Record save document on content type and mode.
                DocumentTypePO dt = null;
                XmlDocumentController xdc = getDocumentTypeController();
                if (xdc != null) {
                    DocumentTypeInfo dti = xdc.getDocumentTypeInfo();
                    if (dti != null) {
                        dt = dti.getDocumentType();
                    }
                }
                // The usage key has the form "EDITOR_SAVED_STATE/<encoded type or
                // UNKNOWN>/<mode>", for example "EDITOR_SAVED_STATE/UNKNOWN/Text".
                final String key = "EDITOR_SAVED_STATE/" + (dt != null
                        ? UsageEncoder.encode(dt.getName())
                        : "UNKNOWN") + "/" + getCurrentMode();
                UsageTracker.getInstance().record(key);
            }
            return url;
        } finally {
            this.operationDepth--;
        }
    }

    public URL saveAs() throws IOException, SaveException {
        try {
            this.operationDepth++;
            if (clearUndoBufferOnSave) {
                prepareForSave();
            }
            final URL oldUrl = documentUrl;
            // The old URL is captured first, because apply may change documentUrl to the new
            // target.
            SaveResult result = pageManager.saveAs();
            URL fileStateUrl = null;
            boolean ignoreModeChange = false;
            refreshStatus();
            if (result != null) {
                ignoreModeChange = result.apply(this);
                fileStateUrl = result.getUrl();
            }
            // unlock only the old ur if the editor was savedAs.
            if (oldUrl != null && fileStateUrl != null && !ObjectEquality.areEqual(oldUrl, fileStateUrl)) {
                try {
                    LockManager.getInstance().unlock(oldUrl);
                } catch (final LockException ex1) {
                    errorHandler.showError(ex1.getMessage());
                }
            }
            if (!ignoreModeChange && fileStateUrl != null) {
                editStateModel.setModificationTime(URLUtil.getTimeStamp(fileStateUrl));
            }
            // Notify the new name.
            notifyUrlChanged(oldUrl);
            return fileStateUrl;
        } finally {
            this.operationDepth--;
        }
    }

    /**
     * Saves the current document to the given URL.
     *
     * @param url The URL to save the document to.
     * @throws IOException
     * @throws SaveException
     */
    public void saveToUrl(URL url) throws IOException, SaveException {
        try {
            this.operationDepth++;
            if (clearUndoBufferOnSave) {
                prepareForSave();
            }
            final URL oldUrl = documentUrl;
            SaveResult result = pageManager.saveTo(url);
            refreshStatus();

            boolean ignoreModeChange = false;

            if (result != null) {
                ignoreModeChange = result.apply(this);
            }
            // unlock only the old ur if the editor was savedAs.
            if (oldUrl != null && url != null && !ObjectEquality.areEqual(oldUrl, url)) {
                try {
                    LockManager.getInstance().unlock(oldUrl);
                } catch (final LockException ex1) {
                    errorHandler.showError(ex1.getMessage());
                }
            }
            if (!ignoreModeChange && url != null) {
                editStateModel.setModificationTime(URLUtil.getTimeStamp(url));
            }
            // Notify the new name.
            notifyUrlChanged(oldUrl);
        } finally {
            this.operationDepth--;
        }

    }

    public void moveDocument() throws IOException, SaveException {
        try {
            this.operationDepth++;
            final URL oldUrl = documentUrl;
            if (clearUndoBufferOnSave) {
                prepareForSave();
            }
            boolean isEditingAfterMove = false;
            SaveResult result = pageManager.move();
            refreshStatus();
            if (result != null) {
                isEditingAfterMove = result.apply(this);
            }
            // Lock changes and notification happen only when the move changed the URL to a
            // non-null one.
            if (!ObjectEquality.areEqual(oldUrl, documentUrl) && documentUrl != null) {
                if (oldUrl != null) {
                    try {
                        LockManager.getInstance().unlock(oldUrl);
                    } catch (LockException ex1) {
                        errorHandler.showError(ex1.getMessage());
                    }
                }
                // The new location is locked only when apply did not report the editor as handled.
                if (!isEditingAfterMove && documentUrl != null) {
                    try {
                        LockManager.getInstance().lock(documentUrl);
                    } catch (LockException ex1) {
                        errorHandler.showError(ex1.getMessage());
                    }
                }
                // Notify the new name.
                notifyUrlChanged(oldUrl);
            }
        } finally {
            this.operationDepth--;
        }
    }

    /**
     * Checks if the editor is running save or move operations.
     *
     * @return true while such an operation is in progress.
     */
    public boolean isBusy() {
        return operationDepth > 0;
    }

    /**
     * Prints the document.
     */
    public final void printDocument(boolean showSaveDialog) {
        if (FeatureFlags.isPrintEnabled()) {
            getCurrentPage().print(showSaveDialog);
        }
    }

    /**
     * @param connection
     * @return null for default handler
     * @throws IOException
     */
    public Object openWithConnection(URL url, URLConnection connection) throws IOException {
        return openAndLoad(url, connection, true, false);
    }

    /**
     * @return null for default handler
     * @throws IOException
     */
    public Object open(URL url) throws IOException {
        return openWithConnection(url, null);
    }

    /**
     * @return null for default handler
     * @throws IOException
     */
    public Object loadUrl(URL url) throws IOException {
        return open(url);
    }

    /**
     * @param url
     * @param connection
     * @param addToHistory
     * @param forceOpenFirstView
     * @return
     * @throws IOException
     */
    public Object openAndLoad(URL url, URLConnection connection, boolean addToHistory, boolean forceOpenFirstView)
            throws IOException {
        for (Iterator it = this.pages.iterator(); it.hasNext(); ) {
            PageView pv = (PageView) it.next();
            pv.beforeOpen();
        }
        final URL oldUrl = documentUrl;
        boolean storeIntoHistory = false;
        boolean locked = false;
        try {
            try {
                // The lock is taken only when the URL actually changes and the lock manager asks
                // for it; reopening the same URL keeps the existing lock.
                if (!ObjectEquality.areEqual(oldUrl, url) && LockManager.getInstance().shouldLock(url)) {
                    LockManager.getInstance().lock(url);
                    locked = true;
                }
            } catch (final LockException ex1) {
                final String[] buttons
                        = {messages.getMessage("Continue"), messages.getMessage("Cancel")};
                final int[] choices = {0, 1};
                // The default choice index is 1 (Cancel). Any returned choice other than 0
                // (Continue) aborts the open with an IOException; a null result (dialog dismissed)
                // continues without a lock.
                int[] returnedValue
                        = errorHandler.showOptions(ex1.getCauseMessage(), ex1
                                .getOpenErrorMessage(false), buttons, choices, null, 1);
                if (returnedValue != null && returnedValue[0] != 0) {
                    throw new IOException(messages.getMessage("Operation_canceled_by_user"));
                }
            }
            pageManager.open(url, connection,
                    addToHistory, forceOpenFirstView);
            storeIntoHistory = true;
        } finally {
            // storeIntoHistory is set only after pageManager.open returns, so on failure the new
            // lock taken above is released. On success the old URL's lock is released, but only
            // when a new lock was taken.
            if (!storeIntoHistory) {
                try {
                    if (locked) {
                        LockManager.getInstance().unlock(url);
                    }
                } catch (final LockException ex1) {
                    errorHandler.showError(ex1.getMessage());
                }
            } else if (oldUrl != null && !ObjectEquality.areEqual(oldUrl, url)) {
                if (locked) {
                    try {
                        LockManager.getInstance().unlock(oldUrl);
                    } catch (final LockException ex1) {
                        errorHandler.showError(ex1.getMessage());
                    }
                }
            }
            // Every page gets afterOpen even if opening failed, so the beforeOpen/afterOpen
            // pairing holds. Throwables from a page are logged so the remaining pages are still
            // notified.
            for (Iterator it = this.pages.iterator(); it.hasNext(); ) {
                PageView pv = (PageView) it.next();
                try {
                    pv.afterOpen(storeIntoHistory, url);
                } catch (final Throwable ex2) {
                    logger.warn("Exception from page " + pv
                            + " when open file " + ex2, ex2);
                }
            }
            updateSaveAction();
        }
        return null;
    }

    /**
     * Open the document.
     * @param url
     * @throws IOException
     */
    public void openNewDocument(URL url) throws IOException {

        final URL oldUrl = documentUrl;
        boolean urlChanged = false;
        boolean locked = false;
        try {
            try {
                if (!ObjectEquality.areEqual(oldUrl, url) && LockManager.getInstance().shouldLock(url)) {
                    LockManager.getInstance().lock(url);
                    // Set as in openAndLoad, so the finally block below releases the old URL's lock.
                    locked = true;
                }
            } catch (final LockException ex1) {
                final String[] buttons
                        = {messages.getMessage("Continue"), messages.getMessage("Cancel")};
                final int[] choices = {0, 1};
                int[] returnedValue
                        = errorHandler.showOptions(ex1.getCauseMessage(), ex1
                                .getOpenErrorMessage(false), buttons, choices, null, 1);
                if (returnedValue != null && returnedValue[0] != 0) {
                    throw new IOException(messages.getMessage("Operation_canceled_by_user"));
                }
            }
            // notify.
            setDocumentUrl(url);
            editStateModel.setModificationTime(URLUtil.getTimeStamp(url));
            fileState.updateTimestamp(url);
            // urlChanged is set only after the URL and timestamps are stored, so a cancel or a
            // failure skips the old-lock release.
            urlChanged = true;
        } finally {
            // If the URL was changed, release the lock of the old URL.
            if (urlChanged && oldUrl != null && !ObjectEquality.areEqual(oldUrl, url)) {
                try {
                    if (locked) {
                        LockManager.getInstance().unlock(oldUrl);
                    }
                } catch (final LockException ex1) {
                    errorHandler.showError(ex1.getMessage());
                }
            }
        }
    }

    /**
     * Asks for confirmation when needed, lets the editor manager and the pages release the editor
     * and unlocks the document.
     *
     * @param onSave  if true, the user may be asked to confirm.
     *
     * @return true if the operation can continue.
     */
    public boolean prepareSave(boolean onSave) {
        // Without onSave, no confirmation is asked and release starts directly.
        boolean canSave = true;

        if (onSave) {
            if (isReadOnly()) {
                final int ret = Dialogs.showOptionDialog(
                        messages.getMessage("Resource_marked_read_only") + "\n"
                        + messages.getMessage("Continue") + "?",
                        messages.getMessage("File_Save"),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                canSave = ret == JOptionPane.OK_OPTION;
            } else {
                canSave = pageManager.checkSave(onSave);
            }
        }
        if (canSave) {

            // Ask the editor manager.
            if (editorManager != null) {
                // The one-element array carries the answer out of the Runnable, which runs on the
                // Swing thread through invokeAndWait.
                final boolean[] result = new boolean[1];
                SwingExecutor.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        result[0] = editorManager.requestClose(EditorPanel.this);
                    }
                });
                canSave = result[0];
            }
            if (canSave) {
                // All pages get prepareRelease before the manager releases the editor, and release
                // only after it; keep this order.
                Iterator it = pages.iterator();
                while (it.hasNext()) {
                    ContentPage pv = (ContentPage) it.next();
                    pv.prepareRelease();
                }
                if (editorManager != null) {
                    editorManager.releaseEditor(this);
                }
                it = pages.iterator();
                while (it.hasNext()) {
                    ContentPage pv = (ContentPage) it.next();
                    pv.release();
                }

                try {
                    // The lock is released after the pages have released the document.
                    LockManager.getInstance().unlock(getUrl());
                } catch (final LockException ex) {
                    errorHandler.showError(ex.getMessage());
                }
            }
        }
        return canSave;
    }

    /**
     * Notify that the URL was changed.
     *
     * @param oldUrl
     */
    private void notifyUrlChanged(final URL oldUrl) {
        if (editorManager != null && !ObjectEquality.areEqual(oldUrl, getUrl())) {
            SwingExecutor.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    editorManager.editorUrlChanged(EditorPanel.this, oldUrl);
                }
            });
        }
    }

    public void initialize() {
        if (!initialized) {
            initialized = true;

            editStateModel.addListener(new EditStateListener() {

                @Override
                public void infoChanged(int column, String encoding, String detectedEncoding,
                        int editState, int lineSep, int lines, int version) {
                }

                @Override
                public void reset() {}

                @Override
                public void positionChanged(int position) {}

                @Override
                public void selectionChanged(int position, int length) {}

                @Override
                public void editStateChanged(final int editState) {
                    fireModifiedChanged();
                    SwingExecutor.invokeLater(new Runnable() {
                        public void run() {
                            setDocumentName(
                                    withModifiedMark(documentName, editState));
                        }
                    });
                    updateSaveAction();
                    if (editState == 0) {
                        XmlHelper.clearCache();
                    }
                }

                @Override
                public void statusChanged(String status, boolean clear, int type) {}

                @Override
                public void descriptionChanged(String description) {}
            });

            setLayout(new BorderLayout());
            actions = createActions();

            this.pages = createPages();

            // With several pages, a card layout and mode buttons are built. One page is added
            // directly; no pages falls back to the default page.
            if (pages.size() > 1) {

                modeGroup = new ButtonGroup();

                this.cardLayout = new CardLayout();
                this.cardPanel = new JPanel(this.cardLayout);

                SegmentLayout segmentLayout = new SegmentLayout(null);
                Iterator it = pages.iterator();
                while (it.hasNext()) {
                    PageView pv = (PageView) it.next();

                    cardPanel.add(pv, pv.getModeName());

                    AbstractButton button = new ModeButton(messages
                            .getMessage(pv.getLabelKey()), pv.getIcon(), pv.getModeName());
                    button.setToolTipText(pv.getToolTip());
                    modeGroup.add(button);

                    segmentLayout.addSpacer(new Dimension(2, button.getHeight()));
                    segmentLayout.addButton(button);
                }

                JPanel mainPanel = new JPanel(new BorderLayout());
                mainPanel.add(cardPanel, BorderLayout.CENTER);

                if (PlatformDetector.isMacOS()) {
                    final Enumeration enums = modeGroup.getElements();

                    final int groupButtonCount = modeGroup.getButtonCount();
                    int index = 0;
                    segmentedPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                    while (enums.hasMoreElements()) {
                        AbstractButton button = (AbstractButton) enums.nextElement();
                        button.putClientProperty("JComponent.sizeVariant", "small");
                        button.putClientProperty("JButton.buttonType", "segmentedRoundRect");
                        if (index == 0) {
                            // groupButtonCount is never 0 inside this loop, so the first button is
                            // always marked "first", even when it is the only one.
                            if (groupButtonCount == 0) {
                                button.putClientProperty("JButton.segmentPosition", "only");
                            } else {
                                button.putClientProperty("JButton.segmentPosition", "first");
                            }
                        } else if (index == groupButtonCount - 1) {
                            button.putClientProperty("JButton.segmentPosition", "last");
                        } else {
                            button.putClientProperty("JButton.segmentPosition", "middle");
                        }
                        segmentedPanel.add(button);
                        index++;
                    }
                    mainPanel.add(segmentedPanel, BorderLayout.SOUTH);
                } else {
                    // Outside macOS, a segment slider replaces the segmented panel.
                    // setButtonsVisible toggles whichever of the two was built.
                    segmentSlider = new SegmentSlider(0, segmentLayout.getSegments());
                    mainPanel.add(segmentSlider, BorderLayout.SOUTH);
                }

                this.add(mainPanel, BorderLayout.CENTER);
            } else {
                if (pages.size() == 1) {
                    this.add((Component) this.pages.get(0), BorderLayout.CENTER);
                } else {
                    this.add(getDefaultPage(), BorderLayout.CENTER);
                }
            }

            // Tracking is enabled before the first mode is set so that the initial switch counts
            // toward edit state.
            editStateModel.setTracking(true);

            // Ctrl+F4 is bound through the platform menu shortcut mask, and only on Windows.
            if (PlatformDetector.isWin32()) {

                // Implement close view for ctrl+f4 specially for windows.
                this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.
                        getKeyStroke(KeyEvent.VK_F4,
                                Toolkit.getDefaultToolkit()
                                .getMenuShortcutKeyMask()), closeViewKey);

                this.getActionMap().put(closeViewKey, closeAction);
            }
            // The first switch starts from "Unknown", so it always runs, and it is silent.
            setMode(getDefaultModeName(), true);

            updateSaveAction();

        }

    }

    /**
     * Get the default mode that is activated when a document is opened.
     * <p>
     * Default is Text.
     * @return Default mode.
     */
    protected String getDefaultModeName() {
        return "Text";
    }

    /**
     * Get a mode button.
     * @param mode Mode name.
     * @return The mode button.
     */
    protected ModeButton findModeButton(String mode) {
        ModeButton selectableButton = null;
        if (modeGroup != null) {

            Enumeration enums = modeGroup.getElements();
            while (enums.hasMoreElements()) {
                ModeButton button = (ModeButton) enums.nextElement();
                if (button.getMode().equals(mode)) {
                    selectableButton = button;
                    break;
                }
            }
        }
        return selectableButton;
    }

    public void addListener(final EditorListener l) {
        listeners.add(l);
    }

    public void removeListener(final EditorListener l) {
        listeners.remove(l);
    }

    /**
     * Detects the encoding of the document content.
     */
    public String encodeContent(List listMsgs) throws IOException {
        return EncodingDetector.detectEncoding(getContent(), listMsgs);
    }

    /**
     * Writes the document content to the given writer using the given encoding.
     *
     * @param output          the writer to write the document to
     * @param url             the URL the content is written for
     * @param encoding        the encoding for the output
     * @throws IOException
     */
    public void writeContent(Writer output, URL url, String encoding) throws IOException {

        boolean prettyPrint = false;

        // Pretty printing on save depends on the active mode: Grid reads a boolean option, Author
        // reads an integer option compared with 2.
        if ("Grid".equals(currentMode)) {
            prettyPrint = OptionsManager.getInstance().getBoolean("grid.pretty.print.content");
        } else if ("Author".equals(currentMode)) {
            prettyPrint = OptionsManager.getInstance().getInteger("author.format.content") == 2;
        }

        ContentReader reader = null;
        LockState lockState = getLockState();
        if (lockState != null && lockState.isLocked()) {
            // With a lock active, the lock's reader is used when writing to a URL other than the
            // locked one; otherwise the current page's content is written.
            if (!ObjectEquality.areEqual(url, URLUtil.correct(lockState.getLockedUrl()))) {
                reader = lockState.getReader();
            }
        }
        if (reader == null) {
            reader = getCurrentPage().getContentReader(true);
        }

        if (prettyPrint) {
            try {
                String prettyPrintedContent = this.getDefaultPage().prettyPrint(
                        new BufferedReader(reader));
                if (prettyPrintedContent != null) {
                    // Clear the previous warnings.
                    reader = new StringContent(prettyPrintedContent);
                    errorHandler.showMessages(messages.getMessage("Warnings"), null);
                }
            } catch (PrettyPrintException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cannot pretty print document " + e);
                }

                List errors = new ArrayList();
                errors.add(new DocumentMessage(1,
                        "Could not pretty print document on save." + e.getMessage()));
                errorHandler.showMessages(messages.getMessage("Warnings"), errors);
            }
        }

        EncodingUtil.write(output, reader, encoding);
    }

    /**
     * Returns the version number kept by the file state.
     */
    public int getVersion() {
        return fileState.getVersion(true);
    }

    /** Reload document and reset undo/redo stack. */
    public final void revert() {
        // Reverting happens only when there are changes to drop and the user confirms.
        if (isModified() && this.confirmRevert()) {
            this.getCurrentPage().revert();
        }
    }

    /**
     * Ask if the content must be reloaded.
     * @return true if the content must be reloaded by the revert process.
     */
    protected boolean confirmRevert() {
        return Dialogs.showConfirmDialog(
                messages.getMessage("Confirm_revert"),
                messages.getMessage("Confirm"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Gets the default content of a new document.
     *
     * @return The default content.
     */
    public abstract String getDefaultContent();

    /**
     * Method called by the Setup procedure for updating the editor content.
     *
     * @param in    The content.
     * @param url   Url for the content.
     *
     * @throws IOException  Problems reading the content.
     */
    public void loadContent(Reader in, URL url) throws IOException {
        // Only the very first load goes through preprocessReader; later loads pass the reader
        // through unchanged.
        if (firstLoad) {
            in = preprocessReader(in, url);
            firstLoad = false;
        }
        try {
            // Tracking is off while the page loads so the load does not count as an edit. The
            // finally block turns it back on and calls loadFinished even if loading fails.
            editStateModel.setTracking(false);
            // The load uses the current mode's page, so the mode must be set before content is
            // loaded.
            getCurrentPage().load(url, in, new LoadOptions(false,
                    false, false, textOnly));
            editStateModel.setModificationTime(URLUtil.getTimeStamp(url));

            XmlDocumentController xdc = getDocumentTypeController();
            if (xdc != null) {
                // Document type detection runs after every load, so listeners notified next see
                // detection already started.
                xdc.detect();
            }

            this.fireEditorLoaded();
            getCurrentPage().setActive(true);
        } finally {
            editStateModel.setTracking(true);
            getCurrentPage().loadFinished();
        }

    }

    /**
     * For content have the possibility to do a preprocess.
     * @param in    The content.
     * @param url   Url for the content.
     * @return
     */
    protected Reader preprocessReader(Reader in, URL url) {
        return in;
    }

    /**
     * Notify all listeners of this editor that the editor opened successfully.
     */
    private void fireEditorLoaded() {
        if (logger.isDebugEnabled()) {
            logger.debug("Firing editor loaded.");
        }
        // Only EditorLoadListener instances get editorLoaded; plain EditorListeners are skipped.
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (element instanceof EditorLoadListener) {
                ((EditorLoadListener) element).editorLoaded(this);
            }
        }
    }

    /**
     * Get menu actions.
     * @return List of actions.
     */
    public List getActions() {
        List mActions = new ArrayList();
        List menuActions = getMenuFor(getCurrentPage());
        mActions.addAll(menuActions);
        // add page listing;
        if (this.pages.size() > 1) {
            ActionMenu pageMenu = new ActionMenu(messages
                    .getMessage("Edit_mode"), null);
            // Each menu entry selects its mode button with selectingProg false, so the button's
            // listener performs the switch. findModeButton can return null for a page without a
            // button.
            for (int i = 0; i < this.pages.size(); i++) {
                final PageView pv = (PageView) pages.get(i);
                final ModeButton modeButton = findModeButton(pv.getModeName());
                EditorAction pageAction
                        = new EditorAction(messages, pv.getLabelKey(), null, pv.getIcon(), "Edit_mode") {
                    @Override
                    public void performAction(ActionEvent e) {
                        modeButton.select(true, false, false);
                    }
                };
                pageMenu.add(new ActionMenuItem(pageAction));
            }
            mActions.add(pageMenu);
        }
        return mActions;
    }

    /**
     * Groups the actions by category.
     *
     * @param actions
     * @return
     */
    private List groupActionsByCategory(List actions) {
        List groupedActions = new ArrayList();
        Hashtable catTable = new Hashtable();
        for (Iterator it = actions.iterator(); it.hasNext(); ) {
            EditorAction item = (EditorAction) it.next();
            List catList = (List) catTable.get(item.getCategory());
            if (catList != null) {
                catList.add(new ActionMenuItem(item));
            } else {
                catList = new Vector();
                catList.add(new ActionMenuItem(item));
                catTable.put(item.getCategory(), catList);
            }
        }
        // The TreeSet sorts category menus by key, not by translated label; items within a
        // category keep their insertion order.
        TreeSet catSet = new TreeSet(catTable.keySet());
        for (Iterator it = catSet.iterator(); it.hasNext(); ) {
            final String category = (String) it.next();
            ActionMenu menu
                    = new ActionMenu(messages.getMessage(category), null);
            List catList = (List) catTable.get(category);
            for (Iterator it2 = catList.iterator(); it2.hasNext(); ) {
                JMenuItem element = (JMenuItem) it2.next();
                menu.add(element);
            }
            groupedActions.add(menu);
        }
        return groupedActions;
    }

    /**
     * Find page based on current mode. This method does not consult the lock state.
     * @return Current page based on the mode.
     * @see #getPageByMode(String)
     */
    public final ContentPage getCurrentPage() {
        return getPageByMode(this.currentMode);
    }

    /**
     * Get page based on the given mode name.
     *
     * @param currentMode
     * @return The page or null if no page has that mode.
     */
    public final ContentPage getPageByMode(String currentMode) {
        ContentPage mp = null;
        if (this.pages != null) {

            for (Iterator iter = this.pages.iterator(); iter.hasNext(); ) {
                ContentPage p = (ContentPage) iter.next();
                if (p.getModeName().equals(currentMode)) {
                    mp = p;
                    break;
                }
            }
        }
        return mp;

    }

    /**
     * Set a mode set.
     * @param modeSet The mode set.
     */
    public void setModeSet(int modeSet) {
        if (getCurrentPage() != null) {
            getCurrentPage().setModeSet(modeSet);
        }
        setModes(getModesFor(modeSet));
    }

    private void updateNameFromUrl(URL url) {
        setDocumentName(URLUtil.uncorrect(new File(url
                .getPath()).getName()));
        editStateModel.setDescription(URLUtil.getDescription(url));
    }

    /**
     * @param url
     */
    public void setDocumentUrl(URL url) {
        // The comparison uses the raw string form before correction. With null, String.valueOf
        // gives "null", so a null URL still counts as a change when one is set.
        if (documentUrl == null || !documentUrl.toString().equals(String.valueOf(url))) {
            updateNameFromUrl(url);
            try {
                // If correction fails, the URL is stored uncorrected rather than dropped, and
                // listeners are still notified.
                documentUrl = URLUtil.correct(url);
            } catch (MalformedURLException ex) {
                logger.warn(ex, ex);
                documentUrl = url;
            }
            fireUrlChanged();
        }
    }

    /**
     * Notify all listeners of this editor that the editor's name has changed.
     */
    private void fireNameChanged() {
        if (logger.isDebugEnabled()) {
            logger.debug("Fireing editor name changed.");
        }
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (element instanceof EditorLoadListener) {
                ((EditorLoadListener) element).nameChanged(this);
            }
        }
    }

    /**
     * Notify all listeners of this editor that the editor's url has changed.
     *
     */
    private void fireUrlChanged() {
        // Every listener is cast to EditorListener, so a listener of any other type makes this
        // throw ClassCastException.
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            EditorListener listener = (EditorListener) iter.next();
            listener.urlChanged(this);
        }
    }

    /**
     * Notify all listeners of this editor that the editor's modified state has changed.
     */
    private void fireModifiedChanged() {
        if (logger.isDebugEnabled()) {
            logger.debug("Fireing editor modified state changed.");
        }
        // Refresh the lock state.
        if (this.getEditState() != 0) {
            LockState lockState = getLockState();
            if (lockState != null) {
                lockState.refresh();
            }
        }
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            EditorListener l = (EditorListener) iter.next();
            l.modifiedChanged(this);
        }
    }

    /**
     * @return EditStateModel
     */
    public EditStateModelImpl getEditStateModel() {
        return editStateModel;
    }

    public final void showIssue(DocumentMessage currentSchemaError, boolean scrollIntoView) {
        getCurrentPage().showMessage(currentSchemaError, false, scrollIntoView);
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        return getClass().getName() + " content-type:" + contentType + " URL: "
                + URLUtil.clearUserInfo(getUrl());
    }

    public static int nextInstanceId() {
        // Ids start at 1 after a reset, because the counter is incremented before it is returned.
        return ++instanceCounter;
    }

    public void commit() {
        fileState.commit(true);
    }

    public Component asComponent() {
        return this;
    }

    /**
     * Get offset of the cursor inside the current page.
     * @return
     */
    public int getCursorOffset() {
        return getCurrentPage().getCaretOffset();
    }

    /**
     * Returns editor page state manager.
     *
     * @return
     */
    public PageManager getPageState() {
        return pageManager;
    }

    /**
     * Returns the encoding configured for non-XML files.
     *
     * @return The editor default encoding.
     */
    public String getDefaultEncoding() {
        return OptionsManager.getInstance().getString(
                "editor.non.xml.file.encoding.v5.1");
    }

    /**
     * Refresh the page.
     */
    public void refreshStatus() {
        SwingExecutor.invokeLater(new Runnable() {
            public void run() {
                if (getCurrentPage() != null) {
                    getCurrentPage().refreshStatus();
                }
            }
        });
    }

    /**
     * Returns the undo buffer for this editor.
     *
     * @return the undo buffer
     */
    public UndoBuffer getUndoBuffer() {
        return undoBuffer;
    }

    /**
     * @return
     */
    public EditorManager getWorkspace() {
        return editorManager;
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Lets every page prepare for saving.
     */
    public void prepareForSave() {
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            ContentPage pv = (ContentPage) it.next();
            pv.clearUndo();
        }
    }

    public void addUndoListener(UndoableEditListener listener) {
        undoListeners.add(listener);
    }

    /**
     * Obtain document information like name, path, doctype etc.
     *
     * @return Document information.
     */
    public final LinkedHashMap getDocumentInfo() {
        LinkedHashMap info = new LinkedHashMap();
        fillDocumentInfo(info);
        DocumentInfoUpdater.fill(getUrl(), info);
        return info;
    }

    /**
     * Fill in the document info. Finally delegates to the active page.
     *
     * @param info Pairs of key-value objects.
     */
    protected void fillDocumentInfo(LinkedHashMap info) {

        // fillDocumentInfo assumes a URL is set; getUrl() returning null would throw here.
        String name = URLUtil.uncorrect(new File(getUrl().getPath()).getName());
        info.put(messages.getMessage("Name"), name);
        String lineSep = EncodingUtil.toLineSeparator(pageManager.getPrettyPrinter().
                getLineSeparatorType());
        String desc = messages.getMessage("Default");
        if (lineSep.equals("\r\n")) {
            desc = messages.getMessage("Line_separator_windows") + " [\\r\\n]";
        } else if (lineSep.equals("\n")) {
            desc = messages.getMessage("Line_separator_unix") + " [\\n]";
        }
        info.put(messages.getMessage("Line_separator"), desc);
        info.put(messages.getMessage("Path_of_current_file"),
                URLUtil.filterPasswords(URLUtil.uncorrect(getUrlString())));
        info.put("Content-type", getContentType());
        try {
            info.put(messages.getMessage("Encoding"), encodeContent(null));
        } catch (IOException e) {
            logger.debug("Could not detect encoding for file:" + getUrl());
        }
        getCurrentPage().fillDocumentInfo(info);
    }

    /**
     * Returns the editor manager as page host.
     *
     * @return the editor host
     */
    public EditorPanelHost getPageHost() {
        return editorManager;
    }

    public FileStateManager getFileState() {
        return fileState;
    }

    /**
     * Set whether the undo buffer is cleared on save.
     */
    public void setClearUndoOnSave(boolean clearUndo) {
        this.clearUndoBufferOnSave = clearUndo;
    }

    /**
     * Get action with the given category and tag.
     *
     * @param category      Action category.
     * @param tag           Action tag.
     * @return The action or null if not found.
     */
    public AbstractAction findAction(String category, String tag) {
        AbstractAction action = null;
        for (Iterator it = this.actions.iterator(); it.hasNext(); ) {
            EditorAction abstractAction = (EditorAction) it.next();
            if (ObjectEquality.areEqual(abstractAction.getTag(), tag)
                    && ObjectEquality.areEqual(abstractAction.getCategory(), category)) {
                action = abstractAction;
                break;
            }
        }
        if (action == null && getCurrentPage() != null) {
            action = getCurrentPage().findAction(category, tag);
        }
        return action;
    }

    /**
     * Get tab name for this edit state.
     *
     * @param tabName
     * @param state
     * @return
     */
    public static String withModifiedMark(String tabName, int state) {
        // A null name stays null. State 1 adds a single trailing "*", and any other state removes
        // one. Example: "a.xml" with 1 gives "a.xml*", and "a.xml*" with 0 gives "a.xml".
        String updateName = null;
        if (tabName != null) {
            updateName = tabName;
            if (state == 1) {
                if (!tabName.endsWith("*")) {
                    updateName += "*";
                }
            } else if (tabName.endsWith("*")) {
                updateName = tabName.substring(0, tabName
                        .length() - 1);
            }
        }
        return updateName;
    }

    /**
     * Return marks of a page.
     *
     * @param index
     * @return
     */
    public final ModificationMarks getPageMarks(int index) {
        return getCurrentPage().getMarks(index);
    }

    public abstract void setEditingEnabled(boolean enabled);

    /**
     * @param iPage
     */
    public abstract void setModeSelected(int iPage);

    public abstract void setSpecialMode(int specialPageView);

    protected void setHighlighted(boolean highlighted) {

        if (highlighted) {
            this.setBorder(modifiedBorder);
        } else {
            this.setBorder(plainBorder);
        }
    }

    /**
     * @return -
     */
    public String[] getSupportedTypes() {
        // An empty or null supported type yields an empty array rather than an array holding "".
        if (getSupportedType() != null && getSupportedType().length() > 0) {
            return new String[]{getSupportedType()};
        }
        return new String[]{};
    }

    /**
     * Ensures that the file is saved, asking the user first.
     */
    private void ensureSaved() {
        if (supportsSaving()) {

            // The save prompt appears only when the document is edited or modified. Answer 0
            // saves; 2 or -1 aborts without afterSave.
            if (this.getEditState() == 1
                    || this.isModified()) {

                int answer;
                if (isModified()) {
                    answer = Dialogs.showOptionDialog(
                            messages.getMessage("This_operation_requires_saving")
                            + ".\n " + messages.getMessage("Do_you_want_to_continue"),
                            messages.getMessage("Save"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                } else {
                    answer = Dialogs.showOptionDialog(
                            messages.getMessage("This_operation_requires_saving")
                            + ".\n " + messages.getMessage(
                            "Do_you_want_to_save"), messages
                            .getMessage("Save"), JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                }
                switch (answer) {
                    // Yes
                    case JOptionPane.YES_OPTION:
                        try {
                            saveDocument();
                        } catch (IOException ex) {
                            showStatus("", false, 0);
                            errorHandler.showError(
                                    messages.getMessage("Could_not_save_because")
                                    + ": " + ex.getMessage() + ".");
                        } catch (SaveException sr) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(sr, sr);
                            }
                        }
                        break;
                    case JOptionPane.CANCEL_OPTION:
                    case JOptionPane.CLOSED_OPTION:
                        return;
                    default:
                }
            }

            // afterSave runs only when the document is not modified after the prompt, so a failed
            // save skips it.
            if (!isModified()) {
                afterSave();
            }
        }
    }

    /**
     * Method called after the file was saved.
     */
    protected void afterSave() {
    }

    /**
     * Checks if documentation generation is supported. Default implementation returns false.
     *
     * @return false
     */
    protected boolean supportsSaving() {
        return false;
    }

    public void setMode(String mode, boolean silent) {
        switchMode(mode, silent, false);
    }

    /**
     * Save timestamps.
     *
     * @param page
     */
    private void saveTimestamps(ContentPage page) {
        if (page != null) {
            // The timestamps of the page's URLs are stored per page. URLs without a timestamp are
            // left out, so restoring keeps their current values.
            Map pageTimeStamps = new HashMap();
            URL[] pageUrls = page.getUrls();
            if (pageUrls != null) {
                for (int i = 0; i < pageUrls.length; i++) {
                    Long pageTimeStamp = fileState.getTimestamp(pageUrls[i]);
                    if (pageTimeStamp != null) {
                        pageTimeStamps.put(pageUrls[i], pageTimeStamp);
                    }
                }
            }
            timestamps.put(page, pageTimeStamps);
        }
    }

    /**
     * Restore timestamps.
     * @param page
     */
    private void restoreTimestamps(ContentPage page) {
        if (page != null) {
            Map pageTimeStamps = timestamps.get(page);
            if (pageTimeStamps != null) {
                URL[] pageUrls = page.getUrls();
                if (pageUrls != null) {
                    for (int i = 0; i < pageUrls.length; i++) {
                        Long pageTimeStamp = (Long) pageTimeStamps.get(pageUrls[i]);
                        if (pageTimeStamp != null) {
                            fileState.setTimestamp(pageUrls[i], pageTimeStamp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Switch to new mode.
     *
     * @param mode                New mode.
     * @param silent              Hide progress.
     * @param newDocumentMode     Indicate if the mode was changed for an empty document.
     */
    protected final void switchMode(final String mode, boolean silent, boolean newDocumentMode) {
        // Resolves the requested mode against the allowed set first, so a mode outside it is
        // replaced by modes[0]; the comparison below then uses the resolved name, and switching to
        // the current mode does nothing.
        String newMode = resolveMode(mode);

        ContentPage oldPage = null;
        if (!currentMode.equals(newMode)) {
            Anchor newPageAnchor = null;
            ContentPage newPage = null;
            // True when a page was already shown before ("Unknown" is
            // the mode before the first switch); it is passed as the first LoadOptions flag.
            boolean pageShownBefore = !"Unknown".equals(currentMode);
            try {
                Reader r = null;
                oldPage = getCurrentPage();
                if (oldPage != null) {
                    oldPage.stopEditing();
                }
                editStateModel.setTracking(false);

                // First make a cache of page specific timestamps
                saveTimestamps(oldPage);

                //Check for caret
                int caretPosition = -1;

                // When an old page exists and this is not a new-document switch, the new page is
                // fed from the old page's content; otherwise it gets the default content. An
                // unmodified edit state with an active lock takes the lock's reader instead of the
                // page reader.
                if (oldPage != null && !newDocumentMode) {
                    if (getEditState() == 0 && getLockState()
                            != null && getLockState().isLocked()) {
                        r = getLockState().getReader();
                    } else {
                        r = oldPage.getContentReader(true);
                    }
                } else {
                    String newDocumentContent = getDefaultContent();
                    // Only the first "${caret}" offset is kept, but every occurrence is removed.
                    // Example: "<a>${caret}</a>" gives caret 3 and content "<a></a>".
                    caretPosition = newDocumentContent.indexOf("${caret}");
                    if (caretPosition != -1) {
                        newDocumentContent = newDocumentContent.replaceAll(Pattern.quote("${caret}"), "");
                    }
                    r = new StringReader(newDocumentContent);
                }

                try {
                    newPage = getPageByMode(newMode);
                    // An unknown mode falls back to the default text page and rewrites newMode to
                    // "Text", so the card and button lookups below use "Text".
                    if (newPage == null) {
                        logger.debug("Initial page does not exist " + newMode);
                        newPage = getDefaultPage();
                        newMode = "Text";
                    }
                    // Pretty printing on load applies only when leaving Grid or Author for Text,
                    // with the same option tests that writeContent uses on save.
                    boolean prettyPrint = false;
                    if ("Grid".equals(this.currentMode)
                            && "Text".equals(newMode)) {
                        prettyPrint = OptionsManager.getInstance().
                                getBoolean("grid.pretty.print.content");
                    } else if ("Author".equals(this.currentMode)
                            && "Text".equals(newMode)) {
                        prettyPrint = OptionsManager.getInstance().
                                getInteger("author.format.content") == 2;
                    }
                    boolean notifyRestoreStates = oldPage != null && oldPage.needsStateRestore();
                    // The new page is reloaded when it says it needs it, or when the old page
                    // requires a state restore, even if the new page is already loaded.
                    if (newPage.needsReload() || notifyRestoreStates) {
                        boolean pageIsLoaded = newPage.isLoaded();
                        newPage.load(getUrl(), r,
                                new LoadOptions(pageShownBefore, prettyPrint, (oldPage == null) || newDocumentMode, textOnly));
                        // Undo history is cleared and the caret placed only on a page's first
                        // load, so switching back to a loaded page keeps its undo stack.
                        if (!pageIsLoaded) {
                            newPage.clearUndo();
                            if (caretPosition != -1 && newPage instanceof TextPage) {
                                ((TextPage) newPage).getTextEditor().setCaretOffset(caretPosition);
                            }
                        }
                        XmlDocumentController xdc = getDocumentTypeController();
                        if (xdc != null) {
                            XmlEditorListener xmlEditorListener = newPage.getXmlEditorListener();
                            if (xmlEditorListener != null) {
                                xmlEditorListener.setDocumentController(xdc);
                            }
                        }
                        // After a restore-driven reload, every page other than the old and new one
                        // is marked stale so it reloads when next shown.
                        if (notifyRestoreStates) {
                            for (ContentPage page : pages) {
                                if (page != newPage && page != oldPage) {
                                    page.setStale(true);
                                }
                            }
                            oldPage.setSelectionVisible(false);
                        }
                    }

                    newPageAnchor = oldPage == null ? null : oldPage.getAnchor();
                    // Saved timestamps are put back only when no state restore happened; after a
                    // restore the fresh load's timestamps are kept.
                    if (!notifyRestoreStates) {
                        restoreTimestamps(newPage);
                    }
                    // cardLayout exists only for editors with more than one page. With several
                    // pages, findModeButton must return a button here, and it is selected
                    // programmatically so its item listener does not call setMode again.
                    if (cardLayout != null) {
                        cardLayout.show(cardPanel, newMode);
                        findModeButton(newMode).select(true, silent, true);
                    }

                    if (!silent) {
                        refreshStatus();
                    }

                    if (oldPage != null) {
                        oldPage.setActive(false);
                    }

                    // currentMode changes only after the card is shown and the old page is
                    // deactivated; on an exception it stays at the old mode, and the error path
                    // reselects that mode's button.
                    currentMode = newMode;

                    editStateModel.setTracking(true);
                    newPage.setActive(true);

                    onPageChanged(oldPage, newPage);

                } catch (Exception je) {
                    if (je instanceof IOException) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Could not change from " + currentMode + " to: " + newMode
                                    + " because: " + je, je);
                        }
                    } else {
                        logger.error("Could not change from " + currentMode + " to: " + newMode
                                + " because: " + je, je);
                    }
                    // newPage may still be null here if the exception happened before it was
                    // assigned.
                    final String pageName = newPage.getLabelKey();
                    if (!"Unknown".equals(currentMode)) {
                        findModeButton(currentMode).select(true, silent,
                                false);
                    }
                    errorHandler.showError(messages.getMessage("Could_not_open_the_document_in_mode")
                            + " '" + messages.getMessage(pageName) + "':\n"
                            + je.getMessage());
                }
            } finally {
                // Tracking is always re-enabled, even when the switch failed, so edit state
                // changes are seen again.
                editStateModel.setTracking(true);
            }
            // Notify the editor manager
            if (!silent && listeners.contains(editorManager)) {
                SwingExecutor.invokeAndWait(new Runnable() {
                    public void run() {
                        editorManager.pageSwitched(EditorPanel.this);
                    }
                });
            }
            notifyPageSwitched(true);

            // When changing the page, move the bookmarks in the newly activated page.
            if (oldPage != null && newPage != null && oldPage != newPage) {
                Map pageBookMarks = new HashMap(oldPage.getBookmarks());
                oldPage.removeAllBookMarks();
                // Move the bookmarks.
                if (!pageBookMarks.isEmpty()) {
                    for (Iterator iter = pageBookMarks.keySet().iterator(); iter.hasNext(); ) {
                        String name = (String) iter.next();
                        Anchor mark = ((MarkLocation) pageBookMarks.get(name)).getAnchor();
                        if (mark != null) {
                            newPage.addBookmark(name, mark);
                        }
                    }
                    pageBookMarks.clear();
                }
            }

            // The new page scrolls to the old page's anchor so the view stays at the same document
            // position across modes.
            if (newPage != null && newPageAnchor != null) {
                newPage.scrollTo(newPageAnchor);
                newPage.focusEditor();
            }
            if (UsageTracker.isEnabled()) {
                // Record the event of opening an editor page.
                final String key = "EDITOR_PAGE/" + getCurrentMode();
                UsageTracker.getInstance().record(key);
            }
        }
    }

    /**
     * Called after the page has been changed.
     *
     * @param oldPage Old page.
     * @param newPage Current page.
     */
    protected void onPageChanged(final ContentPage oldPage, final ContentPage newPage) {
        // Implemented by subclasses.
    }

    /**
     * Create all pages supported by this view.
     */
    protected List<ContentPage> createPages() {
        final List list = new ArrayList();
        defaultPage = createDefaultPage();
        list.add(defaultPage);
        return list;
    }

    protected abstract TextPage createDefaultPage();

    /**
     * Returns the current listing mode.
     *
     * @return current listing/edit mode
     */
    public String getCurrentMode() {
        return currentMode;
    }

    public static void resetInstanceCounter() {
        instanceCounter = 0;
    }

    /**
     * Get the URL as a string.
     *
     * @return
     */
    public final String getUrlString() {
        String urlAsString = null;
        if (documentUrl != null) {
            urlAsString = documentUrl.toString();
        }
        return urlAsString;
    }

    /**
     * Transform the actions for a page into drop down menu items.
     *
     * @param page
     * @return
     */
    private List getMenuFor(final ContentPage page) {
        // Menus are cached per mode name and built once, so later changes to page actions or
        // extraActions do not reach a cached menu.
        List list = (List) menuCache.get(page.getModeName());
        if (list == null) {
            List alist = new ArrayList();

            // Action page specific.
            List pageActions = page.getActions();
            if (pageActions != null) {
                alist.addAll(pageActions);
            }
            // Action for this page.
            if (extraActions != null) {
                alist.addAll(extraActions);
            }
            // Now group them on category.
            list = this.groupActionsByCategory(alist);

            this.menuCache.put(page.getModeName(), list);
        }
        return list;
    }

    /**
     * Get the default page for this editor.
     *
     * @return the default page.
     */
    public TextPage getDefaultPage() {
        return defaultPage;
    }

    /**
     * Returns the underlying URL of the document.
     *
     * @return the underlying URL.
     */
    public URL getUrl() {
        return documentUrl;
    }

    /**
     * Give the content.
     *
     * @return The document content.
     * @see ContentReader
     */
    public ContentReader getContent() {
        return getCurrentPage().getContentReader(false);
    }

    /**
     * Update the save action. Enabled/disabled based on edit state and the modified state.
     */
    protected void updateSaveAction() {
        saveAction.setEnabled(getEditState() == 1 || isModified());
    }

    /**
     * Load content from input stream.
     * @param in
     * @param filterContent Flag which indicate if the IO filters must be used.
     * @param clearUndo Flag which indicate if the page is reset after loading.
     * @throws IOException
     */
    public void loadFromStream(ContentReader in, boolean filterContent, boolean clearUndo)
            throws IOException {
        try {
            // The preprocessed reader returned here is not used; the stream is rewound and read
            // again from the start.
            if (filterContent) {
                preprocessReader(in, getUrl());
                in.rewind();
            }
            /*
             * Detect indent is enabled.
             */
            Reader contentReader = in;
            OptionsManager optionMng = OptionsManager.getInstance();
            // Format detection wraps the reader when any of the three detect options is on, using
            // the configured indent size and line width as defaults.
            if (optionMng.getBoolean(
                    "editor.detect.indent.on.open") ||
                    optionMng.getBoolean("editor.detect.line.width.on.open") ||
                    optionMng.getBoolean("editor.detect.line.separator.on.open")) {
                int defaultIndentSize = optionMng.
                        getInteger("editor.indent.size.v9.2");
                int defaultLineWidth = optionMng.
                        getInteger("editor.line.width");
                contentReader = pageManager.getPrettyPrinter().detectFormat(
                        in,
                        defaultIndentSize,
                        defaultLineWidth);
            }
            final LoadOptions options = new LoadOptions(false, false, false, isTextOnly());
            getCurrentPage().load(
                    getUrl(),
                    contentReader,
                    options);
        } catch (final IOException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex, ex);
            }
            // Fall back to the text page.
            if ("Text".equals(getCurrentMode())) {
                throw ex;
            }
            in.rewind();
            final String pageName = getCurrentPage().getLabelKey();
            Dialogs.showMessageDialog(messages.getMessage("Could_not_open_the_document_in_mode")
                    + " '" + messages.getMessage(pageName) + "':\n" + ex.getMessage()
                    + "\n\nOpening in text mode.", messages.getMessage("Error"), JOptionPane.ERROR_MESSAGE);
            setMode("Text", false);
            final LoadOptions options = new LoadOptions(false, false, false, isTextOnly());
            getCurrentPage().load(
                    getUrl(),
                    in,
                    options);
        }
        if (clearUndo) {
            getCurrentPage().clearUndo();
        }
        notifyPageLoaded(getCurrentPage());
    }

    /**
     * Get all pages.
     *
     * @return
     */
    public ContentPage[] getPages() {
        return pages.toArray(new ContentPage[0]);
    }

    /**
     * Get the current page label.
     * @return
     */
    public String getPageLabel() {
        return getCurrentPage().getPageLabel();
    }

    public final String getTextContent() throws IOException {
        return EncodingUtil.readAll(getContent()).toString();
    }

    public PrettyPrinter getPrettyPrinter() {
        return pageManager.getPrettyPrinter();
    }

    /**
     * @see UndoableEditListener#undoableEditHappened(UndoableEditEvent)
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        for (Iterator iter = undoListeners.iterator(); iter
                .hasNext(); ) {
            UndoableEditListener l = (UndoableEditListener) iter.next();
            l.undoableEditHappened(e);
        }
    }

    /**
     * Applies the specified filter to all pages.
     *
     * @param filter the filter to apply
     */
    public void applyFilter(ActionFilter filter) {
        for (Iterator iter = this.pages.iterator(); iter.hasNext(); ) {
            ContentPage page = (ContentPage) iter.next();
            page.applyFilter(filter);
        }
    }

    /**
     * Enables save for the current document.
     *
     * @param enabled
     */
    public void setSaveEnabled(boolean enabled) {
        pageManager.setSaveEnabled(enabled);
    }

    /**
     * Set the editor callback.
     *
     * @param editorCallback
     */
    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    /**
     * Notify the custom editor callback that a document was loaded.
     *
     * @param newPage
     */
    public void notifyPageLoaded(ContentPage newPage) {
        if (editorCallback != null) {
            editorCallback.pageLoaded(this);
        }
    }

    /**
     * Notify custom callback that the page was edited.
     *
     * @param sourcePage
     * @param modified True if modified
     * @param modifyOffset The modification offset.
     * @param modifyLength The modification length (could be 0).
     */
    public void onPageEdited(ContentPage sourcePage, boolean modified, int modifyOffset,
            int modifyLength) {
        setEditState(1);
        if (editorCallback != null) {
            editorCallback.pageEdited(this, modified, modifyOffset, modifyLength);
        }
    }

    public XmlDocumentController getDocumentTypeController() {
        return null;
    }

    public int getMaxModes() {
        return 3;
    }

    /**
     *
     * @return True if the editor is initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Checks if the current page supports the given mode.
     *
     * @param modeName
     * @return
     */
    public boolean isModeSupported(String modeName) {
        return getCurrentPage().isModeSupported(modeName);
    }

    /**
     * Get real menu toolbar.
     *
     */
    public SegmentLayout getToolbar(String className) {

        return getCurrentPage().getToolbar(className);
    }

    /**
     * Asks the editor manager to show the document type for this editor.
     */
    public void jumpToDocumentType() {
        SwingExecutor.invokeAndWait(new Runnable() {

            public void run() {
                if (editorManager instanceof EditorManagerImpl) {
                    ((EditorManagerImpl) editorManager).
                            getDocumentTypeSelector().select(EditorPanel.this);
                }
            }
        });
    }

    /**
     * Add menu.
     *
     * @param menu
     */
    public void addMenu(ActionMenu menu) {
        getCurrentPage().addMenu(menu);
    }

    /**
     * Can Undo;
     *
     * @return True if document can perform undo operation.
     */
    public boolean canUndo() {
        return this.getCurrentPage().canUndo();
    }

    /**
     * Notify listeners that a page (mode) was switched.
     *
     * @param pageWasChanged
     */
    private void notifyPageSwitched(boolean pageWasChanged) {
        // Else there can be concurrent modifications exception.
        List currentListeners = new ArrayList(listeners);
        for (int i = 0; i < currentListeners.size(); i++) {
            Object l = currentListeners.get(i);
            if (l instanceof EditorLoadListener) {
                // The editor manager is skipped if the page was changed.
                if ((!pageWasChanged || (l != editorManager))) {
                    ((EditorLoadListener) l).pageSwitched(this);
                }
            }
        }
    }

    /**
     * Set the buttons visible or invisible on the bottom panel of the editor.
     *
     * @param isVisible
     */
    public void setButtonsVisible(boolean isVisible) {
        if (PlatformDetector.isMacOS()) {
            if (segmentedPanel != null) {
                segmentedPanel.setVisible(isVisible);
            }
        } else {
            if (segmentSlider != null) {
                segmentSlider.setVisible(isVisible);
            }
        }
    }

    public void setDocumentPreview(DocumentPreview preview) {
        // Intentionally empty.
    }

    /**
     * Adds a listener to the edit state model.
     *
     * @param listener The listener.
     */
    public void addEditStateListener(EditStateListener listener) {
        getEditStateModel().addListener(listener);
    }

    public void goToReference(final String reference) {
        if (logger.isDebugEnabled()) {
            logger.debug("Go to reference " + reference);
        }
        // Try to locate the reference in the opened document.
        final XmlDocumentController xdc = getDocumentTypeController();
        // When the document type is not yet detected, a one-shot callback navigates after
        // detection finishes and then removes itself.
        if (xdc != null && reference != null) {
            if (xdc.isDetected()) {
                // Already detected
                goToTarget(reference);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Schedule a detection for document type to localize the reference");
                }
                xdc.setDetectionCallback(new DetectionCallback() {
                    @Override
                    public void detectionFinished() {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Detection task finish");
                        }
                        if (xdc.isDetected()) {
                            goToTarget(reference);
                        }
                        xdc.setDetectionCallback(null);
                    }
                });
                xdc.detect();
            }
        }
    }

    /**
     * Locate the target from the cross reference.
     *
     * @param reference Cross reference.
     */
    protected void goToTarget(final String reference) {
        // Empty implementation
    }

    public URL[] getPageUrls() {
        return getCurrentPage().getUrls();
    }

    public MarkerList getMarkers() {
        return getCurrentPage().getMarkers();
    }

    public void resetSelection() {
        getCurrentPage().resetSelection();
    }

    public void refreshModified() {
        getCurrentPage().refreshModified();
        if (editorManager != null) {
            editorManager.refreshEditor(this);
        }
    }

    public void clearErrors() {
        getCurrentPage().clearErrors();
    }

    public void setSelectionVisible(boolean selected) {
        // Passes the flag on to the current page.
        getCurrentPage().setSelectionVisible(selected);
    }

    public final long getModificationTime() {
        return editStateModel.getModificationTime();
    }

    /**
     * Returns true if the resource is read-only and editing of read-only resources is not
     * allowed.
     *
     * @return True if editing is blocked by the read-only state.
     */
    public boolean isEditingBlocked() {
        // The result is true when editing is blocked: never while read-only editing is allowed,
        // otherwise whenever the resource is read-only.
        if (canEditReadOnly) {
            return false;
        }
        return isReadOnly();
    }

    /**
     * Resource is read only.
     *
     * @return
     */
    boolean isReadOnly() {
        boolean readOnly = false;
        // A document without a URL is never read-only.
        if (getUrl() != null) {
            readOnly = ReadOnlyChecker.isReadOnly(getUrl());
        }
        return readOnly;
    }

    /**
     * Sets whether read-only resources may be edited and refreshes the modified state.
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        this.canEditReadOnly = editable;
        refreshModified();
    }

    /**
     * Scroll editor to the anchor.
     * @param anchor
     */
    public void scrollTo(Anchor anchor) {
        getCurrentPage().scrollTo(anchor);
    }

    /**
     * Replace the content of the current page with the one read from the reader.
     *
     * @param reader Content.
     */
    public void replaceContent(Reader reader) {
        if (getCurrentPage() != null) {
            getCurrentPage().replaceContent(reader);
        }
    }

    /**
     * Open an URL if not open yet.
     *
     * @param url the URL of the document to open.
     * @return true if the URL was opened.
     */
    public boolean openIfAllowed(URL url) throws IOException {
        if (editorManager != null && editorManager.isAlreadyOpen(this, url)) {
            // Already open.
            return false;
        }
        open(url);
        return true;
    }

    /**
     * Is only text component.
     *
     * @return
     */
    public boolean isTextOnly() {
        return textOnly;
    }

    /**
     * Set text only component.
     *
     * @param textOnly
     */
    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    /**
     * Ignore changes.
     *
     * @param ignoreChanges
     */
    public void setIgnoreChanges(boolean ignoreChanges) {
        this.ignoreChanges = ignoreChanges;
    }

    /**
     * Returns the ignore changes flag.
     * @return
     */
    public boolean isIgnoreChanges() {
        return this.ignoreChanges;
    }

    /**
     * Get current lock state. Returns null if not supported.
     * @return
     */
    public LockState getLockState() {
        return pageManager.getLockState();
    }

    /**
     * @param customPageId
     */
    protected final void setCustomPageId(String customPageId) {
        this.customPageId = customPageId;
    }

    /**
     * @return Identity customized via {@link #setCustomPageId}
     */
    public String getPageId() {
        return this.customPageId;
    }

    public void setPageManager(PageManager manager) {
        this.pageManager = manager;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Object insertText(final DocumentMessage message, final String text, final StyleSet styleSet, final boolean setDocumentModified)
            throws BadLocationException {
        return getCurrentPage().insertText(message, text, styleSet, setDocumentModified);
    }

    public void applyStyle(String styleName) {
        for (ContentPage page : this.pages) {
            page.applyStyle(styleName);
        }
    }

    public void setPageProperty(String name, Object property) {
        for (ContentPage page : this.pages) {
            page.setPageProperty(name, property);
        }
    }

    /**
     * Set the allowed modes for this editor panel.
     * @param modes Array of modes to set.
     */
    private void setModes(String[] modes) {
        this.modes = modes;
        // A current mode that is not allowed is switched to the first allowed one, so modes must
        // not be empty. Buttons of disallowed modes are then disabled.
        if (!isModeAllowed(getCurrentMode())) {
            setMode(modes[0], false);
        }

        for (ContentPage page : this.pages) {
            final ModeButton button = findModeButton(page.getModeName());
            if (button != null) {
                button.setEnabled(isModeAllowed(page.getModeName()));
            }
        }
    }

    /**
     * Checks if the mode is allowed.
     *
     * @param mode Mode name to check if is allowed.
     * @return <code>true</code> if the mode is allowed.
     */
    private boolean isModeAllowed(String mode) {
        boolean isAllowed = true;
        // With no mode set defined (modes null), every mode is allowed, so resolveMode never
        // indexes modes.
        if (modes != null) {
            isAllowed = Arrays.asList(modes).contains(mode);
        }
        return isAllowed;
    }

    /**
     * Resolve the given mode to a valid mode to be set.
     *
     * @param mode Mode that will be resolved.
     * @return The first allowed mode if current one is not allowed.
     */
    private String resolveMode(String mode) {
        String resolvedMode = mode;
        if (!isModeAllowed(mode)) {
            resolvedMode = modes[0];
        }
        return resolvedMode;
    }

    /**
     * Get the allowed modes for the given mode set.
     *
     * @param modeSet Mode set.
     */
    protected String[] getModesFor(int modeSet) {
        // Mode set 1 allows only Text; any other value allows all four modes.
        if (modeSet == 1) {
            return new String[]{"Text"};
        }
        return new String[]{"Text", "Author", "Design", "Grid"};
    }

    /**
     * Set the initial document name.
     *
     * @param name Document name.
     */
    public void setInitialUrlName(String name) {
        this.initialUrlName = name;
        if (name != null) {
            setDocumentName(name);
        } else {
            updateNameFromUrl(getUrl());
            setDocumentName(withModifiedMark(getDocumentName(), getEditState()));
        }
    }

    /**
     * Set a customized title for the tab.
     *
     * @param customTitle Custom title.
     */
    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
        fireNameChanged();
    }

    public void addExtensionTo(EditorExtension extension) {
        pageManager.addExtension(extension);
    }

    public void removeExtension(EditorExtension extension) {
        pageManager.removeExtension(extension);
    }

    /**
     * A segmented button that selects an editing mode.
     */
    @SuppressWarnings("serial")
	public class ModeButton extends SelectableButton {
        private final String mode;
        /**
         * Be silent when selecting.
         */
        private boolean silent = false;
        /**
         * Set while the button is selected programmatically; no mode switch is triggered then.
         */
        private boolean selectingProgrammatically = false;

        /**
         * A segmented button.
         *
         * @param name
         *            Button label
         * @param icon
         *            Button icon
         * @param mode
         *            The corresponding mode.
         */
        public ModeButton(String name, Icon icon, final String mode) {
            super(name, icon);
            this.mode = mode;
            addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only a user selection switches the mode; programmatic selects set the flag
                    // so the listener skips setMode.
                    if (isSelected() && !selectingProgrammatically) {
                        setMode(ModeButton.this.mode, silent);
                    }
                }
            });
        }

        /**
         * Set this button selected.
         *
         * @param selected
         *            <code>true</code> to select button.
         * @param silent
         *            The mode was set in silent mode.
         * @param selectingProg
         *            The button is selected programmatically, without switching the mode.
         */
        public void select(boolean selected, boolean silent, boolean selectingProg) {
            // The flags are set only for the duration of setSelected and are always reset in
            // finally, so a later user click is not treated as programmatic.
            try {
                this.selectingProgrammatically = selectingProg;
                this.silent = silent;
                super.setSelected(selected);
            } finally {
                this.silent = false;
                this.selectingProgrammatically = false;
            }
        }

        public Object getMode() {
            return mode;
        }
    }

}
