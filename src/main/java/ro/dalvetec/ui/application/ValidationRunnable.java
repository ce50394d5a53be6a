package ro.dalvetec.ui.application;

/**
 * The work of a validation.
 */
public interface ValidationRunnable extends Runnable {

  /**
   * Redeclared unchanged, so any Runnable lambda also fits this type.
   */
  @Override
  void run();
}
