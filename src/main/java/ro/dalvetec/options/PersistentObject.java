package ro.dalvetec.options;

import java.io.Serializable;

/**
 * A PersistentObject is an object whose state remains constant between
 * serialization/deserialization processes. In special situations it is enough 
 * to serialize only part of an object's state. This interface allows
 * the user to specify these fields. 
 */
public interface PersistentObject extends Serializable, Cloneable {
	
	/**
	 * @return A copy of this object.
	 */
	public Object clone();
	
	/**
	 * Throws the InvalidPersistentObjException when the object is not valid
	 * for persistence.
	 * 
	 * @throws InvalidPersistentObjException 
	 */
	public void checkValid() throws InvalidPersistentObjException;
	
	/**
	 * Returns an array containing the names of the fields that should not
	 * be persisted. This array may be null, in which case all fields are 
	 * persistent. 
	 *
	 * @return String[]
	 */
	String[] getNotPersistentFieldNames();
}
