package ro.dalvetec.ui.filter;

/**
 * Chooses which actions a page offers.
 */
public interface ActionFilter {
}
