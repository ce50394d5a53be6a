package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.SpellCheckingProblemInfo;
import ro.dalvetec.exml.workspace.api.util.TextChunkDescriptor;

/**
 * The spell checker of a document; given by the document model.
 */
public interface WebappSpellchecker {

  /**
   * @return The text of the range, in chunks.
   */
  List<TextChunkDescriptor> getTextDescriptors(int start, int end);

  /**
   * @return The misspelled words in the chunks.
   */
  List<SpellCheckingProblemInfo> check(List<TextChunkDescriptor> chunks) throws IOException;
}
