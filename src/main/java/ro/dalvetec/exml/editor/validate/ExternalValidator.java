/*
 * Validates the document of a ValidationEditor and reports the outcome through the editor's status
 * line, its message list and a shared MessageDialogs view. There are two entry paths.
 * validateAsync and doValidate run one given Validator on a worker thread. startValidation runs
 * validateContent, which calls collectErrors, either on a worker thread or on the caller's thread.
 * Both paths first take the editor's lock with a timeout, then optionally save all documents, and
 * release the lock only after validation ends. collectErrors chooses a validation scenario, a
 * resolved transformation scenario or the editor's own validator, fills the shared pendingErrors
 * list and notifies the registered ValidationListeners.
 */
package ro.dalvetec.exml.editor.validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ro.dalvetec.customscanners.CustomScanner;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.ErrorFilter;
import ro.dalvetec.exml.editor.ValidationOptions;
import ro.dalvetec.exml.editor.host.EditorPanelHost;
import ro.dalvetec.exml.editor.xmleditor.EditorSession;
import ro.dalvetec.exml.editor.xmleditor.ErrorUtils;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ScenarioManager;
import ro.dalvetec.exml.n.ValidationResult;
import ro.dalvetec.exml.n.Validator;
import ro.dalvetec.exml.n.ValidatorFactory;
import ro.dalvetec.exml.options.OptionsManager;
import ro.dalvetec.exml.project.c.ProjectSchemaManager;
import ro.dalvetec.exml.project.c.SchemaDescriptor;
import ro.dalvetec.content.ContentReader;
import ro.dalvetec.ui.application.ValidationRunnable;
import ro.dalvetec.ui.application.WorkerThread;
import ro.dalvetec.util.LockTimeoutException;

/**
 * Runs the validation of the document from an editor and reports the results.
 */
public class ExternalValidator {

  	/**
   * Logger.
   */
  private static Logger log = Logger.getLogger(ExternalValidator.class.getName());
  
  /**
   * The translator.
   */
  protected static final Translator messages = TranslatorFactory.getTranslator();

  /**
   * Default timeout.
   */
  private static int defaultTimeout = 100;

  /**
   * The timeout after which an acquisition of the lock is considered a failure.
   */
  private int timeout;
  
  /**
   * Is valid.
   */
  private boolean valid = false;
  /**
   * The editor whose document is validated.
   */
  private ValidationEditor editor;

  /**
   * Results view.
   */
  private MessageDialogs messageView;

  /**
   * An object that implements the <code>saveAll</code> method.
   */
  private EditorPanelHost documentSaver;
  
  /**
   * An external error filter.
   */
  private ErrorFilter errorFilter;
  
  /**
   * Validation listeners.
   */
  private List listeners;
  
  /**
   * Pending errors coming from an asynchronous validation.
   */
  final List pendingErrors = Collections.synchronizedList( new ArrayList());
  
  /**
   * Constructor.
   * @param editor the current editor instance
   * @param documentSaver the document saver.For "save all" functionality
   */
  public ExternalValidator(ValidationEditor editor, EditorPanelHost documentSaver) {
    // Uses no error filter and the static default timeout of 100 ms.
    this(editor, documentSaver, null, defaultTimeout);
  }
  
  /**
   * Constructor.
   * @param editor the validation editor
   * @param documentSaver the document saver.For "save all" functionality
   * @param errorFilter the external error filter, if any
   * @param timeout the timeout in milliseconds
   */
  public ExternalValidator(ValidationEditor editor, EditorPanelHost documentSaver, ErrorFilter errorFilter, int timeout) {
    this.editor = editor;
    this.documentSaver = documentSaver;
    this.errorFilter = errorFilter;
    this.timeout = timeout;
    // The results view is taken once from the MessageDialogs singleton, so all validators built
    // this way report into the same view.
    messageView = MessageDialogs.getInstance();
  }

  /**
   * Adds a validation listener.
   * @param l the validation listener to be added
   */
  public void addListener(ValidationListener l) {
    // The list is created only when the first listener is added, and duplicates are not rejected.
    // A listener added twice is notified twice.
    if (listeners == null) {
      listeners = new ArrayList();
    }
    listeners.add(l);
  }
  
