package ro.dalvetec.ecss.extensions.api;

/** Gives and changes the widths of table columns. */
public interface AuthorTableColumnWidthProvider extends Extension {
}
