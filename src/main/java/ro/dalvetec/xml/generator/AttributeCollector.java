/*
 * Builds one XmlAttribute for each attribute use of a complex type, in the order the type lists
 * them. The value comes from a fixed or default constraint on the use, then from one on the
 * declaration, and from ValueGenerator only when neither gives one. It is escaped before it is
 * stored, so the attribute holds text ready to place inside double quotes.
 */
package ro.dalvetec.xml.generator;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObjectList;

import ro.dalvetec.xml.ProxyNamespaceMapping;
import ro.dalvetec.xml.XmlUtil;

/**
 * Collects the attributes declared for a complex type with their values: the schema's fixed or
 * default value, else a generated one, escaped for a double-quoted attribute.
 */
public class AttributeCollector {

  public static List<XmlAttribute> collectAttributes(XSComplexTypeDefinition type,
      ProxyNamespaceMapping mapping, XSElementDeclaration element, Settings settings,
      GeneratorOptions options) {
    List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
    XSObjectList uses = type.getAttributeUses();
    for (int i = 0; i < uses.getLength(); i++) {
      XSAttributeUse use = (XSAttributeUse) uses.item(i);
      XSAttributeDeclaration decl = use.getAttrDeclaration();
      String value = null;
      // A constraint on the use takes precedence over one on the global declaration, so a local
      // default "5" wins over a declared default "3".
      if (use.getConstraintType() != XSConstants.VC_NONE) {
        value = use.getConstraintValue();
      } else if (decl.getConstraintType() != XSConstants.VC_NONE) {
        value = decl.getConstraintValue();
      }
      if (value == null) {
        // The generated value depends on the declaration's type, namespace and name, and the
        // settings decide whether it is random.
        value = ValueGenerator.generateValue(decl.getTypeDefinition(), settings,
            decl.getNamespace(), decl.getName(), options);
      }
      attributes.add(new XmlAttribute(decl.getName(), decl.getNamespace(),
          XmlUtil.escapeXMLDoubleQuotedAttrValue(value), use.getRequired()));
    }
    return attributes;
  }
}
