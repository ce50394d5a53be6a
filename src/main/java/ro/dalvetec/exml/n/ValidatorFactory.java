package ro.dalvetec.exml.n;

import java.net.MalformedURLException;

import ro.dalvetec.exml.project.c.SchemaDescriptor;

/**
 * Makes validators.
 */
public class ValidatorFactory {

  /**
   * @param schema The schema to validate against; null to use the schema the document names.
   * @return A validator on the JDK's XML Schema validation.
   * @throws MalformedURLException When the schema location is not a URL.
   */
  public static Validator createValidator(SchemaDescriptor schema) throws MalformedURLException {
    // getUrl is read once here, so the validator keeps that URL for every validation.
    return new SchemaValidator(schema == null ? null : schema.getUrl());
  }
}
