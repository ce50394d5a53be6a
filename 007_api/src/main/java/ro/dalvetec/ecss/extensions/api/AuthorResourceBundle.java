package ro.dalvetec.ecss.extensions.api;

/** Translated messages of a framework. */
public interface AuthorResourceBundle {
  String getMessage(String key);
}
