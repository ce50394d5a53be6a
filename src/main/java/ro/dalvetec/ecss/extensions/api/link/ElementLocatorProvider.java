package ro.dalvetec.ecss.extensions.api.link;

/** Finds the element a link points to. */
public interface ElementLocatorProvider extends ro.dalvetec.ecss.extensions.api.Extension {
}
