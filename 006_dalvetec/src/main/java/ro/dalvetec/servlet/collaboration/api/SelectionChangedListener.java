package ro.dalvetec.servlet.collaboration.api;

/**
 * Collaboration room type: SelectionChangedListener.
 */
public interface SelectionChangedListener {
}
