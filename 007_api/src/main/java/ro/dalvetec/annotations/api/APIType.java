package ro.dalvetec.annotations.api;

/**
 * How an API type may be used.
 */
public enum APIType {
  /** For the product's own use. */
  INTERNAL
}