  /**
   * Notifies all registered listeners about the validation end.
   */
  private void notifyListeners() {
    if (listeners != null) {
      Iterator iter = listeners.iterator();
      // A single event, built from the shared synchronized pendingErrors list, is passed to every
      // listener in the order they were added.
      ValidationEvent evt = new ValidationEvent(pendingErrors);
      while (iter.hasNext()) {
        ((ValidationListener)iter.next()).onValidationDone(evt);
      }
    }
  }

  /**
   * Validates asynchronously - in a new thread.
   * @param validator validator
   * @param componentMessages component specific messages
   * @param validationType 0 - automatic validation
   *                       3 - custom validation
   *                       other values - normal validation
   */
  public void validateAsync(final Validator validator, final boolean componentMessages, final int validationType) {
    try {
      if(log.isDebugEnabled()) {
        log.debug("before acquire with timeout");
      }
      
      // Waits at most the configured timeout in milliseconds. On success the lock is held until
      // the worker thread below releases it, so this method must not release it itself.
      editor.getLock().acquire(timeout);
      
      if(log.isDebugEnabled()) {
        log.debug("after acquire with timeout");
      }
    } catch (LockTimeoutException e) {
      if(log.isDebugEnabled()) {
        log.debug("before showMessageDialog");
      }
      messageView.showError(messages.getMessage("Another_operation_is_in_progress"));
      if(log.isDebugEnabled()) {
        log.debug("after showMessageDialog");
      }
      
      // When the lock is busy the user sees an error dialog and nothing is validated or saved.
      // Unlike startValidation, no exception is thrown.
      return;
    }

    // Saving runs on the calling thread while the lock is held, so it finishes before the worker
    // thread reads the document.
    saveBeforeValidation();

    Thread t = new WorkerThread("External Validator") {
      @Override
      protected void execute() {
        // doValidate catches every Throwable, so the release below is reached on every path,
        // including the early returns for a null URL or an unsupported protocol.
        doValidate(validator, componentMessages, validationType);

        editor.getLock().release();
        
        // Markers are refreshed only after the lock is released, so the refresh does not run while
        // the lock is held.
        editor.updateMarkers();
      }
    };

    // The thread is a low-priority daemon, so a running validation never keeps the JVM alive on
    // its own.
    t.setPriority(Thread.MIN_PRIORITY);
    t.setDaemon(true);
    t.start();
  }

