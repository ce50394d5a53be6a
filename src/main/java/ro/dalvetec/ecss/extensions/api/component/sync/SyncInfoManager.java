package ro.dalvetec.ecss.extensions.api.component.sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manager class which take care to reader and writer a list of synchronized
 * resources to/from disk.
 */
public class SyncInfoManager {
	/**
	 * Logger for logging.
	 */
	private static Logger logger = Logger.getLogger(SyncInfoManager.class.getName());

	/**
	 * Stores the timestamp and the frameworks names.
	 */
	private final String INFO_FILE_NAME = "sync.info";

	/**
	 * Information file.
	 */
	private File infoFile;
	
	/**
	 * Constructor.
	 * 
	 * @param syncDirectory The sync directory.
	 */
	public SyncInfoManager(File syncDirectory) {
		// The file name is fixed, so every manager built on the same directory reads and writes
		// the same file.
		this.infoFile = new File(syncDirectory, INFO_FILE_NAME);
	}
	
	/**
	 * Get the synchronized resources info.
	 * 
	 * @return The synchronized resources info.
	 */
	@SuppressWarnings("unchecked")
	public List<ExpandedSyncInfo> getSyncInfo() {
		// Any failure to read the file (missing, unreadable or holding another type) leaves this
		// null and is only logged at debug level.
		List<ExpandedSyncInfo> syncList = null;
		try (FileInputStream fis = new FileInputStream(infoFile);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			syncList = (List<ExpandedSyncInfo>) ois.readObject();
		} catch (Exception ex) {
			if (logger.isDebugEnabled()) {
				logger.debug(ex, ex);
			}
		}
		// Callers always get a list, never null. With no readable file, the list is empty.
		if (syncList == null) {
			syncList = new ArrayList<>(0);
		}
		return syncList;
	}
	
	/**
	 * Call this method to refresh the info about synchronized resources.
	 * 
	 * @param resourcesSync The new resources sync info.
	 */
	public void updateSyncInfo(List<ExpandedSyncInfo> resourcesSync) {
		try (FileOutputStream fos = new FileOutputStream(infoFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			// The whole list is written as one object, replacing the previous file. getSyncInfo
			// reads it back with one readObject.
			oos.writeUnshared(resourcesSync);
		} catch (Exception ex) {
			// Catch any exception and only log it at debug level.
			if (logger.isDebugEnabled()) {
				logger.debug(ex, ex);
			}
		}
	}
}
