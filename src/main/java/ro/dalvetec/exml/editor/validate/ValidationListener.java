package ro.dalvetec.exml.editor.validate;

/**
 * Told when a validation leaves errors pending.
 */
public interface ValidationListener {

  void onValidationDone(ValidationEvent event);
}
