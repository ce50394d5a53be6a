package ro.dalvetec.ecss.extensions.api.structure;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Class for customizing the <b>oXygen/> Outline view
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorOutlineCustomizer implements AuthorNodeRendererCustomizer,
                                                AuthorPopupMenuCustomizer {

  /**
   * Specify if a certain node should be filtered out from the outline view.
   *
   */
  public boolean ignoreNode(AuthorNode node) {
    // Base implementation does not ignore any node.
    return false;
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.structure.AuthorNodeRendererCustomizer#customizeRenderingInformation(ro.dalvetec.ecss.extensions.api.structure.RenderingInformation)
   */
  public void customizeRenderingInformation(RenderingInformation renderingInformation) {
    // The customizers extending this class are expected to customize node outline representation.  
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.structure.AuthorPopupMenuCustomizer#customizePopUpMenu(java.lang.Object, ro.dalvetec.ecss.extensions.api.AuthorAccess)
   */
  public void customizePopUpMenu(Object popUpMenu, AuthorAccess authorAccess) {
    // The customizers extending this class are expected to customize popup menu.
  }
}
