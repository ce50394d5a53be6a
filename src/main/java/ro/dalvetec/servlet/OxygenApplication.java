/*
 * Declares the JAX-RS application mounted under /rest/ by handing the runtime a fixed set of
 * classes. Resource classes and provider classes are kept in two lists, which a static initializer
 * merges once, at class load, into a single set. That set, not the lists, is what getClasses
 * returns, so it is the only thing the runtime sees. The providers add a boolean body writer, an
 * exception mapper, gzip encoding of responses, a request filter and the Jackson mapper
 * configuration. An endpoint or provider class that is in neither list is not registered.
 */
package ro.dalvetec.servlet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.jboss.resteasy.plugins.interceptors.GZIPEncodingInterceptor;

import ro.dalvetec.servlet.admin.RESTAdminFilesService;
import ro.dalvetec.servlet.admin.RESTAdminFrameworks;
import ro.dalvetec.servlet.admin.RESTAdminLicense;
import ro.dalvetec.servlet.admin.RESTAdminOptions;
import ro.dalvetec.servlet.admin.RESTAdminPing;
import ro.dalvetec.servlet.admin.RESTAdminPlugins;
import ro.dalvetec.servlet.attributes.RESTAttributesManager;
import ro.dalvetec.servlet.cc.RESTContentCompletionConfiguration;
import ro.dalvetec.servlet.cc.RESTContentCompletionManager;
import ro.dalvetec.servlet.config.DenyRequestsFromOxygenFilter;
import ro.dalvetec.servlet.errors.DefaultExceptionHandler;
import ro.dalvetec.servlet.files.RESTFileService;
import ro.dalvetec.servlet.findreplace.RESTFindReplaceSupport;
import ro.dalvetec.servlet.review.RESTReviewController;
import ro.dalvetec.servlet.validation.AuthorDocumentAsyncValidator;
import ro.dalvetec.servlet.validation.RESTDocumentValidator;
import ro.dalvetec.servlet.validation.RESTQuickFix;

/**
 * Resource paths are resolved below this base path.
 */
@ApplicationPath("/rest/")
public class OxygenApplication extends Application {

// Load resources and provider classes
    /**
     * The resource classes to be included in the bundled version.
     */
    private static final List<Class<?>> RESOURCES = Arrays.asList(
            // Resources implementations.
            AuthorDocumentAsyncValidator.class,
            RESTActionsManager.class,
            RESTAdminFrameworks.class,
            RESTAdminFilesService.class,
            RESTAdminLicense.class,
            RESTAdminOptions.class,
            RESTAdminPing.class,
            RESTAdminPlugins.class,
            RESTAIAccess.class,
            RESTAssetLoader.class,
            RESTAssetLoaderDev.class,
            RESTAttributesManager.class,
            RESTContentCompletionManager.class,
            RESTContentCompletionConfiguration.class,
            RESTDocumentControllers.class,
            RESTDocumentManager.class,
            RESTDocumentValidator.class,
            RESTFileBrowser.class,
            RESTFileService.class,
            RESTFindReplaceSupport.class,
            RESTFormControlsSupport.class,
            RESTReviewController.class,
            RESTStatus.class,
            RESTDitaSupport.class,
            RESTDitamapSupport.class,
            RESTSpellChecker.class,
            RESTQuickFix.class,
            RESTStylesManager.class, 
            RESTPluginAssetsLoader.class,
            RESTApplicationAuthentication.class,
            RESTAIAccess.class
    );
    /**
     * The provider classes to be included in the bundled version.
     */
    private static final List<Class<?>> PROVIDERS = Arrays.asList(
            // Providers.
            BooleanMessageBodyWriter.class, // javax.ws.rs.ext.MessageBodyWriter
            DefaultExceptionHandler.class, // javax.ws.rs.ext.ExceptionMapper
            GZIPEncodingInterceptor.class, // javax.ws.rs.ext.WriterInterceptor
            DenyRequestsFromOxygenFilter.class, // javax.ws.rs.container.ContainerRequestFilter
            CustomJacksonProvider.class
    );
    /**
     * Constant set of classes that make up this RESTful web application.
     */
    private static final Set<Class<?>> CLASSES;

    static {
        // A HashSet keeps each class once, so a class that appears more than once in the lists is
        // registered a single time.
        CLASSES = new HashSet<>();
        CLASSES.addAll(RESOURCES);
        // Providers go into the same set as resources. The runtime tells them apart by their
        // annotations and the interfaces they implement, not by which list they came from.
        CLASSES.addAll(PROVIDERS);
    }
  @Override
  public Set<Class<?>> getClasses() {
    // Returns the same set instance on every call, with no copy made.
    return CLASSES;
  }
}
