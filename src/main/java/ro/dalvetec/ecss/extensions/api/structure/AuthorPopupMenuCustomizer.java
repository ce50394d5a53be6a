package ro.dalvetec.ecss.extensions.api.structure;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * Popup menu customizer for Outline view and bread crumb.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface AuthorPopupMenuCustomizer {

  /**
   * Allows to customize the popup menu to show.
   * 
   * @param popUpMenu On what page to add the actions. 
   * 	This object can be cast to:
   * <ul>
   * 	<li>javax.swing.JPopupMenu when the invocation is made from the bread crumb.</li>
   * 	<li>java.awt.Window in the case of the SwingRenderer (invocation from the outline).</li> 
   * </ul>
   * @param authorAccess Author access
   */
  public void customizePopUpMenu(Object popUpMenu, AuthorAccess authorAccess);
}