  /**
   * Launches the validation of the provided <code>validator</code>.
   * @param validator validator
   * @param componentMessages component messages
   * @param validationType the validation type
   */
  public void doValidate(Validator validator, boolean componentMessages, int validationType) {
    URL url = editor.getDocumentUrl();

    // Without a document URL nothing is validated and no status is shown. The caller still
    // releases the lock.
    if (url == null) {
      return;
    }
    
    String systemID = url.toString();

    try {
      editor.showStatus(messages.getMessage("Validation") +
          " - " + messages.getMessage("In_progress"), false, 0);

      String dialogTitle = messages.getMessage("Errors");

      // A CustomScanner validator gets its own dialog title, an in-progress placeholder message
      // and a different way of showing results below.
      boolean isCustomValidation = validator instanceof CustomScanner;
      
      if (isCustomValidation) {
        dialogTitle = messages.getMessage("Custom_validation") + " - " + ((CustomScanner)validator).getName(); 
        List messages = new ArrayList();
        messages.add(new DocumentMessage(0, ExternalValidator.messages.getMessage("Validation") +
                " - " + ExternalValidator.messages.getMessage("In_progress")));
        this.messageView.showMessages(dialogTitle, messages);
      }
      else {
        this.messageView.showMessages(dialogTitle, null);
      }
      
      ContentReader xmlContentReader = null;
      // With componentMessages the validator reads the editor's buffer. Otherwise the reader stays
      // null and the validator gets only the system ID. URLs with the "oxygen" protocol are
      // refused at this point with a type 2 message and a failed status.
      if (componentMessages) {
        xmlContentReader = editor.getContentReader();
      } else {
        if ("oxygen".equals(url.getProtocol())) {
          List messages = new ArrayList();
          DocumentMessage message = new DocumentMessage(2, 
                  ExternalValidator.messages.getMessage("Operation_not_supported_for_custom_protocol") + " " + url.toString());
          message.setOrigin("oXygen");
          messages.add(message);
          this.messageView.showMessages(dialogTitle, messages);
          editor.showStatus(ExternalValidator.messages.getMessage("Validation") + " " +
              ExternalValidator.messages.getMessage("Failed") + ". ", true, 2);
          return;
        } 
      }
      
      // Only automatic validation, type 0, is passed through unchanged. Every other type is sent
      // as mode 1. For example, validationType 3 validates with mode 1 but is labelled
      // "custom_validation" further down.
      List messages = validator.validate(systemID, xmlContentReader,
                                         Validator.VALIDATION, 
                                         0 == validationType ? validationType: 1).getMessages();
      if (messages != null) {
        for(Iterator i = messages.iterator(); i.hasNext();) {
          DocumentMessage message = (DocumentMessage) i.next();
          // Messages with a null or blank system ID, for example "  ", are attributed to the
          // validated document before being added to the editor.
          if(message.getSystemId() == null ||
                  message.getSystemId().trim().length() == 0) {
            message.setSystemId(systemID);
          }
          editor.addMessage(message);
        }
      }
      
      boolean hasErrors = ErrorUtils.hasErrors(messages);
      if (isCustomValidation) {
        // Custom scanner results go straight to the dialog and are not set as editor messages.
        this.messageView.showMessages(dialogTitle, messages);
      }
      else {
        String dialogMode = null;
        // The dialog mode depends only on validationType, so 0 and 3 get their own labels and
        // every other value falls to "normal_validation".
        switch (validationType) {
          case 0: //Automatic validation
            dialogMode = "automatic_validation";
            break;
          case 3: //Validate with custom scheme
            dialogMode = "custom_validation";
            break;
          default:
            dialogMode = "normal_validation";   
        }
        // The status type passed is 2 when ErrorUtils finds errors and 0 otherwise.
        editor.setMessages(messages, dialogMode, hasErrors ? 2 : 0);
      }
      
      if (!isCustomValidation) {
        if (messages != null && hasErrors) {
          editor.showStatus(ExternalValidator.messages.getMessage("Validation") + " " +
              ExternalValidator.messages.getMessage("Failed") + ". ", true, 2);
        } else {
          editor.showStatus(ExternalValidator.messages.getMessage("Validation") + " " +
              ExternalValidator.messages.getMessage("Successfull"), true, 0);
        }
      }
      else {
        editor.showStatus(ExternalValidator.messages.getMessage("Validation_results_available"), true, 0);
      }
    } 
    catch (Throwable e1) {
      log.error(e1, e1);

      editor.showStatus(ExternalValidator.messages.getMessage("Validation") +
          " - " + ExternalValidator.messages.getMessage("Failed"), true, 2);

      List messageList = new ArrayList();
      // Any failure, including an Error, becomes a single type 3 message holding the throwable's
      // class and text.
      messageList.add(new DocumentMessage(
          3, e1.getClass() + " " + e1.getMessage()));
      messageView.showMessages(messages.getMessage("Errors"), messageList);
    }
  }
  
  /**
   * Validate with selected schema
   */
  public void validateWithSelectedSchema() {
    ProjectSchemaManager schemaManager = editor.getSchemaManager();
    // Without a schema manager only a warning is logged, and no dialog is shown.
    if(schemaManager == null) {
      log.warn("External validation available only for XML files.");
      return;
    }
    try {
      // The document URL must be set before getSchema, because the schema is looked up for that
      // URL.
      schemaManager.setDocumentUrl(editor.getDocumentUrl());
      SchemaDescriptor sd = schemaManager.getSchema();
      if(sd != null) {
        Validator schemaValidator = ValidatorFactory.createValidator(sd);
        // Runs the validator asynchronously on the editor buffer with type 3, which means
        // validator mode 1 and dialog mode "custom_validation". A null descriptor silently does
        // nothing.
        validateAsync(schemaValidator, true, 3);
      }
    } catch (MalformedURLException e) {
      // Raised while creating the validator from the selected schema. The user sees an error and
      // the lock is never taken.
      messageView.showError(
              messages.getMessage("Invalid_selected_schema"));
      log.error(e, e);
    }
  }

