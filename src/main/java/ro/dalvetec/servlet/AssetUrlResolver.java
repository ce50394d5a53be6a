package ro.dalvetec.servlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.servlet.errors.RestResponseException;
import ro.dalvetec.servlet.util.SecurityUtil;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.editorvars.FrameworkAssetUrlObfuscator;

public class AssetUrlResolver {
  
  public enum UrlTargetType {

    /**
     * A resource from the web-author frameworks directory.
     */
    FRAMEWORK,
    /**
     * An image from the web-author's classpath.
     */
    CLASSPATH,

    /**
     * A resource from the CMS.
     */
    CMS,

    /**
     * A locally hosted resource.
     */
    LOCAL_FILE,

    /**
     * Other URL.
     */
    OTHER
  }

  /**
   * A resolved URL together with the type of resource it points to.
   */
  public static class UrlDescriptor {

    /**
     * The resolved URL to load.
     */
    private final URL url;

    /**
     * The resolved resource type.
     */
    private final UrlTargetType targetType;

    /**
     * @param url The resolved URL to load.
     * @param targetType The resolved resource type.
     */
    public UrlDescriptor(URL url, UrlTargetType targetType) {
      this.url = url;
      this.targetType = targetType;
    }

    /**
     * @return The resolved URL to load.
     */
    public URL getUrl() {
      return url;
    }

    /**
     * @return The resolved resource type.
     */
    public UrlTargetType getTargetType() {
      return targetType;
    }

    /**
     * Two descriptors are equal when both URL and type match, with null equal only to null;
     * java.net.URL equality can resolve host names, so comparing descriptors may do name lookups.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof UrlDescriptor)) {
        return false;
      }
      final UrlDescriptor other = (UrlDescriptor) o;
      // The canEqual call keeps equality symmetric when a subclass overrides canEqual to refuse
      // plain descriptors.
      if (!other.canEqual(this)) {
        return false;
      }
      final Object this$url = this.getUrl();
      final Object other$url = other.getUrl();
      if (this$url == null ? other$url != null : !this$url.equals(other$url)) {
        return false;
      }
      final Object this$targetType = this.getTargetType();
      final Object other$targetType = other.getTargetType();
      if (this$targetType == null ? other$targetType != null : !this$targetType.equals(other$targetType)) {
        return false;
      }
      return true;
    }

    protected boolean canEqual(final Object other) {
      return other instanceof UrlDescriptor;
    }

    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $url = this.getUrl();
      // Null fields contribute 43; for example, with both fields null the result is
      // (1*59+43)*59+43 = 6061.
      result = (result * PRIME) + ($url == null ? 43 : $url.hashCode());
      final Object $targetType = this.getTargetType();
      result = (result * PRIME) + ($targetType == null ? 43 : $targetType.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "AssetUrlResolver.UrlDescriptor(url=" + this.getUrl() + ", targetType=" + this.getTargetType() + ")";
    }
  }

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger(AssetUrlResolver.class);

  /**
   * Set only by allowFrameworkUrls; when false, "@" strings are treated like any other string.
   */
  private boolean deobfuscateFrameworkUrls;

  /**
   * Set only by allowClassPathResources; enables the classpath fallback for strings that are not
   * URLs.
   */
  private boolean allowClassPathResources;

  /**
   * Null until allowAutheticatedCmsUrls is called, and still passed as is to
   * ServletUtil.setUserContext for every CMS URL.
   */
  private HttpHeaders headers;

  private HttpServletRequest request;


  /**
   * Returns this so the allow methods can be chained before resolving.
   */
  public AssetUrlResolver allowAutheticatedCmsUrls(HttpHeaders headers, HttpServletRequest request) {
    this.headers = headers;
    this.request = request;
    return this;
  }

  public AssetUrlResolver allowFrameworkUrls() {
    deobfuscateFrameworkUrls = true;
    return this;
  }

  public AssetUrlResolver allowClassPathResources() {
    allowClassPathResources = true;
    return this;
  }

  public UrlDescriptor getDescriptorOfUrlToLoad(final String urlOrPath) throws FileNotFoundException, MalformedURLException {
    if (deobfuscateFrameworkUrls) {
      if (isFrameworkResourceUrl(urlOrPath)) {
        return getDeobfuscatedFrameworkUrl(urlOrPath);
      }
    }
    try {
      URL urlToLoad = new URL(urlOrPath);
      return getCmsUrl(urlToLoad);
    } catch (MalformedURLException e) {
      if (allowClassPathResources) {
        return loadClasspathUrl(urlOrPath);
      }
      throw e;
    }
  }

  public URL getUrlToLoad(final String urlOrPath) throws FileNotFoundException, MalformedURLException {
    return getDescriptorOfUrlToLoad(urlOrPath).getUrl();
  }

  private boolean isFrameworkResourceUrl(String urlOrPath) {
    // An empty string has no "@" prefix and is handled as an ordinary string.
    return urlOrPath.startsWith("@");
  }

