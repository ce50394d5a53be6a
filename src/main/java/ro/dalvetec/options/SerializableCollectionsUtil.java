package ro.dalvetec.options;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

/**
 * Rules for the elements of the serializable collections. They accept the same
 * types as PersistentObjectChecker accepts for fields.
 */
public class SerializableCollectionsUtil {

  /**
   * @return <code>true</code> for null, a PersistentObject, a serializable type from
   * java.lang, a URL, a File, a HashMap or a SerializableList.
   */
  public static boolean isSerializable(Object obj) {
    if (obj == null || obj instanceof PersistentObject) {
      return true;
    }
    Class<?> cls = obj.getClass();
    // The prefix test also matches java.lang subpackages. A plain java.lang.Object instance is not
    // Serializable, so it fails here.
    if (cls.getName().startsWith("java.lang")) {
      return obj instanceof Serializable;
    }
    return obj instanceof URL
        || obj instanceof File
        || cls == HashMap.class
        || obj instanceof SerializableList;
  }

  /**
   * @return A copy of a collection element: PersistentObjects, lists and maps are
   * cloned, the immutable values are shared.
   */
  public static Object cloneCollectionObject(Object obj) {
    if (obj instanceof PersistentObject) {
      return ((PersistentObject) obj).clone();
    } else if (obj instanceof SerializableList) {
      return ((SerializableList<?>) obj).clone();
    } else if (obj instanceof HashMap) {
      return ((HashMap<?, ?>) obj).clone();
    }
    // Anything else, including null, is returned as is.
    return obj;
  }
}