  /**
   * Saves all if the preference is set in the options
   */
  private void saveBeforeValidation() {
    // Both the option and a non-null document saver are required. Otherwise validation works on
    // the documents as they are.
    if (OptionsManager.getInstance().getBoolean("save.all.before.transformation.or.validation") &&
        documentSaver != null) {
      documentSaver.saveAll();
    }
  }
  
  /**
   * Background validation.
   * @param validationMode {@link Validator#WELLFORMED}, 
   * {@link Validator#VALIDATION}, 
   * {@link Validator#ERRORS_CHECK}
   * @return Background validation Thread.
   * @throws BusyException If busy.
   */
  public Thread validateInBackground(final int validationMode) throws BusyException {
    // Always runs on a worker thread with level 1, the normal, non-automatic validation.
    return startValidation(validationMode, true, 1);
  }
  
  /**
   * Validates.
   * @param validationMode {@link Validator#WELLFORMED}, 
   * {@link Validator#VALIDATION}, 
   * {@link Validator#ERRORS_CHECK}
   * @param inBackground If <code>true</code> it is launched in a Thread.
   * @param level Validation level: 0 = automatic, 1 = normal validation
   * @return Background validation Thread.
   * @throws BusyException If busy.
   */
  public Thread startValidation(
      final int validationMode, 
      boolean inBackground, 
      final int level) throws BusyException {
    try {
      if(log.isDebugEnabled()) {
        log.debug("before acquire with timeout");
      }
      
      // Uses the same lock and timeout as validateAsync. Here a timeout is reported to the caller
      // as a BusyException, after the dialog has been shown.
      editor.getLock().acquire(timeout);
      
      if(log.isDebugEnabled()) {
        log.debug("after acquire with timeout");
      }
    } catch (LockTimeoutException e) {
      String message = messages.getMessage("Another_operation_is_in_progress");
      
      if(log.isDebugEnabled()) {
        log.debug("before showMessageDialog");
      }
      
      messageView.showError(message);
      
      if(log.isDebugEnabled()) {
        log.debug("after showMessageDialog");
      }
      throw new BusyException(message);
    }
    
    saveBeforeValidation();
    // The reader is obtained on the calling thread, before the task runs, possibly on another
    // thread.
    final ContentReader reader = editor.getContentReader();

    final ValidationRunnable r = new ValidationRunnable() {
      /**
       * Launch validation.
       */
      public void run() {
        try {
          // Automatic validation, level 0, shows no in-progress status. An unknown validationMode
          // also shows none.
          if (level!=0) {
            if (validationMode == Validator.VALIDATION) {
              editor.showStatus(messages.getMessage("Validation") +
                  " - " + messages.getMessage("In_progress"), false, 0);
            } else if (validationMode == Validator.WELLFORMED) {
              editor.showStatus(messages.getMessage("Wellformed_test") +
                  " - " + messages.getMessage("In_progress"), false, 0);
            } else if (validationMode == Validator.ERRORS_CHECK) {
              editor.showStatus(messages.getMessage("Errors_check") +
                  " - " + messages.getMessage("In_progress"), false, 0);
            }
          }
          
          // valid becomes true when validateContent reports no messages. This includes automatic
          // runs skipped because no scenario unit allows automatic validation.
          valid = !validateContent(reader, validationMode, 
            new ValidationOptions() {
              // The validation options report the level as the mode and always ask for info
              // messages to be split from the rest.
              public int getMode() {
                return level;
              }
  
              public boolean shouldSplit() {
                return true;
              }
            });
          
        } 
        catch (StackOverflowError e) {
          // A stack overflow gets a failed status and a type 2 message carrying a help URL, shown
          // in the Errors view instead of a plain error dialog.
          if (validationMode == Validator.VALIDATION) {
            editor.showStatus(messages.getMessage("Validation") + " " +
                messages.getMessage("Failed"), true, 2);
          } else if (validationMode == Validator.WELLFORMED) {
            editor.showStatus(messages.getMessage("Wellformed_test") + " " +
                messages.getMessage("Failed"), true, 2);
          } else if (validationMode == Validator.ERRORS_CHECK) {
            editor.showStatus(messages.getMessage("Errors_check") + " " +
                messages.getMessage("Failed"), true, 2);
          }
          try {
            // Points to the help on passing parameters through the startup script
            DocumentMessage message = new DocumentMessage(2, messages.getMessage("Stack_overflow_error_message"), editor.getDocumentUrl().toString(), -1, -1, -1, -1,
                                                          new URL("http://help.example/doc/ug-standalone/installation-instructions.html#set-parameter-in-startup-script"), false);
            List messageList = new ArrayList(1);
            message.setOrigin("oXygen");
            messageList.add(0, message);
            messageView.showMessages(messages.getMessage("Errors"), messageList);
          } catch (MalformedURLException ex) {
            // If the help URL cannot be built, only the log records the problem, and the failed
            // status is still shown.
            log.error("Could not display stack overflow error message in Errors view", ex);
          }
        } 
        catch (Throwable e) {
          // Any other throwable is logged, marks the status as failed for the current mode, and is
          // shown as its class and message in an error dialog.
          log.error(e, e);
          if (validationMode == Validator.VALIDATION) {
            editor.showStatus(messages.getMessage("Validation") + " " +
                messages.getMessage("Failed"), true, 2);
          } else if (validationMode == Validator.WELLFORMED) {
            editor.showStatus(messages.getMessage("Wellformed_test") + " " +
                messages.getMessage("Failed"), true, 2);
          } else if (validationMode == Validator.ERRORS_CHECK) {
            editor.showStatus(messages.getMessage("Errors_check") + " " +
                messages.getMessage("Failed"), true, 2);
          }
          messageView.showError(e.getClass() + " " + e.getMessage());
        }
        
        // Placed after both catch blocks, so the lock taken in startValidation is released
        // whatever the validation did.
        editor.getLock().release();
      }
    };
    
    if (inBackground) {
      // In background mode the thread is returned so that callers can wait for it or check on it.
      Thread t = new WorkerThread(r, "Validator");
      t.setPriority(Thread.MIN_PRIORITY);
      t.setDaemon(true);
      t.start();
      return t;
    } else {
      try {
        // In foreground mode the task runs on the caller's thread, and the lock is already
        // released when this method returns null.
        r.run();
      } catch (Exception e) {
        // Failures are reported by the task itself.
      }
      return null;
    }
  }

