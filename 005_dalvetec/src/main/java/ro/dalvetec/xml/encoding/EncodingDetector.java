package ro.dalvetec.xml.encoding;

/**
 * Finds the encoding of documents.
 */
public class EncodingDetector {
}
