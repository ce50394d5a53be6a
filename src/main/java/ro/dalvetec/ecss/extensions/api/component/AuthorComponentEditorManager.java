package ro.dalvetec.ecss.extensions.api.component;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/** 
 * Editor manager for a component application. 
 */
@API ( type=APIType.INTERNAL, src=SourceType.PRIVATE )
public class AuthorComponentEditorManager extends BaseComponentEditorManager {
}