  /**
   * Validates/checks wellformed the content depending on the parameter.
   * @param reader                        the content
   * @param validationMode                {@link Validator#WELLFORMED}, 
   *                                        {@link Validator#VALIDATION}, 
   *                                        {@link Validator#ERRORS_CHECK}
   * @param validationOptions             validation options
   * @return <code>true</code> if any messages were reported.
   */
  public boolean validateContent(ContentReader reader, 
                                 int validationMode,
                                 ValidationOptions validationOptions) {
    try {
      if(log.isDebugEnabled()) {
        log.debug("Checking the content of the XMLView with validate:" + validationMode);
      }
  
      // Mode 0 is automatic validation. If a scenario exists and none of its units allows
      // automatic validation, the method returns false without validating. The finally block still
      // refreshes the markers. With no scenario, validation goes ahead.
      if (0 == validationOptions.getMode()) {
        ValidationScenario scenario = findValidationScenario();
        if(scenario != null) {
          boolean shouldContinue = false;
          for (ValidationUnit validationUnit : scenario.getValidationUnits()) {
            shouldContinue = validationUnit.allowAutomaticValidation();
            if(shouldContinue) {
              break;
            }
          }
          if(!shouldContinue) {
            return false;
          }
        }
      }
      List messages = collectErrors(reader, validationMode, validationOptions.getMode());
      // Splitting moves every type 0 message into messages2. For example, [type 0, type 2] leaves
      // messages2 = [type 0] and messages = [type 2].
      if (validationOptions.shouldSplit()) {
        List messages2 = null;
        if (messages != null) {
          messages2 = new ArrayList();
          Iterator iter = messages.iterator();
          while (iter.hasNext()) {
            Object item = iter.next();
            if (item instanceof DocumentMessage) {
              if (((DocumentMessage)item).getType() == 0) {
                messages2.add(item);
                iter.remove();
              }
            }
          }
          
          // Empty lists are turned into null, so later checks only need to test for null.
          if (messages2.isEmpty()) {
            messages2 = null;
          }
          if (messages.isEmpty()) {
            messages = null;
          } 
        }
        
        boolean hasErrors = messages != null && ErrorUtils.hasErrors(messages);
        
        // statusType is 0 with no messages, 1 with messages but no errors, and 2 with errors.
        int statusType = 0;
        if (messages != null) {
          if (hasErrors) {
            statusType = 2;
          } else {
            statusType = 1;
          }  
        }
        
        // The success status is shown only for non-automatic runs without errors. It is chosen
        // before the external filter runs.
        if (((messages == null || !hasErrors) 
            && validationOptions.getMode() != 0)) {
          if (validationMode == Validator.VALIDATION) {
            editor.showStatus(ExternalValidator.messages.getMessage("Document_is_valid"),
                true, statusType);
          } else if (validationMode == Validator.WELLFORMED) {
            editor.showStatus(ExternalValidator.messages.getMessage("Document_is_wellformed"),
                true, statusType);
          } else if (validationMode == Validator.ERRORS_CHECK) {
            editor.showStatus(ExternalValidator.messages.getMessage("Document_has_no_errors"),
              true, statusType);
          }
        }

        // The filter sees the messages as an array, and its result replaces the list. A null or
        // empty result counts as no messages.
        if (this.errorFilter != null && messages != null) {
          DocumentMessage[] filteredMessages = this.errorFilter.filter((DocumentMessage[]) messages.toArray( new DocumentMessage[0]));
          if ((filteredMessages == null) || (filteredMessages.length == 0)) {
            messages = null;
          } else {
            messages = Arrays.asList(filteredMessages);
          }
          // hasErrors and statusType are computed again for the messages the filter kept.
          hasErrors = messages != null && ErrorUtils.hasErrors(messages);
          statusType = messages == null ? 0 : hasErrors ? 2 : 1;
        }
        // The type 0 messages are shown in the Info view only when the mode is exactly 1.
        if (validationOptions.getMode() == 1) {
          this.messageView.showMessages(ExternalValidator.messages.getMessage("Info"), messages2);
        }
        // Mode 0 is labelled "automatic_validation". Every other mode is labelled
        // "normal_validation".
        editor.setMessages(messages, validationOptions.getMode() == 0 ? 
            "automatic_validation" : "normal_validation", statusType);
        // The failure status includes the count of messages left after filtering, for example
        // "Errors: 3".
        if (hasErrors && validationOptions.getMode() != 0) { 
          if (validationMode == Validator.VALIDATION) {
            editor.showStatus(ExternalValidator.messages.getMessage("Validation") + " - " +
                ExternalValidator.messages.getMessage("Failed") + ". " + ExternalValidator.messages.getMessage("Errors") +
                ": " + messages.size(), true, statusType);
          } else if (validationMode == Validator.WELLFORMED) {
            editor.showStatus(ExternalValidator.messages.getMessage("Wellformed_test") + " - " +
                ExternalValidator.messages.getMessage("Failed") + ". " + ExternalValidator.messages.getMessage("Errors") +
                ": " + messages.size(), true, statusType);
          } else if (validationMode == Validator.ERRORS_CHECK) {
            editor.showStatus(ExternalValidator.messages.getMessage("Document_contains_errors") +
                ": " + messages.size(), true, statusType);
          }
        }
      }
      // Returns true only if messages other than type 0 are left after splitting and filtering.
      // Without splitting, any collected message counts.
      return messages != null;
    } finally {
      // Markers are refreshed on every exit, including the early return for automatic validation
      // and any thrown exception.
      editor.updateMarkers();
    }
  }

