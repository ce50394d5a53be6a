package ro.dalvetec.ecss.dom.builder.listener;

import ro.dalvetec.ecss.dom.NodeImpl;

/** Told of each node the document builder finishes. */
public interface BuildListener {
  void nodeBuilt(NodeImpl node);
}
