package ro.dalvetec.qa.testcategories;

/**
 * Marker interface for tests in this category, which run first.
 */
public interface RunFirstTestCategory {

}
