package ro.dalvetec.options;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class contain static methods used to validate serializability of
 * specified class's fields.
 */
public class PersistentObjectChecker {
	
	/**
	 * Method to check that a class and its superclasses contain only persistent fields.
	 * 
	 * @param clazz
	 * @throws WrongFieldTypeException 
	 * @throws XmlSerializerException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public static void checkPersistent(Class clazz) 
				throws WrongFieldTypeException, InstantiationException, 
				IllegalAccessException, XmlSerializerException  {
		
		// first check that object has no superclasses that don't implement PersistentObject
		checkHierarchy(clazz);
		// The instance is built from the class passed in, not from each superclass, so its
		// exclusion list applies at every level of the hierarchy. The class needs an accessible
		// no-argument constructor.
		Object instance = clazz.newInstance();
		
    while (clazz != null) {
    	Field[] fields = clazz.getDeclaredFields();
    	String[] notPersistentFields = null;
    	
    	// the instance tells which fields are excluded from persistence
    	if (instance instanceof PersistentObject) {
    		PersistentObject pObj = (PersistentObject) instance;    	
    		// A null result means every non-static, non-transient field is checked.
    		notPersistentFields = pObj.getNotPersistentFieldNames();
    	}
    	
      for (int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        f.setAccessible(true);
        if (isAllowed(f, notPersistentFields)) {
        	Class fieldClass = f.getType();
        	
        	// strip the array dimensions to get the element type
        	while (fieldClass.isArray()) {
        		fieldClass = fieldClass.getComponentType();
        	}
        	// This is the element type, so an int[][] field checks as int and a PersistentObject[]
        	// passes like a single PersistentObject.
        	if (!(fieldClass.isPrimitive() || 
        				PersistentObject.class.isAssignableFrom(fieldClass))) {
        		
        		// if still not primitive but in the java.lang package 
        		// java.lang.Object type fields are not allowed. Otherwise only
        		// the accepted types below are serializable, so throw an exception.
        		if (fieldClass.getName().startsWith("java.lang")) {
        			// The prefix test also passes types from subpackages of java.lang. Only
        			// java.lang.Object itself is rejected.
        			if (fieldClass.getName().equals("java.lang.Object"))
        				throw new WrongFieldTypeException(f, "There are not acceptable for serializing java.lang.Object fields.");
        		} else if (   !fieldClass.getName().equals("java.net.URL") 
        					&& !fieldClass.getName().equals("java.util.HashMap")     					
        					&& !fieldClass.getName().equals("java.io.File")      					
        					&& !fieldClass.getName().equals("ro.dalvetec.options.SerializableList")     					
        					&& !fieldClass.getName().equals("ro.dalvetec.options.SerializableLinkedHashMap")) {
        			// Names are compared exactly, so subclasses of HashMap and interface types
        			// such as java.util.Map are rejected.
        			throw new WrongFieldTypeException(f,
        													"There are acceptable for serializing " +
        													"only objects from java.lang(all excl. Object), " +
        													"and ones derived from "+PersistentObject.class+
                          " but not from: "+fieldClass.getName() + " in class " + clazz);        			
        		}
        	}
        }
      }
      // Superclass fields are checked against the same exclusion list. The loop ends after
      // java.lang.Object.
      clazz = clazz.getSuperclass();
    }

	}
	
	/**
	 * This method is used by the PersistentObjectChecker
	 * in order to check if a specific field should be checked for
	 * persistent properties.  
	 * 
	 * @param f the Field object to test
	 * @param notPersistentFields, the fields that should not be persistent
	 * @return Whether this field should be checked for violations or not.
	 */
	public static boolean isAllowed(Field f, String[] notPersistentFields) {
		boolean allowed = true;
		// Modifiers take precedence over the name list: a static or transient field is never
		// checked, listed or not.
		if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
			allowed = false;
		} else if (notPersistentFields != null) {
			String fieldName = f.getName();
			for (int i = 0; i < notPersistentFields.length; i++) {
				// This is an exact, case-sensitive match on the simple field name.
				if (fieldName.equals(notPersistentFields[i])) {
					allowed = false;
					break;
				}
			}
		}
		return allowed;
	}
	
	/**
	 * Checks the provided class to make sure that if it extends a class
	 * it implements PersistentObject as well. This property must be 
	 * recursively verified for all superclasses belonging to a class
	 * implementing PersistentObject in order for a serialization process to 
	 * work.
	 * 
	 * @param clazz
	 * @throws XmlSerializerException 
	 */
	private static void checkHierarchy(Class clazz) throws XmlSerializerException {
		Class cls = clazz;
		// Walks up to, but not including, java.lang.Object. Every class on the way must implement
		// PersistentObject, so a plain base class fails before checkPersistent creates an
		// instance.
		while (!clazz.isInterface() && !Object.class.equals(cls)) {
			if (!PersistentObject.class.isAssignableFrom(cls)) throw new XmlSerializerException(
						"We don't support serializing for objects that have " +
						"superclasses which do not implement PersistentObject. " +
						"Class : "+clazz+" Superclass: "+cls);
			cls = cls.getSuperclass();
		}
	}
	
}
