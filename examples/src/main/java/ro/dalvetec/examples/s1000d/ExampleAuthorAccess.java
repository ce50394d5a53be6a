package ro.dalvetec.examples.s1000d;

import java.util.ResourceBundle;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorWorkspaceAccess;

/**
 * The editor's author access as a host hands it to the S1000D image dialogs: the extension's
 * messages and the host's error display. The dialogs read no document, so this host opens none.
 */
public class ExampleAuthorAccess implements AuthorAccess {

  /**
   * The bundle is loaded once per instance; if it cannot be found, construction throws
   * MissingResourceException.
   */
  private final ResourceBundle messages =
      ResourceBundle.getBundle("ro/dalvetec/ecss/extensions/s1000d/translation");
  private final AuthorWorkspaceAccess workspaceAccess;

  /**
   * @param workspaceAccess How the host shows errors.
   */
  public ExampleAuthorAccess(AuthorWorkspaceAccess workspaceAccess) {
    this.workspaceAccess = workspaceAccess;
  }

  @Override
  public AuthorResourceBundle getAuthorResourceBundle() {
    return new AuthorResourceBundle() {
      @Override
      public String getMessage(String key) {
        // An unknown key throws MissingResourceException rather than returning null.
        return messages.getString(key);
      }

      @Override
      public String composeMessage(String text) {
        // Every key found anywhere in the text is replaced by its message, in keySet order; text
        // already replaced is searched again by later keys.
        for (String key : messages.keySet()) {
          text = text.replace(key, messages.getString(key));
        }
        return text;
      }
    };
  }

  @Override
  public AuthorWorkspaceAccess getWorkspaceAccess() {
    return workspaceAccess;
  }

  @Override
  public AuthorDocumentController getDocumentController() {
    // No document is open in this host.
    return null;
  }

  @Override
  public AuthorEditorAccess getEditorAccess() {
    // No editor is open in this host.
    return null;
  }
}
