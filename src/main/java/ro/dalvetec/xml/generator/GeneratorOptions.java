package ro.dalvetec.xml.generator;

import java.io.File;
import java.util.List;

import org.apache.xerces.xs.XSElementDeclaration;

import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * What the caller of the generator (its options dialog) chose, and the questions the generator
 * asks the user.
 */
public interface GeneratorOptions {

  List<Settings> getSettingsList();

  SchemaInfo getSchemaInfo();

  ProxyNamespaceMapping getNamespaceMapping();

  String getTargetNamespace();

  int getInstancesCount();

  String getProxyNamespace();

  String getProxyPrefix();

  File getOutputDirectory();

  XSElementDeclaration getRootElement();

  boolean isOpenFirstInstance();

  /**
   * True opens a first instance that is over the size limit.
   */
  boolean confirmOpenLargeFile(File file);

  void showMessage(String message);

  /**
   * Asked at most once per generate call, when output passes the threshold. False cancels the
   * generation.
   */
  boolean confirmContinue(long bytesWritten);

  /**
   * Optional elements deeper than this are skipped. Required ones are still written.
   */
  int getMaxRecursionDepth();
}
