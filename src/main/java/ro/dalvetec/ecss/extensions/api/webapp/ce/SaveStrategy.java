package ro.dalvetec.ecss.extensions.api.webapp.ce;

/**
 * How the changes of a collaboration room are grouped when saved.
 */
public interface SaveStrategy {
}
