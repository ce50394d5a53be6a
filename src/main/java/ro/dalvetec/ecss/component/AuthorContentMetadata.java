package ro.dalvetec.ecss.component;

import java.io.Serializable;

/** Data attached to a piece of Author content (for example a table column specification). */
public interface AuthorContentMetadata extends Serializable {
}
