package ro.dalvetec.ecss.extensions.api;

/** The root of the classes loaded as extensions of a framework. */
public interface Extension {
  /**
   * Every loaded extension, bundles included, must give a description.
   */
  String getDescription();
}
