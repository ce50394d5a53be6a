package ro.dalvetec.ecss.extensions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.Extension;
import ro.dalvetec.ecss.extensions.api.ExtensionException;

/**
 * Creates the extensions of a framework by class name, from the framework's class path.
 */
public class ExtensionLoader {

  /**
   * The class loaders kept for a class path, for the lookups that share them.
   */
  private static final Map<List<String>, ClassLoader> SHARED_LOADERS = new HashMap<>();

  /**
   * Creates the extension with a class loader of its own over the class path.
   *
   * @param className The extension class.
   * @param classPath The class path entries: URLs or file paths of JARs and folders.
   * @return The new extension.
   * @throws ExtensionException When the class cannot be loaded or created, or is no extension.
   */
  public static Extension getExtensionInstance(String className, String[] classPath) throws ExtensionException {
    return getExtensionInstance(className, classPath, false);
  }

  /**
   * Creates the extension.
   *
   * @param className The extension class.
   * @param classPath The class path entries: URLs or file paths of JARs and folders.
   * @param shareClassLoader <code>true</code> to load through the class loader kept for this class
   *          path, so the extensions of one framework see each other's classes.
   * @return The new extension.
   * @throws ExtensionException When the class cannot be loaded or created, or is no extension.
   */
  public static Extension getExtensionInstance(String className, String[] classPath, boolean shareClassLoader)
      throws ExtensionException {
    // A null or blank name is refused before any class loader is made.
    if (className == null || className.trim().isEmpty()) {
      throw new ExtensionException("No extension class name given");
    }
    ClassLoader loader;
    if (shareClassLoader) {
      // The lock makes concurrent callers with the same class path get one shared loader rather
      // than two.
      synchronized (SHARED_LOADERS) {
        // The key compares entries by value and order, so the same entries listed in another order
        // get a second loader.
        List<String> key = Arrays.asList(classPath);
        loader = SHARED_LOADERS.get(key);
        if (loader == null) {
          // Kept loaders are never removed here; they live as long as this class does.
          loader = createLoader(classPath);
          SHARED_LOADERS.put(key, loader);
        }
      }
    } else {
      // Each call gets a new loader, so this extension's classes are separate from every other
      // extension's.
      loader = createLoader(classPath);
    }
    Object instance;
    try {
      // Passing true runs static initializers now. A failure there arrives as a LinkageError and
      // is wrapped below.
      Class<?> clazz = Class.forName(className.trim(), true, loader);
      // The class needs a reachable no-argument constructor; any reflective failure becomes an
      // ExtensionException.
      instance = clazz.getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException e) {
      throw new ExtensionException("Class not found: " + className, e);
    } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
      throw new ExtensionException("Cannot create " + className + ": " + e, e);
    }
    // The type is checked only after construction, so the constructor of a class that is no
    // extension still runs.
    if (!(instance instanceof Extension)) {
      throw new ExtensionException("The class " + className + " is not an extension");
    }
    return (Extension) instance;
  }

  /**
   * Makes one URL per entry, in the same order. An empty path gives a loader that only asks its
   * parent.
   */
  private static ClassLoader createLoader(String[] classPath) throws ExtensionException {
    URL[] urls = new URL[classPath.length];
    for (int i = 0; i < classPath.length; i++) {
      String entry = classPath[i];
      try {
        urls[i] = entry.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(entry) : new File(entry).toURI().toURL();
      } catch (MalformedURLException e) {
        throw new ExtensionException("Wrong class path entry: " + entry, e);
      }
    }
    // The parent is asked first, so the Extension type the instance implements is this class's
    // copy, and the instanceof check above can succeed.
    return new URLClassLoader(urls, ExtensionLoader.class.getClassLoader());
  }
}