  /**
   * @return The associated validation scenario.
   */
  private ValidationScenario findValidationScenario() {
    // A scenario that is not the default one is dropped when the editor has no URL or uses its
    // default scenario. For example, a document with a URL and a custom scenario selected keeps
    // that scenario.
    boolean useExtendedScenario = false;
    URL url = editor.getDocumentUrl();
    
    if (url != null) {
      if (editor.isUsingDefaultScenario() ) {
        useExtendedScenario = true;
      }
    } else {
      useExtendedScenario = true;
    }
    
    ValidationScenario scenario = ValidationScenarioManager.getInstance().getScenario(
        url,
        this.editor);
    if (useExtendedScenario && scenario != null && !scenario.isDefault()) {
      scenario = null;
    }  
    return scenario;
  }

  /**
   * @return The associated transformation scenario.
   */
  private Scenario findTransformScenario() {
    Scenario scenario = null;
    // Only XmlEditor instances with a URL can have a transformation scenario. Every other case
    // returns null.
    if (editor instanceof XmlEditor) {
      URL url = editor.getDocumentUrl();
      if (url != null) {
        scenario = (Scenario)ScenarioManager.getInstance().getScenario(url);
      }
    }
    return scenario;
  }
  
  /**
   * @return The type of engine that should be used for validation. 
   * <code>null</code> if there is no preference.
   */
  public String getValidationEngineType() {
    // The transformation scenario is consulted only when there is no validation scenario.
    String result = null;
    ValidationScenario vScenario = findValidationScenario();
    if (vScenario == null) {
      Scenario scenario = findTransformScenario();
      if (scenario != null) {
        ScenarioResolver.ResolvedScenario resolved = ScenarioResolver.resolve(scenario.getXslTransformer(), 
            scenario.getType(), 
            editor.getDocumentType());
        if (resolved != null) {
          result = resolved.engineType;
        }
      }
    }
    
    if(result == null && vScenario != null) {
      List units = vScenario.getValidationUnits();
      if(units != null) {
        Iterator iter = units.iterator();
        // Only the first validation unit is looked at. If it has no engine, the editor default is
        // used.
        if(iter.hasNext()) {
          ValidationUnit unit = (ValidationUnit) iter.next();
          ValidationEngine ve = unit.getValidationEngine();
          if(ve != null) {
            result = ve.getEngineType();
          }
        }
      }
    }

    if (result == null) {
      // The editor's default engine type is the final fallback, so the result is null only if that
      // default is null.
      result = editor.getDefaultEngineType();
    }
    return result;
  }
  
