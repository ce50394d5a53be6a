package ro.dalvetec.ecss.dom;

/** A processing instruction; its "target data" text lies in the content between its two markers. */
public class ProcessingInstructionImpl extends CommentImpl {
  public ProcessingInstructionImpl() {
    // Type PI, so a parent's text skips it as it skips comments.
    super(NODE_TYPE_PI);
  }
}
