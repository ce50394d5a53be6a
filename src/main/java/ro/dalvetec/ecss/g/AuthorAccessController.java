package ro.dalvetec.ecss.g;

/** Tells whether the document may be changed. */
public interface AuthorAccessController {
  /**
   * Edit permission and the read-only state are reported separately.
   */
  boolean hasEditPermission();
  boolean isReadOnly();
}
