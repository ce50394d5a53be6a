package ro.dalvetec.ecss.extensions.api;

/** Edits attribute values. */
public interface AttributesValueEditor extends Extension {
}
