package ro.dalvetec.exml.editor;

/**
 * The marks of the changes made in a page.
 */
public interface ModificationMarks {
}
