package ro.dalvetec.ecss.extensions.api.webapp.ce;

/**
 * Each save holds the changes of all peers.
 */
public class GroupChangesForMultiplePeersStrategy implements SaveStrategy {
}
