package ro.dalvetec.ecss.extensions.api.access;

/** Attributes of one editing session, by name. */
public interface EditingSessionContext {
  /**
   * Values are untyped: a reader casts to whatever the writer stored under that name.
   */
  Object getAttribute(String name);
  void setAttribute(String name, Object value);
}
