package ro.dalvetec.ecss.extensions.api.structure;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Base class for bread crumb customizers.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorBreadCrumbCustomizer implements AuthorNodeRendererCustomizer,
      AuthorPopupMenuCustomizer {

  /**
   * @see ro.dalvetec.ecss.extensions.api.structure.AuthorNodeRendererCustomizer#customizeRenderingInformation(ro.dalvetec.ecss.extensions.api.structure.RenderingInformation)
   */
  public void customizeRenderingInformation(RenderingInformation renderInfo) {
    // Just a mock implementation, nothing to customize by default.
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.structure.AuthorPopupMenuCustomizer#customizePopUpMenu(java.lang.Object, ro.dalvetec.ecss.extensions.api.AuthorAccess)
   */
  public void customizePopUpMenu(Object popUpMenu, AuthorAccess authorAccess) {
    // Just a mock implementation, nothing to customize by default.
  }

  /**
   * This variant also receives the node but ignores it by default. It calls the two-argument
   * method, so a subclass that overrides only that method still takes effect here.
   */
  public void customizePopUpMenu(Object popUpMenu, AuthorAccess authorAccess, AuthorNode node) {
    // Delegates to the two-argument method by default.
    customizePopUpMenu(popUpMenu, authorAccess);
  }
}
