package com.valtevik.devhelper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.text.BadLocationException;

import ro.dalvetec.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.css.CssInspectorModel;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.ElementStylesDescriptor;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.RuleDescriptor;
import ro.dalvetec.ecss.css.CssInspectorResolvedModel.RuleLocatorDescriptor;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.WebappCompatible;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation for getting the css inspector model of the element at caret
 *
 */
@WebappCompatible
@WebappRestSafe
public class GetCssInspectorModelOperation extends AuthorOperationWithResult {

  /**
   * The StringWriter given to createRenderer is never closed; closing a StringWriter has no
   * effect, so the warning is suppressed.
   */
  @SuppressWarnings("resource")
  @Override
  public String doOperation(
      AuthorDocumentModel model,
      ArgumentsMap args) 
          throws IllegalArgumentException, AuthorOperationException {
    
    CssInspectorModel cssModel = doOperationInternal(model);
    
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      // Without this, a model part with no serializable properties makes Jackson throw instead of
      // writing an empty JSON object.
      objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
      
      return objectMapper.writeValueAsString(cssModel);
    } catch (JsonProcessingException e) {
      // Wrapped so that a serialization failure surfaces as the operation's declared exception
      // type.
      throw new AuthorOperationException(e.getMessage(), e);
    }
  }

  /**
   * Computes the css inspector model of the element at caret.
   */
  CssInspectorModel doOperationInternal(AuthorDocumentModel model)
      throws AuthorOperationException {
    
    AuthorParentNode elementAtCaret = getElementAtCaret(model);

    // Retrieve css inspector model
    CssInspectorModel cssModel = 
        model.createRenderer(new StringWriter())
            .getResolvedStylesDescriptor(elementAtCaret);
    
    
    // Only whether the variable is present matters, not its value; when it is present, locations
    // are returned unchanged.
    boolean isTestServerAddon = System.getenv("OXYGEN_INSTALL_DIR_URL") != null;
    
    // Scrub paths 
    if (!isTestServerAddon) {
      hideAbsolutePaths(cssModel);
    }
    
    return cssModel;
  }

  /**
   * Remove absolute locations from the css inspector model.
   * 
   * @param cssModel Css inspector model data.
   */
  private void hideAbsolutePaths(CssInspectorModel cssModel) {
    
    // Process authored styles: element, pseudo etc
    CssInspectorResolvedModel resolvedModel = cssModel.getResolvedModel();
    
    // element
    List<ElementStylesDescriptor> elementStyles = resolvedModel.getElementStyles();
    hideAbsolutePaths(elementStyles);
    
    // ::marker
    List<ElementStylesDescriptor> markerStyles = resolvedModel.getMarkerPseudoElementStyles();
    hideAbsolutePaths(markerStyles);
    
    // ::before
    Map<Integer, List<ElementStylesDescriptor>> beforeStyles = resolvedModel.getBeforePseudoElementStyles();
    // Pseudo-element styles are grouped under Integer keys; every group is scrubbed and the keys
    // themselves are not used.
    for (Entry<Integer, List<ElementStylesDescriptor>> entry : beforeStyles.entrySet()) {
      hideAbsolutePaths(entry.getValue());
    }
    
    // ::after
    Map<Integer, List<ElementStylesDescriptor>> afterStyles = resolvedModel.getAfterPseudoElementStyles();
    for (Entry<Integer, List<ElementStylesDescriptor>> entry : afterStyles.entrySet()) {
      hideAbsolutePaths(entry.getValue());
    }
  }

  /**
   * Scrub all paths. 
   */
  private void hideAbsolutePaths(List<ElementStylesDescriptor> elementStyles) {
    // Handle element styles
    for (ElementStylesDescriptor elementStyle : elementStyles) {
      List<RuleDescriptor> rules = elementStyle.getRulesDescriptors();
      for (RuleDescriptor rule : rules) {
        RuleLocatorDescriptor locator = rule.getLocator();
        // Locations are replaced in place on the model, so callers see the scrubbed values. Each
        // locator and its location must be non-null here.
        locator.setLocation(hideAbsolutePath(locator.getLocation()));
      }
    }
  }

  /**
   * Scrub the location.
   * 
   * @param location  Location to be processed
   * @return  The path, modified in case of absolute locations.
   */
  private String hideAbsolutePath(String location) {
    String toReturn = null;
    // Only file: locations are rewritten, into a data-dir relative path or a bare file name. A
    // jar: location is stripped of its prefix and re-checked, e.g. jar:file:/x/lib.jar!/a.css
    // continues as file:/x/lib.jar!/a.css.
    if (location.startsWith("file:")) {
      // This is a local file, those can display absolute paths
      try {
        URL localFileUrl = new URL(location);
        File localFile = URLUtil.getFileFromFileUrl(localFileUrl, false, false, false);
        if (FileSystemUtil.isAncestor(DatadirDetector.dataDir, localFile)) { 
          // If its a file from the local data dir on the server just return the relative
          // path of the file in the local data directory.
          toReturn = URLUtil.makeRelative(DatadirDetector.dataDir.toURI().toURL(), localFileUrl);
        } else {
          // This is outside the datadir, just take its name
          toReturn = URLUtil.extractFileName(location);
        }
      } catch (MalformedURLException e) {
        // Never happens
        toReturn = URLUtil.extractFileName(location);
      }
    } else if (location.startsWith("jar:")) {
      // This is a URL inside a jar archive, remove the prefix and process the rest
      toReturn = hideAbsolutePath(location.substring("jar:".length()));
    } else {
      // Not a local location, keep it as it is
      toReturn = location;
    }
    return toReturn;
  }

  /**
   * Get the element at cursor.
   * 
   * @param model The document model.
   * 
   * @return The node at caret or its first parent.
   */
  private AuthorParentNode getElementAtCaret(AuthorDocumentModel model) throws AuthorOperationException {
    AuthorParentNode elementAtCaret = null;
    AuthorNode nodeAtCaret;
    try {
      nodeAtCaret = getNodeAtCaret(model);
    } catch (BadLocationException e) {
      // This will never happen
      throw new AuthorOperationException(e.getMessage(), e);
    }
    
    // A node that cannot have children, such as text, is swapped for its parent, so the styles
    // always belong to an element.
    if (nodeAtCaret instanceof AuthorParentNode) {
      elementAtCaret = (AuthorParentNode)nodeAtCaret;
    } else {
      // A leaf node was selected, we're interested in the parent element
      elementAtCaret = (AuthorParentNode) nodeAtCaret.getParent();
    }
    return elementAtCaret;
  }
  

  /**
   * Get the node at caret.
   * 
   * @param model The document model.
   * 
   * @return The node at caret.
   */
  private AuthorNode getNodeAtCaret(AuthorDocumentModel model) throws BadLocationException {
    AuthorNode nodeAtCaret = null;
    
    AuthorEditorAccess editorAccess = model.getAuthorAccess().getEditorAccess();
    
    // A fully selected node wins over the caret offset, so selecting a whole element inspects that
    // element rather than the node at the caret.
    AuthorNode fullySelectedNode = editorAccess.getFullySelectedNode();
    if (fullySelectedNode != null) {
      nodeAtCaret = fullySelectedNode; 
    } else {
      int caretOffset = editorAccess.getCaretOffset();
      nodeAtCaret = model.getAuthorDocumentController()
          .getNodeAtOffset(caretOffset);
    }
    
    return nodeAtCaret;
  }
}
