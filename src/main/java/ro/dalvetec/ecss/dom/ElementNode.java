package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/** An element as the document builder sees it: the node that holds the content being parsed. */
public interface ElementNode extends AuthorElement {
}
