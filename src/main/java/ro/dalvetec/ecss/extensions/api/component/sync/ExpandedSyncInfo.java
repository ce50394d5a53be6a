package ro.dalvetec.ecss.extensions.api.component.sync;

import java.io.Serializable;
import java.net.URL;

/**
 * A model for storing and retrieving info about eXtending ZIPS frameworks.
 * According to the data hold in this object, Oxygen XML Editor decides if
 * an extending ZIP (.ox.zip or ox-framework.zip) is in disk, or the disk
 * copy is outdated and synchronization of that ZIP must be done.
 *
 */
public class ExpandedSyncInfo implements Serializable {
	/**
	 * Last timestamp for the remote ZIP.
	 */
	private long remoteTimestamp;
	
	/**
	 * Remote ZIP URL.
	 */
	private URL remoteFrameworkURL;
	
	/**
	 * Array of resource names of top level directories extracted in
	 * user home or "All users" folder.
	 */
	private String[] directoryNames;
	
	/**
	 * Constructor.
	 * 
	 * @param remoteZIPURL URL of a remote ZIP which extend Oxygen XML Editor.
	 * @param resourceNames Array of resource names of top level directory in the
	 * ZIP archive.
	 * @param remoteTimestamp The timestamp when last we have get the ZIP archive.
	 */
	public ExpandedSyncInfo(URL remoteZIPURL, String[] resourceNames, long remoteTimestamp) {
		this.remoteFrameworkURL = remoteZIPURL;
		// The array reference is kept as given, not copied, so later changes by the caller show up
		// here.
		this.directoryNames = resourceNames;
		this.remoteTimestamp = remoteTimestamp;
	}
	
	/**
	 * Get the array of resource names of top level directories extracted in
	 * user home or "All users" folder.
	 * 
	 * @return The array of resource names extracted from this ZIP.
	 */
	public String[] getResourceNames() {
		// Returns the stored array itself; changing its elements changes this object.
		return directoryNames;
	}
	
	/**
	 * Get the URL of a remote ZIP which extend Oxygen XML Editor.
	 * 
	 * @return the URL of a remote ZIP which extend Oxygen XML Editor.
	 */
	public URL getRemoteZIPURL() {
		return remoteFrameworkURL;
	}
	
	/**
	 * Gets the timestamp when last we have get the ZIP archive.
	 * 
	 * @return the timestamp when last we have get the ZIP archive.
	 */
	public long getRemoteZIPTimestamp() {
		return remoteTimestamp;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Framework info for ").append(remoteFrameworkURL);
		sb.append(" timestamp ").append(remoteTimestamp).append(" directories:");
		// With null names the text ends right after "directories:".
		if (directoryNames != null) {
			for(int i=0;i<directoryNames.length;i++) {
				sb.append(directoryNames[i]);
				// Commas go only between names: ["a","b"] gives "a,b" with no trailing comma.
				if (i < directoryNames.length - 1) {
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}
}
