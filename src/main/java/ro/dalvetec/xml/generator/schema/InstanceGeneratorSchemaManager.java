package ro.dalvetec.xml.generator.schema;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the ID values given out in the document being generated, so IDs stay unique and IDREFs
 * point to an ID of the document.
 */
public class InstanceGeneratorSchemaManager {

  /**
   * One shared instance for all generation, so reset must run before each new document or IDs from
   * the previous one remain.
   */
  private static final InstanceGeneratorSchemaManager instance = new InstanceGeneratorSchemaManager();

  /**
   * Insertion order is kept, so IDs come back in the order they were given out.
   */
  private final Set<String> ids = new LinkedHashSet<String>();

  public static InstanceGeneratorSchemaManager getInstance() {
    return instance;
  }

  /** Forgets the IDs of the previous document. */
  public void reset() {
    ids.clear();
  }

  /** @return The IDs given out so far. */
  public Set<String> getIds() {
    // Returns the set itself, so anything added through it counts as given out.
    return ids;
  }
}
