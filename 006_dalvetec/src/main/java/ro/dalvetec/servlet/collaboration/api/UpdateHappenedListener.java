package ro.dalvetec.servlet.collaboration.api;

/**
 * Collaboration room type: UpdateHappenedListener.
 */
public interface UpdateHappenedListener {
}
