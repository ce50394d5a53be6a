package ro.dalvetec.ecss.webapp.spellcheck;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import morfologik.speller.Speller;
import morfologik.stemming.Dictionary;
import morfologik.stemming.DictionaryAttribute;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.SpellCheckingProblemInfo;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.webapp.WebappSpellchecker;
import ro.dalvetec.exml.workspace.api.util.TextChunkDescriptor;

/**
 * Checks the spelling of a document's text (not of its comments and processing instructions)
 * with Morfologik and the American English dictionary that LanguageTool ships.
 */
public class WebappSpellcheckerImpl implements WebappSpellchecker {

  /**
   * A word is a run of letters, optionally joined by straight or curly apostrophes. "don't" is one
   * word, "rock-n-roll" is three, and digits split words.
   */
  private static final Pattern WORD = Pattern.compile("\\p{L}+(?:['\u2019]\\p{L}+)*");

  private final AuthorDocumentController controller;

  public WebappSpellcheckerImpl(AuthorDocumentController controller) {
    this.controller = controller;
  }

  /** The dictionary, read once. */
  private static class English {
    /**
     * This holder class reads the dictionary on the first call to check. A read failure fails that
     * call and makes later ones throw NoClassDefFoundError.
     */
    static final Dictionary DICTIONARY;
    static {
      try {
        DICTIONARY = Dictionary.read(English.class.getResource("/org/languagetool/resource/en/hunspell/en_US.dict"));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /**
   * @return The runs of text between the node markers in the range, each with its offset.
   */
  @Override
  public List<TextChunkDescriptor> getTextDescriptors(int start, int end) {
    List<TextChunkDescriptor> chunks = new ArrayList<>();
    try {
      addTextChunks(controller.getAuthorDocumentNode(), start, end, chunks);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    return chunks;
  }

  private void addTextChunks(AuthorParentNode parent, int start, int end, List<TextChunkDescriptor> chunks)
      throws BadLocationException {
    // Text runs are the gaps after the parent's start marker and after each child's end marker.
    // For a parent at 10..20 with a child at 12..15, the runs are [11,12) and [16,20).
    int from = parent.getStartOffset() + 1;
    for (AuthorNode child : parent.getContentNodes()) {
      addTextChunk(from, child.getStartOffset(), start, end, chunks);
      if (child instanceof AuthorParentNode) {
        addTextChunks((AuthorParentNode) child, start, end, chunks);
      }
      from = child.getEndOffset() + 1;
    }
    addTextChunk(from, parent.getEndOffset(), start, end, chunks);
  }

  /** Adds the text of [from, to) that is in [start, end]. */
  private void addTextChunk(int from, int to, int start, int end, List<TextChunkDescriptor> chunks)
      throws BadLocationException {
    // [start, end] is inclusive, hence end + 1. start 5 and end 8 on the run [3,20) give [5,9).
    from = Math.max(from, start);
    to = Math.min(to, end + 1);
    if (from < to) {
      DocumentImpl doc = (DocumentImpl) controller.getAuthorDocumentNode();
      chunks.add(new TextChunkDescriptor(doc.getContent().getString(from, to - from), from));
    }
  }

  /**
   * @return The words the dictionary does not know, with their offsets (the end exclusive) and
   *         the words it proposes instead.
   */
  @Override
  public List<SpellCheckingProblemInfo> check(List<TextChunkDescriptor> chunks) {
    // A new Speller is made for each call, over the one shared dictionary.
    Speller speller = new Speller(English.DICTIONARY);
    String language = English.DICTIONARY.metadata.getAttributes().get(DictionaryAttribute.LOCALE);
    List<SpellCheckingProblemInfo> problems = new ArrayList<>();
    for (TextChunkDescriptor chunk : chunks) {
      Matcher word = WORD.matcher(chunk.getCharSequence());
      while (word.find()) {
        if (speller.isMisspelled(word.group())) {
          // Offsets are document offsets: the chunk's offset plus the word's position within the
          // chunk.
          problems.add(new SpellCheckingProblemInfo(chunk.getStartOffset() + word.start(),
              chunk.getStartOffset() + word.end(), word.group(), language, speller.findReplacements(word.group())));
        }
      }
    }
    return problems;
  }
}
