package ro.dalvetec.ecss.extensions.api.structure;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Customizer for controller who is providing information about nodes;.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)

public interface AuthorNodeRendererCustomizer {
  /**
   * Customize rendering information. Any information from highlighting, or title is configurable.
   * 
   * @param renderingInformation The rendering information obtained from getRenderingInformation(). 
   */
  public void customizeRenderingInformation(RenderingInformation renderingInformation);
}
