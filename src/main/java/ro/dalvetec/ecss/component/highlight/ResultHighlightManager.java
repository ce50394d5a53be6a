package ro.dalvetec.ecss.component.highlight;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorCaretListenerAdapter;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.AuthorViewportComponent;
import ro.dalvetec.ecss.component.PositionedInfoRanges;
import ro.dalvetec.ecss.component.SessionOpener;
import ro.dalvetec.ecss.component.validation.IAuthorDocumentPositionedInfo;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.AuthorDocumentRoot;
import ro.dalvetec.ecss.dom.builder.PositionedInfoResolver;
import ro.dalvetec.ecss.extensions.api.AuthorCaretEvent;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.concurrent.EventDelay;
import ro.dalvetec.exml.editor.concurrent.locks.DocumentUpdateLock;
import ro.dalvetec.ui.PositionedInfoMessage;
import ro.dalvetec.ui.UiThreads;
import ro.dalvetec.ui.results.FindAllResult;
import ro.dalvetec.ui.results.PositionedResult;
import ro.dalvetec.ui.results.RangeSelectionListener;
import ro.dalvetec.ui.results.ResultType;
import ro.dalvetec.util.TaskRunner;

/**
 * Shows Find All, XPath and validation results of one author editor as document highlights and as
 * ranges on a ruler. It keeps the caret and the ruler selection in step.
 */
public class ResultHighlightManager extends ro.dalvetec.exml.editor.results.AbstractResultsManager {

  private static final Logger logger = LoggerFactory.getLogger(ResultHighlightManager.class.getName());
    
  private final ro.dalvetec.ecss.component.validation.RangeRuler rangeRuler;
  
  private final ro.dalvetec.ui.results.ResultModel resultModel;
  
  private final Descriptor descriptor;

  /**
   * The author document component.
   */
  private final AuthorComponent authorComponent;

  /**
   * Flag used to ignore the caret events if we are in the middle of a caused update.
   */
  private boolean ignoreCaretEvents = false;

  /**
   * The result types stored.
   */
  private final static ResultType[] resultTypes = new ResultType[] {
      ResultType.VALIDATION, ResultType.FIND_ALL, ResultType.XPATH };

  private ResultHighlightHandler handler;
  
  /**
   * Document update lock.
   */
  private final DocumentUpdateLock updateLock;

  private final ro.dalvetec.exml.editor.format.IndentOptionsProvider indentOptionsProvider;

