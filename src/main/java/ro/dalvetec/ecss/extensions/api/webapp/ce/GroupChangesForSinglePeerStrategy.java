package ro.dalvetec.ecss.extensions.api.webapp.ce;

/**
 * Each save holds the changes of one peer.
 */
public class GroupChangesForSinglePeerStrategy implements SaveStrategy {
}
