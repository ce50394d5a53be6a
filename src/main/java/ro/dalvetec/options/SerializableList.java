package ro.dalvetec.options;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Subclass of ArrayList that ensures serializability of the list.
 * Guarantees that an object added using any add method is serializable.
 * 
 */
public class SerializableList<E> extends ArrayList<E> {

  /**
   * The Exception message that is transmitted by a runtime exception
   * when trying to add a non serializable instance to the list.
   */
  private final static String EXCEPTION_MESSAGE = "Invalid object added to " +
  																								"list, should have been a PersistentObject.";
	
  /**
   * Creates a list with no elements and a capacity of 10.
   */
  public SerializableList() {
		super();
	}
	
	/**
	 * Creates a list with no elements and a capacity of initialCapacity.
	 * 
	 * @param initialCapacity
	 * @throws IllegalArgumentException when initialCapacity is a negative number.
	 */
	public SerializableList(int initialCapacity)
																											throws IllegalArgumentException {
		super(initialCapacity);
	}	
	
  /**
	 * Creates a list containing the elements in the specified collection.
   * 
   * @param c  The collection of elements to include in the list.
   * @throws NullPointerException when c is null
   */
  public SerializableList(Collection c) throws NullPointerException {
  	// Elements are copied before the scan. If one is rejected, the exception leaves the
  	// constructor, so the partly built list is never handed out.
  	super(c);
  	// Elements of another SerializableList were checked when they were added to it, so the scan is
  	// skipped.
  	if (c instanceof SerializableList) {
  		return;
  	}
  	Iterator iter = c.iterator();
  	while (iter.hasNext()) {
  		if (!SerializableCollectionsUtil.isSerializable(iter.next())) {
  			throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
  		}
  	}
  } 
  
  /**
   * Inserts the specified element at the specified index.
   * Each element in the list is guaranteed to be serializable.
   * 
   * @param index  The location to insert the new element.
   * @param obj  The new element to insert.
   * @throws UnsupportedOperationException when the add method does not 
   *         supported
   * @throws ClassCastException when the object cannot be cast to an element 
   *         and inserted into this list
   * @throws InvalidPersistentObjRuntimeException when the object is not 
   *         serializable
   * @throws NullPointerException when obj is null and the list forbids null 
   *         values
   * @throws IndexOutOfBoundsException when the index is out of range:
   *         index < 0 || index > size()
   */
  @Override
  public void add(int index, E obj) 
  							throws UnsupportedOperationException, 
  										ClassCastException, 
  										NullPointerException,
  										IndexOutOfBoundsException {
  	// The element is checked before the index. A rejected element with an out-of-range index
  	// therefore raises InvalidPersistentObjRuntimeException, not IndexOutOfBoundsException.
  	if (!SerializableCollectionsUtil.isSerializable(obj)) {
  		throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
  	}
  	super.add(index, obj);
  }
  
  /**
   * Appends the specified element to the end of this list.
   * 
   * @param obj
   * @throws UnsupportedOperationException when the add method does not 
   *         supported
   * @throws ClassCastException when the object cannot be cast to an element 
   *         and inserted into this list
   * @throws NullPointerException when obj is null and the list forbids null 
   *         values
   * @throws InvalidPersistentObjRuntimeException when the object is not 
   *        serializable
   */
  @Override
  public boolean add(E obj) 
  								throws UnsupportedOperationException, 
  											ClassCastException, 
  											NullPointerException {
  	// A rejected element leaves the list unchanged.
  	if (!SerializableCollectionsUtil.isSerializable(obj)) {
  		throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
  	}
  	return super.add(obj);
  }
 
  /**
   * Appends all the elements in the specified collection, in the order as 
   * returned by the iterator.
   * 
   * @param c1  The collection of elements to include in the list.
   * @throws UnsupportedOperationException
   * @throws ClassCastException
   * @throws NullPointerException
   * @throws InvalidPersistentObjRuntimeException when an object is not 
   *        	serializable
   */
  @Override
  public boolean addAll(Collection<? extends E> c1) 
  								throws UnsupportedOperationException, 
  										ClassCastException, 
  										NullPointerException {
  	if (c1 instanceof SerializableList) {
  		return super.addAll(c1);
  	}
  	// Every element is checked before any is added, so a rejected collection leaves this list
  	// unchanged. The collection is iterated twice and must yield the same elements both times.
  	Iterator<? extends E> iter = c1.iterator();
  	while (iter.hasNext()) {
  		if (!SerializableCollectionsUtil.isSerializable(iter.next())) {
  			throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
  		}
  	}
  	return super.addAll(c1);
  }
  
  /**
   * Inserts all the elements in the specified collection into this list, 
   * starting at the specified position.
   * Throws the InvalidPersistentObjRuntimeException when trying to add an
   * object that is not serializable.
   * Obeys the general contract of List.addAll(int, Collection).
   * 
   * @param index  Index at which the specified collection is to be inserted.
   * @param c1  The collection to be inserted into this list.
   * @throws UnsupportedOperationException
   * @throws ClassCastException
   * @throws NullPointerException
   * @throws InvalidPersistentObjRuntimeException when an object is not 
   *        	serializable
   */
  @Override
  public boolean addAll(int index, Collection<? extends E> c1) 
  									throws UnsupportedOperationException, 
  												ClassCastException, 
  												NullPointerException {
  	if (c1 instanceof SerializableList) {
  		return super.addAll(index, c1);
  	}
  	// Same all-or-nothing check as addAll(Collection).
  	Iterator<? extends E> iter = c1.iterator();
  	while (iter.hasNext()) {
  		if (!SerializableCollectionsUtil.isSerializable(iter.next())) {
  			throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
  		}
  	}
  	return super.addAll(index, c1);
  }
  
  /**
   * Returns a copy of this list in which each element is cloned.
   */
  @Override
  public Object clone() {
  	// super.clone shares the element references. Each slot is then replaced with the result of
  	// cloneCollectionObject, so the copy keeps size and order.
  	SerializableList clone = (SerializableList) super.clone();
  	int size = this.size();
  	for (int i = 0; i < size; i ++) {
  		Object obj = this.get(i);
  		Object oClone = SerializableCollectionsUtil.cloneCollectionObject(obj);
  		// set is not overridden, so cloned elements are stored without another serializability
  		// check.
  		clone.set(i, oClone);
  	}
  	return clone;
  }
  
}