  private UrlDescriptor getCmsUrl(URL urlToLoad) {
    // A refused protocol stops the request with 400 and the "io_error" code before any user
    // context is set.
    boolean protocolAllowed = SecurityUtil.isProtocolAllowed(urlToLoad);
    if (!protocolAllowed) {
      throw new RestResponseException(urlToLoad.getProtocol() + " protocol is disabled",
          Response.Status.BAD_REQUEST, "io_error");
    }
    ServletUtil.setUserContext(request, headers, urlToLoad);
    return new UrlDescriptor(urlToLoad, UrlTargetType.CMS);
  }

  private UrlDescriptor loadClasspathUrl(String path) throws FileNotFoundException {
    // Class.getResource resolves a path without a leading "/" relative to this class's package.
    URL urlToLoad = getClass().getResource(path);
    if (urlToLoad == null) {
      throw new FileNotFoundException("Classpath resource not found: " + path);
    }

    try {
      // The ForbiddenException below is not a MalformedURLException, so it passes through this try
      // and reaches the caller.
      urlToLoad = new URL(urlToLoad.toExternalForm());
      // Only resources whose file extension ImageTypeDetector accepts as an image are returned.
      if (!ImageTypeDetector.isImageExtension(URLUtil.getExtension(urlToLoad.getFile()))) {
        log.warn("Block illegal load of {}", path);
        throw new ForbiddenException();
      }
    } catch (MalformedURLException e1) {
      log.warn(e1.toString(), e1);
      throw new FileNotFoundException("Classpath resource not found: " + path);
    }
    
    return new UrlDescriptor(urlToLoad, UrlTargetType.CLASSPATH);
  }

  private UrlDescriptor getDeobfuscatedFrameworkUrl(String obfuscatedFrameworkUrl) throws FileNotFoundException {
    String deobfuscatedUrl = FrameworkAssetUrlObfuscator.deobfuscateSafe(obfuscatedFrameworkUrl);
    try {
      URL url = new URL(deobfuscatedUrl);
      // When no file is obtained, the IllegalArgumentException is not caught here and goes to the
      // caller.
      File file = URLUtil.getAbsoluteFileFromFileUrl(url);
      if (file == null) {
        throw new IllegalArgumentException(obfuscatedFrameworkUrl + " is not a framework resource");
      }
      // for files not url then check in framework directories
      if (isResourceFromFramworks(file)) {
        return new UrlDescriptor(url, UrlTargetType.FRAMEWORK);
      }
      if (SecurityUtil.isFileProtocolEnabled()) {
        log.warn("A local resource outside the frameworks folders was requested: {}.", file);
        // From a file from some other location.
        return new UrlDescriptor(url, UrlTargetType.LOCAL_FILE);
      } else {
        // When local files are disabled we can load resources only from frameworks.
        log.error("Cannot load resource outside the frameworks folders: {}", file.getAbsolutePath());
        throw new FileNotFoundException(file.getPath());
      }
    } catch (MalformedURLException e1) {
      // not expected since we are obfuscating our framework urls
      throw new InternalServerErrorException("Could not parse resource URL: " + deobfuscatedUrl, e1);
    }
  }

  /**
   * @param base The file to check.
   * @return whether the specified base directory is inside the
   *         "frameworks" directory
   */
  private boolean isResourceFromFramworks(File base) {
    try {
      // Canonical paths resolve ".." and symbolic links, so "/opt/frameworks/../etc/x" is compared
      // as "/opt/etc/x" and is rejected.
      File canonicalBase = base.getCanonicalFile();
      if (log.isDebugEnabled()) {
        log.debug("Checking whether file is inside a framework: {}", canonicalBase.getAbsolutePath());
      }
      // The main frameworks directory is tried before the additional ones; the first match returns
      // true.
      File canonicalFrameworksDir = EditorVariables.getFrameworksDir().getCanonicalFile();
      // The paths are compared name by name, so "/opt/frameworks2/a" is not inside "/opt/frameworks".
      if (canonicalBase.toPath().startsWith(canonicalFrameworksDir.toPath())) {
        return true;
      } else {
        if (log.isDebugEnabled()) {
          log.debug("Path not inside framework: {}", canonicalFrameworksDir.getAbsolutePath());
        }
        // Check also the additional frameworks dir.
        File[] additionalFrameworksDirs = EditorVariables.getAllFrameworksDirs();
        // A null array of additional directories means only the main directory counts.
        if (additionalFrameworksDirs != null) {
          // Iterate them
          for (File additionalDir : additionalFrameworksDirs) {
            File canonicalAdditionalDir = additionalDir.getCanonicalFile();
            if (canonicalBase.toPath().startsWith(canonicalAdditionalDir.toPath())) {
              return true;
            } else {
              if (log.isDebugEnabled()) {
                log.debug("Path not inside additional framework: {}", canonicalAdditionalDir.getAbsolutePath());
              }
            }
          }
          return false;
        } 
        return false;
      }
    } catch (IOException e) {
      // A failure while computing a canonical path is logged at debug level only, and the file
      // counts as outside the frameworks.
      log.debug(e.toString(), e);
    }
    return false;
  }
}
