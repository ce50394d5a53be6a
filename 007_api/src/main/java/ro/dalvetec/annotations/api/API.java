package ro.dalvetec.annotations.api;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks how a type belongs to the API.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface API {
  /**
   * @return How the type may be used.
   */
  APIType type();

  /**
   * @return Whether the source is public.
   */
  SourceType src();
}
