package ro.dalvetec.contentcompletion.xml;

import ro.dalvetec.ecss.extensions.api.Extension;

/**
 * Filters what the schema proposes for content completion.
 */
public interface SchemaManagerFilter extends Extension {
}