  /**
   * Collect errors.
   * @param reader                        reader
   * @param validationMode                {@link Validator#WELLFORMED}, 
   *                                        {@link Validator#VALIDATION}, 
   *                                        {@link Validator#ERRORS_CHECK}
   * @param mode the validation mode from the validation options
   * @return The errors.
   */
  protected List<DocumentMessage> collectErrors(ContentReader reader,
                             int validationMode,
                             int mode) {
    // Starts with an empty list, so the scenario branches can append to it. An empty result is
    // turned into null at the end.
    List messages = new ArrayList();
    List pendingErrorList = new ArrayList();
    Object binding = null;
    URL url = editor.getDocumentUrl();
    if (url != null) {
      ValidationScenario vScenario = findValidationScenario();
      
      // With no validation scenario, a transformation scenario that resolves for the document type
      // is preferred over the editor's own validator.
      if (vScenario == null) {
        Scenario scenario = findTransformScenario();
        ScenarioResolver.ResolvedScenario resolved = null;
        if (scenario != null) {
          resolved = ScenarioResolver.resolve(scenario.getXslTransformer(), 
              scenario.getType(), 
              this.editor.getDocumentType());
          if (resolved != null) {
            // The resolved scenario carries the transformation scenario's advanced options for its
            // transformer into validateUnit.
            resolved.advancedOptions = 
              scenario.getAdvancedOptions(scenario.getXslTransformer());
          }
        }
        // No transformation scenario, use the editor's own validator
        if (resolved == null) {
          // Without a resolved scenario the editor's own validator is used. If it is null, no
          // messages are collected and the method returns null.
          Validator validator = editor.getValidator();
          if (validator != null) {
            ValidationResult result = validator.validate(
                url.toString(), reader, 
                validationMode, mode);

            messages = result.getMessages();
            if (messages != null) {
              for (Iterator iter = messages.iterator(); iter.hasNext();) {
                editor.addMessage((DocumentMessage) iter.next());
              }
            }
            
            // Pending errors from the result are collected locally, and are published only if no
            // blocking errors are found below.
            if(result.getPendingErrors() != null) {
              pendingErrorList.addAll(result.getPendingErrors());
            }
          }
        } else {
          // The unit type comes from the URL. When the URL leaves it to the input, the editor's
          // document type decides it.
          ValidationUnitType requestedType = ValidationUnitType.getValidationUnitTypeFromURL(url.toString());
          if(requestedType == ValidationUnitType.VALIDATION_TYPE_DETECTED_FROM_INPUT) {
            requestedType = ValidationUnitType.getValidationUnitType(editor.getDocumentType());
          }
          ValidationUnit unit = new ValidationUnit(
              url.toString(), 
              new ValidationEngine(resolved.engineType, resolved.engineVersion), 
              resolved.engineVersion,
              resolved.useExtensions ?
                  scenario.getExtensions() : null,
              requestedType,
              null);
          ValidationRunner.validateUnit(url, unit, reader, 
              validationMode, 
              mode, 
              resolved.advancedOptions,
              messages,
              pendingErrorList);
        }
      } else {
        List distributedMessages = new ArrayList();
        Iterator iter = vScenario.getValidationUnits().iterator();
        try {
          // Every unit of the scenario is validated inside one editor session. end runs in the
          // finally block, even if a unit throws.
          EditorSession.getInstance().begin();
          while (iter.hasNext()) {
            ValidationRunner.validateUnit(url, 
                (ValidationUnit)iter.next(), reader, validationMode, 
                mode, 
                null,
                messages,
                pendingErrorList);
          }
        } finally {
          EditorSession.getInstance().end();
        }
        if (!messages.isEmpty()) {
          messages.addAll(distributedMessages);
        }
      }
      
      // pendingErrors is replaced only when no blocking errors were found. It is cleared even when
      // the new list is empty, but listeners are notified only for a non-empty list.
      if(!ErrorUtils.hasBlockingErrors(messages)) {
        pendingErrors.clear();
        
        if(!pendingErrorList.isEmpty()) {
          pendingErrors.addAll(pendingErrorList);
          notifyListeners();
        }
      }

      if (log.isDebugEnabled()) {
        log.debug("The error list is:" + messages);
      }
    } else { //important for example if file name changes and then the error status has to be updated
      // A document without a URL drops any pending errors, so its error status does not keep
      // errors from a previous location.
      pendingErrors.clear();
    }
    // An empty list is returned as null, which matches what validateContent expects.
    if (messages != null && messages.isEmpty()) {
      messages = null;
    }
    return messages;
  }
  
