package ro.dalvetec.ecss.extensions.api;

/** Filters the styles computed for nodes. */
public interface StylesFilter extends Extension {
}
