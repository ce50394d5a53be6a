package ro.dalvetec.ecss.dom.builder;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.PositionedInfoMapper;
import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.ecss.dom.DocumentNode;
import ro.dalvetec.exml.editor.context.EditorContext;
import ro.dalvetec.exml.options.OptionsManager;

/**
 * Resolves DocumentPositioned info to ranges in the specified document.
 */
public class PositionedInfoResolver extends PositionedInfoMapper{
  
  /**
   * The logger
   */
  private static final Logger logger = LoggerFactory.getLogger(PositionedInfoResolver.class.getName());
  /**
   * Content fragment.
   */
  private ContentFragment contentFragment;
  /**
   * Document for which the resolving is done. 
   */
  private final DocumentModel document;
  /**
   * Editor context.
   */
  private final EditorContext editorContext;
  
  /**
   * Constructor.
   * 
   * @param doc The editor type document for which we resolve the DocumentPositioned info positions.
   * @param dpiList List of DocumentPositionedInfo to verify and resolve.
   * @param context The current context used.
   */
  public PositionedInfoResolver(
          DocumentModel doc, List<DocumentPositionedInfo> dpiList, EditorContext context) {
    super(dpiList, doc.getSystemID());
    this.document = doc;
    this.editorContext = context;
    
    // Infos are resolved in the constructor, which calls buildContent and so reads the format
    // option.
    resolveInfos();
  }
  
  @Override
  protected Object getRootNode() {
    Object object = null;
    if (contentFragment != null) {
      object = contentFragment.getRoot();
    }
    return object;
  }
  
  @Override
  protected void buildContent() throws IOException {
    contentFragment = ContentFragmentFactory.create(document, editorContext);
    try {
      int formatOptions = OptionsManager.getInstance().getInteger("author.format.content");
      // Format option zero selects the third flag passed to process.
      contentFragment.process(this, true, formatOptions == 0, false);
    } catch (PositionedInfoMapper.CancelException e1) {
      // Ignored.
    } catch (IOException e1) {
      logger.error(e1.getMessage(), e1);
    }
  }
  
  /**
   * Get the interval for the specified dpi.
   * 
   * @param dpi The dpi.
   * @return An int[] with the interval, or <code>null</code> if no match in the document.
   */
  public int[] getInterval(DocumentPositionedInfo dpi) {
    // -1 marks no node seen yet. The interval spans the smallest start and largest end over all
    // nodes, for example nodes [5,9] and [3,7] give [3,9].
    int firstStart = -1;
    int lastEnd = -1;
    List<?> nodes = infoNodes.get(dpi);
    if (nodes != null) {
      for (int i = 0; i < nodes.size(); i++) {
        DocumentNode referredNode = (DocumentNode) nodes.get(i);
        if (firstStart == -1) {
          firstStart = referredNode.getStartOffset();
        } else {
          firstStart = Math.min(firstStart, referredNode.getStartOffset());
        }
        
        if (lastEnd == -1) {
          lastEnd = referredNode.getEndOffset();
        } else {
          lastEnd = Math.max(lastEnd, referredNode.getEndOffset());
        }
      }
    } else {
      logger.debug("Corresponding nodes not found for dpi while computing interval: {}", dpi);
    }

    int[] posInterval = null;
    if (firstStart != -1 && lastEnd != -1) {
      posInterval = new int[] {firstStart, lastEnd};
    } else {
      logger.debug("Interval for dpi is empty: {}", dpi);
    }

    return posInterval;
  }
  
  /**
   * Get the first offset in document for the given DocumentPositioned info. For elements it will be the start
   * tag offset, for text it will be the first offset of the text.
   * 
   * @param dpi The DocumentPositioned info instance.
   * @return The corresponding first offset in document.
   */
  public int getFirstOffset(DocumentPositionedInfo dpi) {
    int result = -1;
    
    List<?> nodes = infoNodes.get(dpi);
    
    if (nodes != null && !nodes.isEmpty()) {
      DocumentNode referredNode = (DocumentNode) nodes.get(0);

      // Type 1 marks an element node
      if (referredNode.getType() == DocumentNode.ELEMENT) {
        result = referredNode.getStartOffset();
      } else {
        result = referredNode.getStartOffset() + 1;
      }
    }
    
    return result;
  }
  
}
