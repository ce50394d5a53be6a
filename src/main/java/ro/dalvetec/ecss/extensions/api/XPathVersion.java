/*
 * Names the XPath versions a query can be evaluated with.
 */
package ro.dalvetec.ecss.extensions.api;

public enum XPathVersion { XPATH_1_0, XPATH_2_0, XPATH_3_0 }
