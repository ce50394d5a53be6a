package ro.dalvetec.ecss.extensions.api.webapp;

/**
 * Creates the documents of the web application. Its presence on the class path of a thread marks
 * the thread as serving the web application.
 */
public class WebappAuthorDocumentFactory {
}