  public ResultHighlightManager(
      EditorPage editorPage, 
      final AuthorComponent component,
      DocumentUpdateLock updateLock,
      ro.dalvetec.exml.editor.format.IndentOptionsProvider indentOptionsProvider
      ) {
    super(editorPage);
    this.descriptor = editorPage.getParentEditor();
    this.authorComponent = component;
    this.updateLock = updateLock;
    this.indentOptionsProvider = indentOptionsProvider;
    this.resultModel = new ro.dalvetec.ui.results.ResultModel();
    this.rangeRuler = new ro.dalvetec.ecss.component.validation.RangeRuler(authorComponent, this.resultModel, true);
    // Each stored result type gets its own handler on the ruler. The color setters below later
    // look these handlers up by type.
    for (ResultType resultType : resultTypes) {
      this.rangeRuler.setHandler(resultType, createHandler(resultType));
    }
    // This handler paints results in the viewport through the non-persistent highlighter. The
    // ruler handlers draw them on the ruler. The color setters update both.
    this.handler = new ResultHighlightHandler(component, component.getAuthorViewport().getNonPersistentHighlighter(), resultModel, resultTypes);

    // Add a selection listener, so we will update the caret position when a range is selected
    this.rangeRuler.addRangeSelectionListener(new RangeSelectionListener() {
      @Override
      public void selectionChanged(int selChangeOffset, int selChangeLength, boolean fullSelectionChange, boolean selectionIsAdjusting) {
        // Only adjusting selection changes at a real offset move the caret. An offset of -1 means
        // there is no selection.
        if (selChangeOffset != -1 && selectionIsAdjusting) {
          try {
            // While this flag is set, caretUpdated skips selectRangeAt. This keeps the caret moves
            // below from driving the ruler selection while it is already handling one.
            ignoreCaretEvents = true;
            ro.dalvetec.ui.results.RangeResult result = resultModel.getResultAt(selChangeOffset);
            if (result != null) {
              int endOffset = result.getEndOffset();
              AuthorViewportComponent authorViewport = component.getAuthorViewport();
              // The last valid caret offset is content length minus one. With a length of 100, an
              // end offset of 100 is clamped to 99.
              int maxOffset = authorViewport.getController().getDocumentRoot().getContent().getLength() - 1;
              endOffset = endOffset > maxOffset ? maxOffset: endOffset;
              // Move to the end position 
              authorViewport.moveTo(endOffset);
              // Select the range.
              authorViewport.moveTo(result.getStartOffset(), true);

              // And open the associated session.
              TaskRunner.runLater(new SessionOpener(component));
              component.requestFocus();
            } else {
              logger.warn("Invalid selection changed event. Cannot find range for index : " + selChangeOffset);
            }
          } finally {
            // The flag is cleared in finally, so an exception here cannot leave caret tracking
            // switched off.
            ignoreCaretEvents = false;
          }
        }
      }
    });

    // Add caret listener in order to determine the selected range.
    component.getAuthorViewport().addCaretListener(
        new AuthorCaretListenerAdapter(
            new EventDelay(AuthorCaretListenerAdapter.DEFAULT_DELAY)) {
          @Override
          public void caretUpdated(AuthorCaretEvent caretEvent) {
            if (!ignoreCaretEvents) {
              // Moving the caret selects the ruler range at the new offset, unless this manager is
              // itself moving the caret.
              rangeRuler.selectRangeAt(caretEvent.getOffset());
            }
          }
        });
  }

  /**
   * Creates the handler for the specified result type. 
   * 
   * @param resultType  The result type. 
   */
  private ro.dalvetec.ui.results.RangeHandler createHandler(ResultType resultType) {
    ro.dalvetec.ui.results.RangeHandler r = null;
    // Only the three stored types get a handler. Any other type yields null.
    switch (resultType) {
      case VALIDATION:
        r = new ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler();
        break;
      case FIND_ALL:
        r = new FindAllHandler();
        break;
      case XPATH:
        r = new XPathHandler();
        break;
    }
    return r;
  }

