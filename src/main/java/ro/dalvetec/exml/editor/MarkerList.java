package ro.dalvetec.exml.editor;

/**
 * The markers shown beside a page.
 */
public interface MarkerList {
}
