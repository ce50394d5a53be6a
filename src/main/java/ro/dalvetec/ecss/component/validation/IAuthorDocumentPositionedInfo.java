package ro.dalvetec.ecss.component.validation;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A message about a node of the Author view.
 */
public interface IAuthorDocumentPositionedInfo {

  /**
   * The data of the infos whose offset and length are offsets in the Author content.
   */
  String CONTENT_DATA = "author.content.offsets";

  /**
   * @return The node the message is about, or <code>null</code>.
   */
  AuthorNode getNode();
}