  /**
   * @return <code>true</code> if the last validation reported no messages.
   */
  public boolean isValid() {
    return valid;
  }
  
  /**
   * @return <code>true</code> if a unit of the associated validation scenario
   * allows automatic validation or, with no scenario, if the editor has a validator
   * that is not disabled.
   */
  public boolean allowsAutomaticValidation() {
    boolean result = false;
    ValidationScenario vScenario = findValidationScenario();
    // The scenario takes precedence. A single unit that allows automatic validation is enough.
    if (vScenario != null) {
      Iterator iter = vScenario.getValidationUnits().iterator();
      while (iter.hasNext()) {
        ValidationUnit unit = (ValidationUnit)iter.next();
        if (unit.allowAutomaticValidation()) {
          result = true;
          break;
        }
      }
    } else {
      Validator validator = editor.getValidator();
      // Without a scenario, automatic validation needs a validator that is present and not
      // disabled.
      result = validator != null && !validator.isDisabled();
    }
    return result;
  }
  
  /**
   * @return A result view.
   */
  public MessageDialogs getResultsView() {
    return messageView;
  }
  
  /**
   * Signalizes that a validation process may not be initiated because the 
   * editor is busy.
   */
  public static class BusyException extends Exception {
    
    /**
     * Constructor.
     * @param msg The message.
     */
    public BusyException(String msg) {
      super(msg);
    }
  }
}
