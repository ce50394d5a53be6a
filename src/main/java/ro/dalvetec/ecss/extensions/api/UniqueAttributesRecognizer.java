package ro.dalvetec.ecss.extensions.api;

/** Recognizes attributes whose values must stay unique. */
public interface UniqueAttributesRecognizer extends Extension {
}
