package ro.dalvetec.annotations.api;

/**
 * Whether the source of an API type is published.
 */
public enum SourceType {
  /** Not published. */
  PRIVATE
}
