package ro.dalvetec.ecss.extensions.api;

/** Gives the row and column spans of table cells. */
public interface AuthorTableCellSpanProvider extends Extension {
}
