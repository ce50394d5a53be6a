package ro.dalvetec.ecss.extensions.api.node;

/** An element standing for referenced content (an entity or a content reference). */
public interface AuthorReferenceNode extends AuthorElement {
}
