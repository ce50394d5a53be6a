package ro.dalvetec.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a type of the public extension API with its kind and source visibility. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface API {
  /**
   * Kept at runtime, so both values can be read by reflection.
   */
  APIType type();
  SourceType src();
}
