/*
 * Overrides two inherited frame descriptor queries with constants, so the component application
 * reports a fixed name and counts as the main installed product.
 */
package ro.dalvetec.ecss.extensions.api.component;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.exml.AuthorFrameDescriptor;

/** 
 * Frame descriptor for ECSS application.
 */
@API ( type=APIType.INTERNAL, src=SourceType.PRIVATE )
public class AuthorComponentFrameDescriptor extends AuthorFrameDescriptor {
  /**
   * @see ro.dalvetec.exml.AuthorFrameDescriptor#getApplicationName()
   */
  public String getApplicationName() {
    // A fixed literal, so every call returns the same name.
    return "<oXygen/> XML Author Component";
  }
  
  /**
   * @see ro.dalvetec.exml.AuthorFrameDescriptor#isMainInstalledProduct()
   */
  public boolean isMainInstalledProduct() {
    // Always true here, for any caller checking the inherited flag.
    return true;
  }
}
