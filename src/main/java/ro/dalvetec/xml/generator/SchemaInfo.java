package ro.dalvetec.xml.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * What the generator needs to know of a loaded XML Schema.
 */
public class SchemaInfo {

  private final XSModel model;
  private final String schemaSystemId;

  /**
   * @param model The schema, as loaded by xerces.
   * @param schemaSystemId The schema location written into the instances.
   */
  public SchemaInfo(XSModel model, String schemaSystemId) {
    this.model = model;
    this.schemaSystemId = schemaSystemId;
  }

  /**
   * @return The members of each substitution group, keyed "{namespace}name" of the head.
   */
  public HashMap<String, XSObjectList> getSubstitutionGroups() {
    HashMap<String, XSObjectList> groups = new HashMap<String, XSObjectList>();
    for (XSElementDeclaration head : getGlobalElements()) {
      XSObjectList members = model.getSubstitutionGroup(head);
      if (members != null && members.getLength() > 0) {
        // The key format must match XmlInstanceGenerator.qualifiedKey. A null namespace gives
        // "{null}name" in both.
        groups.put("{" + head.getNamespace() + "}" + head.getName(), members);
      }
    }
    return groups;
  }

  /**
   * @return A non-abstract complex type derived from the given one (the first, or a random one),
   * or the type itself when there is none.
   */
  public XSComplexTypeDefinition getConcreteType(XSComplexTypeDefinition type, boolean random) {
    List<XSComplexTypeDefinition> derived = new ArrayList<XSComplexTypeDefinition>();
    // Every global type is scanned on each call. The type itself and abstract types are never
    // returned.
    XSNamedMap types = model.getComponents(XSConstants.TYPE_DEFINITION);
    for (int i = 0; i < types.getLength(); i++) {
      XSTypeDefinition t = (XSTypeDefinition) types.item(i);
      if (t instanceof XSComplexTypeDefinition && !((XSComplexTypeDefinition) t).getAbstract()
          && t != type && isDerivedFrom(t, type)) {
        derived.add((XSComplexTypeDefinition) t);
      }
    }
    if (derived.isEmpty()) {
      return type;
    }
    // With random, the index is uniform over the candidates. Otherwise the first in model order is
    // used.
    return derived.get(random ? RandomPicker.pick(0, derived.size() - 1, -1) : 0);
  }

  private static boolean isDerivedFrom(XSTypeDefinition t, XSTypeDefinition ancestor) {
    // The loop stops at a type that is its own base, or at null. Such a top type is never matched
    // as an ancestor.
    while (t != null && t.getBaseType() != t) {
      if (t == ancestor) {
        return true;
      }
      t = t.getBaseType();
    }
    return false;
  }

  /**
   * @return The global elements the wildcard allows.
   */
  public List<XSElementDeclaration> getWildcardElements(XSWildcard wildcard) {
    List<XSElementDeclaration> allowed = new ArrayList<XSElementDeclaration>();
    for (XSElementDeclaration e : getGlobalElements()) {
      String ns = e.getNamespace();
      // The list is searched for every constraint type, though only LIST and NOT use the result.
      boolean listed = wildcard.getNsConstraintList().contains(ns);
      switch (wildcard.getConstraintType()) {
        case XSWildcard.NSCONSTRAINT_ANY: allowed.add(e); break;
        case XSWildcard.NSCONSTRAINT_LIST: if (listed) allowed.add(e); break;
        case XSWildcard.NSCONSTRAINT_NOT: if (!listed) allowed.add(e); break;
        // Any other constraint type allows no element.
        default: break;
      }
    }
    return allowed;
  }

  public String getSchemaSystemId() {
    return schemaSystemId;
  }

  public List<XSElementDeclaration> getGlobalElements() {
    // A new list on each call, in the model's order.
    List<XSElementDeclaration> elements = new ArrayList<XSElementDeclaration>();
    XSNamedMap map = model.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < map.getLength(); i++) {
      elements.add((XSElementDeclaration) map.item(i));
    }
    return elements;
  }
}
