package ro.dalvetec.ecss;

import ro.dalvetec.document.DocumentPositionedInfo;

/** Receives the problems found while a document is built. */
public interface ProblemReporter {
  /**
   * Reports one problem found while building, with its severity and its place in the document.
   */
  void report(int severity, DocumentPositionedInfo info);
}