  /**
   * Update the document results.
   * 
   * @param infos             The results as DocumentPositionedInfo.
   * @param resultType        The result type.
   * @param updateType        The kind of update to perform.
   */
  @Override
  public void updateResults(
      final List<DocumentPositionedInfo> infos, 
      final ResultType resultType,
      ro.dalvetec.exml.editor.results.ResultsUpdate.UpdateType updateType) {

    if (isManagedType(resultType)) {
      switch (updateType) {
        case ADD:
          // Results and their Positions are built on the calling thread. Only the model change is
          // handed to the UI thread.
          final List<ro.dalvetec.ui.results.RangeResult> addedResults = createResults(
              descriptor.getEditorLocation().toString(), authorComponent.getAuthorViewport().getController().getDocumentRoot(), 
              infos, indentOptionsProvider.getIndentOptions(), resultType);
          UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              resultModel.addResults(addedResults, resultType);
            }
          });
          break;
        case REMOVE:
          // With no results of this type in the model, nothing is removed.
          List<ro.dalvetec.ui.results.RangeResult> existingR = resultModel.getResults(resultType);
          if (existingR != null) {
            final List<ro.dalvetec.ui.results.RangeResult> toRemove = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
            for (ro.dalvetec.ui.results.RangeResult rEx : existingR) {
              for (DocumentPositionedInfo info : infos) {
                // The match is by identity. Only the same info instances that were added earlier
                // are removed, not equal copies.
                if (rEx.getInfo() == info) {
                  toRemove.add(rEx);
                  break;
                }
              }
            }
            UiThreads.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                resultModel.removeResults(toRemove, resultType);
              }
            });
          }
          break;
        case REMOVE_ALL:
          UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              resultModel.removeAllResults(resultType);
            }
          });
          break;
        case UPDATE_ALL:
          final List<ro.dalvetec.ui.results.RangeResult> results = createResults(
              descriptor.getEditorLocation().toString(), authorComponent.getAuthorViewport().getController().getDocumentRoot(), 
              infos, indentOptionsProvider.getIndentOptions(), resultType);
          UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Removal and re-adding run in one UI task, so no other UI task runs in between.
              resultModel.removeAllResults(resultType);
              resultModel.addResults(results, resultType);
            }
          });
          break;
      }
      // The notification is submitted after the model update task for the same call.
      UiThreads.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          fireResultsUpdated(resultType, updateType);
        }
      });
    }
  }

  /**
   * @param resultType Result type.
   * @return true if the result type is managed here.
   */
  private boolean isManagedType(ResultType resultType) {
    // VALIDATION is in resultTypes but is never handled by updateResults. Validation results reach
    // the model only through refreshValidationResults.
    if (ResultType.VALIDATION == resultType) {
      return false;
    } else {
      for (ResultType r : resultTypes) {
        if (r == resultType) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return A list of the managed result types.
   */
  @Override
  public List<ResultType> getResultTypes() {
      // This is a fixed-size view backed by the shared static array. Callers cannot add or remove
      // entries.
      return Arrays.asList(resultTypes);
  }

  /**
   * Create result objects out of the given infos of the indicated result type.
   * 
   * @param docId      ID of the associated document.
   * @param root       Document root.
   * @param docInfos   List of document positioned infos to translate into results.
   * @param resultType The result type.
   * @return list of result objects.
   */
  private List<ro.dalvetec.ui.results.RangeResult> createResults(
      String docId,
      AuthorDocumentRoot root, 
      List<DocumentPositionedInfo> docInfos, 
      ro.dalvetec.exml.editor.format.IndentOptions indentOptions,
      ResultType resultType) {
    List<ro.dalvetec.ui.results.RangeResult> r = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
    // A null document id, info list or root yields an empty list, never null.
    if (docId != null && docInfos != null && root != null) {
      try {
        if (resultType == ResultType.FIND_ALL) {
          r = createFindAllResults(docInfos, resultType, root, indentOptions);
        } else if (resultType == ResultType.XPATH) {
          // For the JSON content types, XPath infos are resolved by running their XPath on the
          // controller. For other content types they are positioned through the validation path,
          // using nodes or resolved offsets.
          if ("text/json".equals(descriptor.getContentType()) || "text/json-schema".equals(descriptor.getContentType())) {
            r = createXPathResults(docInfos, resultType);
          } else {
            r = createValidationResults(docInfos, root, indentOptions, resultType);
          }
        }
      } catch (BadLocationException e) {
        logger.error("Cannot create position", e);
      }
    }
    return r;
  }

  /**
   * Create Find All results based on the given infos.
   * 
   * @param docInfos    List of document positioned infos.
   * @param resultType  The result type associated to the infos.
   * @param root        Document root.
   * @param indentOptions The indent options.
   * @return list of Find All results.
   * @throws BadLocationException could not compute the match position.
   */
  private List<ro.dalvetec.ui.results.RangeResult> createFindAllResults(List<DocumentPositionedInfo> docInfos, ResultType resultType,
      AuthorDocumentRoot root, ro.dalvetec.exml.editor.format.IndentOptions indentOptions)
      throws BadLocationException {
    List<ro.dalvetec.ui.results.RangeResult> r = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
    for (int i = 0; i < docInfos.size(); i++) {
      // Compute the range of each info.
      DocumentPositionedInfo docInfo = docInfos.get(i);
      int[] range = PositionedInfoRanges.computeRange(
          docInfo, indentOptions, root, -1);
      // Any range that is not exactly two entries long is skipped without a result.
      if (range != null && range.length == 2) {
        // The Find All range is used as returned, with no +1 on the end. computeRange therefore
        // already yields an end that suits an exclusive Position.
        Position start = root.getContent().createPosition(range[0]); 
        Position end = root.getContent().createPosition(range[1]); 
        // Positions created on the content follow later edits. They are stored on the info under
        // the "Author" key so that saveResultOffsets and clearResultsOfType can find them.
        docInfo.setTemporaryPositions(start, end, "Author");
        r.add(
            new FindAllResult(
                docInfo,
                new PositionedInfoMessage(docInfo, docInfo.getMessageProvider()), start,
                end, resultType));
      }
    }
    return r;
  }

  /**
   * Create results based on the author nodes of the given infos or on their mapped offsets.
   * 
   * @param docInfos    List of document positioned infos.
   * @param root        Document root.
   * @param indentOptions The indent options.
   * @param resultType  The result type associated to the infos.
   * @return list of results.
   * @throws BadLocationException could not compute the match position.
   */
  private List<ro.dalvetec.ui.results.RangeResult> createValidationResults(
      List<DocumentPositionedInfo> docInfos, 
      AuthorDocumentRoot root,
      ro.dalvetec.exml.editor.format.IndentOptions indentOptions, 
      ResultType resultType)
          throws BadLocationException {
    ArrayList<ro.dalvetec.ui.results.RangeResult> r = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
    
    List<IAuthorDocumentPositionedInfo> authorDocumentPositionedInfo = new ArrayList<IAuthorDocumentPositionedInfo>();
    List<DocumentPositionedInfo> otherInfo = new ArrayList<DocumentPositionedInfo>();
    for (DocumentPositionedInfo docPosInfo : docInfos) {
      if (docPosInfo instanceof IAuthorDocumentPositionedInfo) {
        // An author info without a node is dropped entirely. It goes into neither list, so it
        // produces no result.
        if (((IAuthorDocumentPositionedInfo) docPosInfo).getNode() != null) {
          authorDocumentPositionedInfo.add((IAuthorDocumentPositionedInfo) docPosInfo);
        }
      } else {
        otherInfo.add(docPosInfo);
      }
    }
    
    
    if (!authorDocumentPositionedInfo.isEmpty()) {
     
      for (IAuthorDocumentPositionedInfo aInfo : authorDocumentPositionedInfo) {
        // We are using author nodes.
        AuthorNode node = aInfo.getNode();
        // Use node offsets.
        addResult(root, resultType, r, (DocumentPositionedInfo) aInfo, 
            new int[] {node.getStartOffset(), node.getEndOffset()});
      }
    }
    
    if (!otherInfo.isEmpty()) {
      // Create offsets for the other info.
      // Only the other infos are resolved here; the author infos were added above from their nodes.
      try (PositionedInfoResolver positionResolver = new PositionedInfoResolver(root, otherInfo, indentOptions);) {
        for (DocumentPositionedInfo info : otherInfo) {
          // Translate offsets
          int[] result = positionResolver.getInterval(info);
          if (result != null && result.length == 2) {
            addResult(root, resultType, r, info, result);
          }
        }
      } catch (IOException e) {
        logger.warn("Could not close mapper.", e);
      }
    }
    return r;
  }

  /**
   * Add result and set the temporary positions to document.
   * 
   * @param root The document root.
   * @param resultType The result type.
   * @param toReturn The list where to add the result.
   * @param info The document positioned info for which the result is created.
   * @param interval The interval computed for the given positioned info.
   * @throws BadLocationException
   */
  private static void addResult(
      AuthorDocumentRoot root, 
      ResultType resultType, 
      List<ro.dalvetec.ui.results.RangeResult> toReturn, 
      DocumentPositionedInfo info, 
      int[] interval) throws BadLocationException {
    Position start = root.getContent().createPosition(interval[0]); 
    // The interval end is inclusive and the end Position is exclusive, hence the +1. For a node
    // spanning offsets 10 to 25, the positions are 10 and 26, so the highlight covers all 16
    // characters.
    Position end = root.getContent().createPosition(interval[1] + 1); 
    info.setTemporaryPositions(start, end, "Author");
    toReturn.add(
        new PositionedResult(
            info, 
            new PositionedInfoMessage(info, info.getMessageProvider()), start, 
            end, resultType));
  }

  /**
   * Create XPath results from the given doc infos. 
   * 
   * @param docInfos List of doc infos (custom infos, contains XPath)
   * @param resultType The result type associated to the infos.
   * @return List of XPath results.
   * @throws BadLocationException 
   */
  private List<ro.dalvetec.ui.results.RangeResult> createXPathResults(
      List<DocumentPositionedInfo> docInfos, 
      ResultType resultType) throws BadLocationException {
    List<ro.dalvetec.ui.results.RangeResult> toReturn = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
    DocumentController controller = ((AuthorAccessImpl) authorComponent.getAuthorAccess()).getController();
    for (int i = 0; i < docInfos.size(); i++) {
      DocumentPositionedInfo docInfo = docInfos.get(i);
      if (docInfo instanceof ro.dalvetec.exml.editor.xmleditor.xpath.XPathPositionedInfo) {
        String xpath = ((ro.dalvetec.exml.editor.xmleditor.xpath.XPathPositionedInfo) docInfo).getXPath();
        try {
            AuthorNode[] nodes = 
                controller.findNodesByXPath(xpath, true, true, true);
            // When the XPath matches several nodes, only the first one is highlighted.
            if (nodes != null && nodes.length > 0) {
              // Use only the first result ?
              Position start = controller.createPositionInContent(
                  nodes[0].getStartOffset()); 
              // The node end offset is inclusive, so +1 gives an exclusive end position, the same
              // as in addResult.
              Position end = controller.createPositionInContent(
                  nodes[0].getEndOffset() + 1); 
              docInfo.setTemporaryPositions(start, end, "Author");
              toReturn.add(
                  new PositionedResult(
                      docInfo, 
                      new PositionedInfoMessage(docInfo, docInfo.getMessageProvider()), 
                      start, 
                      end, resultType));              
            }
          } catch (AuthorOperationException e) {
            if (logger.isDebugEnabled()) {
              logger.debug("Could not deremine the XPath location: " + xpath, e);
            }
          }
      }
    }
    return toReturn;
  }

  /**
   * Get the range ruler used to handle the results.
   * 
   * @return The range ruler used for results.
   */
  public ro.dalvetec.ecss.component.validation.RangeRuler getRangeRuler() {
    return rangeRuler;
  }

  /**
   * Get the result model.
   * 
   * @return The result model.
   */
  public ro.dalvetec.ui.results.ResultModel getResultModel() {
    return resultModel;
  }

  /**
   * Select the next range. 
   * 
   * @return true if the a next range was found.
   */
  public boolean selectNextRange() {
    boolean b = false;
    if (rangeRuler != null) {
      b = rangeRuler.selectNextRange();
    } else {
      logger.warn("Cannot select next range because range ruler is not created.");
    }
    return b;
  }

  /**
   * Select the previous range. 
   * 
   * @return true if a previous range was found.
   */
  public boolean selectPreviousRange() {
    boolean b = false;
    if (rangeRuler != null) {
      b = rangeRuler.selectPreviousRange();
    } else {
      logger.warn("Cannot select previous range because range ruler is not created.");
    }
    return b;
  }

  /**
   * Refresh validation results.
   * 
   * @param list List of document positioned infos.
   * @param infosType Type of document infos.
   */
  public void refreshValidationResults(List<DocumentPositionedInfo> list, final int infosType) {
    try {
      // The lock is held while the validation results are built. The model update itself is queued
      // to the UI thread and may run after unlock.
      updateLock.lock();
      final List<ro.dalvetec.ui.results.RangeResult> validationResults = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
      if (list != null) {
        validationResults.addAll(
            ro.dalvetec.ecss.component.validation.ValidationResultsFactory.createResults( 
                descriptor.getEditorLocation().toString(),
                authorComponent.getAuthorViewport().getController(), 
                list, 
                indentOptionsProvider.getIndentOptions(),
                updateLock,
                ResultType.VALIDATION)
        );
      }

      // count is the number of infos passed in, or 0 for a null list. It is not the number of
      // results that could be positioned.
      final int count = list != null ? list.size() : 0;
      // Update the model
      UiThreads.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // Set model
              resultModel.removeAllResults(ResultType.VALIDATION);
              resultModel.setResults(validationResults, count, infosType);
              
              // Update selection.
              if (resultModel.getResultCount() == 0) {
                rangeRuler.setSelectedResult(null);
              } else {
                rangeRuler.selectRangeAt(authorComponent.getAuthorViewport().getCaretOffset());
              }
            }
          });
    } finally {
      updateLock.unlock();
    }
  }

  /**
   * Clear results.
   */
  public void clearResults() {
    resultModel.clear();
  }

  /**
   * Set error color.
   * 
   * @param c The color.
   */
  public void setErrorColor(Color c) {
    ro.dalvetec.ui.results.RangeHandler handler = rangeRuler.getHandlers().get(ResultType.VALIDATION);
    if (handler instanceof ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler) {
      ((ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler)handler).setErrorColor(c);
    }
    this.handler.setErrorColor(c);
    this.rangeRuler.repaint();
  }

  /**
   * Set warning color.
   * 
   * @param c The color.
   */
  public void setWarningColor(Color c) {
    ro.dalvetec.ui.results.RangeHandler handler = rangeRuler.getHandlers().get(ResultType.VALIDATION);
    if (handler instanceof ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler) {
      ((ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler)handler).setWarningColor(c);
    }
    this.handler.setWarningColor(c);
    this.rangeRuler.repaint();
  }

  /**
   * Set info color.
   * 
   * @param c The color.
   */
  public void setInfoColor(Color c) {
    ro.dalvetec.ui.results.RangeHandler handler = rangeRuler.getHandlers().get(ResultType.VALIDATION);
    if (handler instanceof ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler) {
      ((ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler)handler).setInfoColor(c);
    }
    this.handler.setInfoColor(c);
    this.rangeRuler.repaint();
  }

  /**
   * Set find color.
   * 
   * @param c The color.
   */
  public void setFindColor(Color c) {
    ro.dalvetec.ui.results.RangeHandler handler = this.rangeRuler.getHandlers().get(ResultType.VALIDATION);
    if (handler instanceof ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler) {
      ((ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler)handler).setFindColor(c);
    }
    this.handler.setFindColor(c);
    this.rangeRuler.repaint();
  }

  /**
   * Set completion color.
   * 
   * @param c The color.
   */
  public void setCompletionColor(Color c) {
    ro.dalvetec.ui.results.RangeHandler handler = this.rangeRuler.getHandlers().get(ResultType.VALIDATION);
    if (handler instanceof ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler) {
      ((ro.dalvetec.contentcompletion.ranges.ValidationRangeHandler)handler).setCompletionColor(c);
    }
    this.rangeRuler.repaint();
  }

  /**
   * Clear results of any type but VALIDATION.
   */
  @Override
  protected void clearPositionedResults() {
    // VALIDATION results survive this call. They are replaced only through
    // refreshValidationResults.
    for (ResultType resultType : resultTypes) {
      if (ResultType.VALIDATION != resultType) {
        // Clear the positions and the results.
        clearResultsOfType(resultType);
      }
    }
  }

  /**
   * Clear results of the specified type.
   * 
   * @param resultType The result type.
   */
  private void clearResultsOfType(ResultType resultType) {
    // The temporary positions are cleared on each info before its result is removed, so that no
    // info keeps Positions from a dropped result.
    List<ro.dalvetec.ui.results.RangeResult> existingResults = resultModel.getResults(resultType);
    if (existingResults != null) {
      for (ro.dalvetec.ui.results.RangeResult result : existingResults) {
        if (result.getInfo() instanceof DocumentPositionedInfo) {
          DocumentPositionedInfo info = (DocumentPositionedInfo) result.getInfo();
          info.setTemporaryPositions(null, null, "Author");
        }
      }
      resultModel.removeAllResults(resultType);
    }
  }

  /**
   * Save start and end position offsets in case of content node positions and optionally clear the positions.
   * 
   * @param clear If true, the temporary positions are also cleared.
   */
  @Override
  protected void saveResultOffsets(boolean clear) {
    // VALIDATION results are skipped. Only Find All and XPath infos are saved here.
    for (ResultType resultType : resultTypes) {
      if (ResultType.VALIDATION != resultType) {
        List<ro.dalvetec.ui.results.RangeResult> existingResults = resultModel.getResults(resultType);
        if (existingResults != null) {
          for (ro.dalvetec.ui.results.RangeResult result : existingResults) {
            if (result.getInfo() instanceof DocumentPositionedInfo) {
              DocumentPositionedInfo info = (DocumentPositionedInfo) result.getInfo();
              if (info.getStartEndPositions("Author") != null) {
                Position[] positions = info.getStartEndPositions("Author");
                // Only infos whose data is CONTENT_DATA get their offset and length rewritten from
                // the live positions. Positions at 40 and 52 give offset 40 and length 12.
                if (IAuthorDocumentPositionedInfo.CONTENT_DATA.equals(info.getData())) {
                  info.setOffset(positions[0].getOffset());
                  info.setLength(positions[1].getOffset() - positions[0].getOffset());
                }
                // Positions are cleared only after the offsets have been saved from them.
                if (clear) {
                  info.setTemporaryPositions(null, null, "Author");
                }
                
              }
            }
          }
        }
      }
    }
  }

  /** {@inheritDoc}  */
  @Override
  public void setResultColor(Color color, ResultType resultType) {
    // Only FIND_ALL and XPATH colors are applied here. Any other type is ignored, because
    // validation colors have their own setters.
    switch (resultType) {
    case FIND_ALL:
      ro.dalvetec.ui.results.RangeHandler handler = rangeRuler.getHandlers().get(ResultType.FIND_ALL);
      if (handler instanceof FindAllHandler) {
        ((FindAllHandler)handler).setColor(color);
      }
      this.handler.setResultColor(color, resultType);
      rangeRuler.repaint();
      break;
    case XPATH:
      handler = rangeRuler.getHandlers().get(ResultType.XPATH);
      if (handler instanceof XPathHandler) {
        ((XPathHandler)handler).setColor(color);
      }
      this.handler.setResultColor(color, resultType);
      rangeRuler.repaint();
      break;
    }
  }

  /** {@inheritDoc}  */
  @Override
  public List<ro.dalvetec.ui.results.RangeResult> getResultsAt(int caretOffset, ResultType resultType) {
    List<ro.dalvetec.ui.results.RangeResult> resultsAt = new ArrayList<ro.dalvetec.ui.results.RangeResult>();
    // With no results of this type in the model, there is none at the offset.
    List<ro.dalvetec.ui.results.RangeResult> typeResults = resultModel.getResults(resultType);
    for (ro.dalvetec.ui.results.RangeResult result : typeResults != null ? typeResults
        : new ArrayList<ro.dalvetec.ui.results.RangeResult>()) {
      // The break relies on the model listing results of this type by ascending start offset. Once
      // a result starts after the caret, no later one can contain it. With unordered results,
      // matches would be missed.
      if (result.getStartOffset() > caretOffset) {
        // Not a hope to find it.
        break;
      } else {
        int endOffset = result.getEndOffset();
        if (result instanceof ro.dalvetec.ui.results.ExtendedRangeResult) {
          endOffset = ((ro.dalvetec.ui.results.ExtendedRangeResult) result).getHighlightEndOffset();
        }
        if (result.getType() == resultType 
            && result.getStartOffset() <= caretOffset && caretOffset < endOffset) {
          resultsAt.add(result);
        }
      }
    }
    return resultsAt;
  }

  /** {@inheritDoc}  */
  @Override
  public List<? extends ro.dalvetec.ui.results.RangeResult> getResults(ResultType resultType) {
    return resultModel.getResults(resultType);
  }

  public void setRulerVisible(boolean visible) {
    rangeRuler.setVisible(visible);
  }
  
  public boolean isRulerVisible() {
    return rangeRuler.isVisible();
  }
}
