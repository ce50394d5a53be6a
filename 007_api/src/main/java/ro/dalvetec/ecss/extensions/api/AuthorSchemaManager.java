package ro.dalvetec.ecss.extensions.api;

/** Answers schema questions about the document. */
public interface AuthorSchemaManager {
}
