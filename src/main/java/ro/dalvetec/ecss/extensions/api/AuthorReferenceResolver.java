package ro.dalvetec.ecss.extensions.api;

/** Resolves references (entities, content references) to their content. */
public interface AuthorReferenceResolver extends Extension {
}
