package ro.dalvetec.ecss.extensions.api.component.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ro.dalvetec.io.FileSystemUtil;

/**
 * Utility class which synchronize extending frameworks from a list of URL's.
 * 
 */
public class ResourcesSynchronizer {
	/**
	 * Logger for logging.
	 */
	private static Logger logger = Logger.getLogger(ResourcesSynchronizer.class.getName());

	/**
	 * Sync manager.
	 */
	private SyncInfoManager syncManager;
	
	/**
	 * File in which the ZIP frameworks are expanded. Oxygen XML Editor
	 * instance is installed in this directory and the copy held in this
	 * directory is kept in sync with the ZIP frameworks.
	 */
	private final File syncDir;

	/**
	 * Listener to be notified when synchronization starts/stops/etc.
	 */
	private ResourcesSynchronizerListener listener;

	/**
	 * Constructor.
	 * 
	 * @param syncDir The synchronizing directory.
	 * @param listener Listener for the synchronization process.
	 */
	public ResourcesSynchronizer(File syncDir, ResourcesSynchronizerListener listener) {
		this.syncDir = syncDir;
		// Sync info is kept under the same directory the frameworks expand into.
		this.syncManager = new SyncInfoManager(syncDir);
		this.listener = listener;
	}
	
	/**
	 * Get the sync manager.
	 * 
	 * @return The sync manager.
	 */
	public SyncInfoManager getSyncManager() {
		return syncManager;
	}
	
	/**
	 * Update the local copies of the extending frameworks to the actual
	 * versions of the given remote resources, where an update is needed.
	 * 
	 * Side effect: update disk copies of the available frameworks.
	 * 
	 * @param urls2Sync A list of URLs of extending frameworks, packaged in ZIP format.
	 */
	public void sync(Resource2Synchronize[] urls2Sync) {
		if (logger.isDebugEnabled()) {
			logger.debug("Synchronize frameworks in " + syncDir);
		}
		
		// Declared outside the loop so the outer finally can also delete the last temporary ZIP.
		File zipTmp = null;
		// Check the lock file so that only one sync operation runs at any
		// given time.
		File lockFile = new File(syncDir, LOCK_FILE_NAME);
		// Returns before the try, so the listener hears neither refreshing nor finished.
		if (lockFile.exists()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Frameworks update already in progress, returning.");
			}
			return;
		}
		boolean lockCreated = false;
		try {
			// createNewFile checks and creates in one atomic step, so of two syncs that pass the
			// exists check only one gets true.
			lockCreated = lockFile.createNewFile();
			if (!lockCreated) {
				// Another sync created the lock file after the check above.
				return;
			}
			// deleteOnExit drops the lock on a normal JVM exit. A lock left by a killed process
			// stops every later sync until it is deleted by hand.
			lockFile.deleteOnExit();
		} catch (IOException e) {
			// When creating the lock fails this way the sync still runs, and with lockCreated
			// false the lock file is not deleted at the end.
			logger.warn(e, e);
		}
		
		try {
			// The info for frameworks which we wish to keep or to add to
			// frameworks info models. At the end this model will replace the
			// old info model
			List<ExpandedSyncInfo> newFrameworkInfo = new ArrayList<ExpandedSyncInfo>();
			
			// Get the old framework info, valid before this synchronize
			List<ExpandedSyncInfo> oldFrameworkInfo = syncManager.getSyncInfo();
			// Only newFrameworkInfo is saved at the end; entries left in this old list are
			// dropped.
			if (logger.isDebugEnabled()) {
				logger.debug("Current frameworks info " + oldFrameworkInfo);
			}
			
			// Called once, before any file on disk is touched.
			if (listener != null) {
				// The current thread will execute the resources synchronization.
				listener.refreshing();
			}
			
			// Check entries in the old info, to see if we need to keep them. 
			// Prepare old resources (framework info) removal from disk.
			// The iterator allows removing entries from the list while iterating.
			Iterator<ExpandedSyncInfo> iter = oldFrameworkInfo.iterator();
			// First pass: drops, and deletes from disk, each old framework whose URL is no longer
			// listed or whose expanded resources are missing.
			while (iter.hasNext()) {
				ExpandedSyncInfo oldFramework = iter.next();
				boolean isOutDated = true;
				for (int i = 0; i < urls2Sync.length; i++) {
					if (oldFramework.getRemoteZIPURL().equals(urls2Sync[i].getURL())) {
						// The framework is still present in the remote frameworks list.
						isOutDated = false;
						break;
					}
				}
				
				// In case remote framework is still present, double check if 
				// the local version actually exists.
				if (!isOutDated) {
					String[] resourceNames = oldFramework.getResourceNames();
					// An old framework with no resource names is kept without any disk check.
					if (resourceNames != null && resourceNames.length > 0) {
						for(int i=0;i<resourceNames.length;i++) {
							// Check if the directory actually exists in disk.
							File toCheck = new File(syncDir, resourceNames[i]);
							if (!toCheck.exists()) {
								isOutDated = true;
								break;
							}
						}
					}
				}
				
				// All its resources are deleted, including those still present. A framework that
				// is still listed but has a missing resource is therefore reinstalled in full
				// below.
				if (isOutDated) {
					// This framework is not present anymore in the server 
					// side list of frameworks, remove its directories from disk
					// and remove it from the old info model.
					iter.remove();
					for (String resourceName : oldFramework.getResourceNames()) {
						// Remove directories from disk.
						File toDelete = new File(syncDir, resourceName);
						if (logger.isDebugEnabled()) {
							logger.debug("Remove from disk " + toDelete.getAbsolutePath());
						}
						FileSystemUtil.deleteRecursivelly(toDelete);
					}
				}
			}
			
			// Download/update this entire frameworks list.
			for (int i=0; i< urls2Sync.length; i++) {
				// Each URL is handled in its own try, so one failing download does not stop the
				// others.
				try {
					// Check if we need to update or install this framework.
					URL currentURL = urls2Sync[i].getURL();
					
					if (logger.isDebugEnabled()) {
						logger.debug("ZIP is " + currentURL);
					}
					
					if (listener != null) {
						// Let the listeners know that we are synchronizing this ZIP.
						boolean shouldFinish = listener.synchronizing(urls2Sync[i].getURL());
						// Returning here skips the info update at the end. The finally blocks
						// still disconnect this resource, release the lock and call finished.
						if (shouldFinish) {
							return;
						}
					}
					
					// A null URL is skipped only after the listener was told of it; its resource
					// is still disconnected.
					if (currentURL == null) {
						logger.warn("URL of the ZIPPED frameworks is NULL");
					} else {
						// At this point we should decide if we need to update
						// This framework or it's sufficient what we already have
						// in disk.
						
						// Get the old info for this framework.
						int indexInFrameworks = -1;
						// Finds the old info by URL; the old entries still here are those that
						// survived the first pass.
						for (int j=0; j<oldFrameworkInfo.size(); j++) {
							if (oldFrameworkInfo.get(j).getRemoteZIPURL().equals(currentURL)) {
								indexInFrameworks = j;
								break;
							}
						}
						
						boolean update = true;
						// The matched entry is removed from the old list, so a URL listed twice
						// finds nothing the second time and is downloaded again.
						if (indexInFrameworks != -1) {
							// Old info found for this framework.
							if (logger.isDebugEnabled()) {
								logger.debug("Framework already present");
							}
							
							// Fetch old info.
							ExpandedSyncInfo oldInfo = oldFrameworkInfo.remove(indexInFrameworks);
							
							// Check if the framework was not modified, in this
							// case we can skip update for that framework.
							if (urls2Sync[i].getTimestamp() != oldInfo.getRemoteZIPTimestamp()){
								// Any timestamp difference, older or newer, triggers a reinstall.
								// The old directories go first so no stale files remain beside the
								// new ones.
								if (logger.isDebugEnabled()) {
									logger.debug("Update necessary, timestamp changed");
								}
								// Remove old resources from disk.
								for (String resourceName : oldInfo.getResourceNames()) {
									// Remove directories from disk.
									File toDelete = new File(syncDir, resourceName);
									if (logger.isDebugEnabled()) {
										logger.debug("Remove from disk " + toDelete.getAbsolutePath());
									}
									FileSystemUtil.deleteRecursivelly(toDelete);
								}
							} else {
								// Reuses the old entry unchanged, with its resource names and
								// timestamp.
								update = false;
								
								// No update necessary, set the old info as new info.
								newFrameworkInfo.add(oldInfo);
								if (logger.isDebugEnabled()) {
									logger.debug("No update necessary");
								}
							}
						}
						
						// Also reached for a URL with no old info, that is, a new framework.
						if (update) {
							if (logger.isDebugEnabled()) {
								logger.debug("Update from " + currentURL);
							}

							InputStream stream = urls2Sync[i].getInputStream();
							// The archive is downloaded to a temporary file first and expanded
							// from there.
							zipTmp = FileSystemUtil.createTempFile("resource", ".zip");
							zipTmp.deleteOnExit();
							FileSystemUtil.copyInputStreamToOutputStream(
									stream, 
									new FileOutputStream(zipTmp), true);

							// Expand archive in disk.
							List<File> topLevel = FileSystemUtil.unzip(zipTmp, syncDir);
							
							// Collect the names of the top level expanded resources.
							List<String> resourceNames = new ArrayList<String>();
							// Only top-level names are recorded. They are the directories deleted
							// when this framework is later removed or updated.
							for (File topResource : topLevel) {
								if (logger.isDebugEnabled()) {
									logger.debug("Top resource " + topResource);
								}
								resourceNames.add(topResource.getName());
							}
							
							// A ZIP that expands to nothing gets no info entry, so the next sync
							// downloads it again.
							if (!resourceNames.isEmpty()) {
								// We managed to expand some resources in this ZIP.
								// At this point we can add local framework info model
								// conforming with the real local framework structure.
								ExpandedSyncInfo efi = new ExpandedSyncInfo(
										currentURL, 
										resourceNames.toArray(new String[]{}), 
										urls2Sync[i].getTimestamp());
								newFrameworkInfo.add(efi);
							}
						}
					}
				} catch (Exception ex) {
					// Any failure, in download or unzip, is logged and skipped. The framework gets
					// no entry in the new info, so the next sync tries it again.
					logger.warn(ex, ex);
				} finally {
					// Runs for every resource, whether it was updated, skipped or failed.
					urls2Sync[i].disconect();
					// Deleted after each resource; the outer finally covers anything left over.
					if (zipTmp != null) {
						zipTmp.delete();
					}
				}
			}
			
			// The new list replaces the stored info; frameworks dropped or failed above are left
			// out of it.
			syncManager.updateSyncInfo(newFrameworkInfo);
		} finally {
			// Only the run that created the lock removes it.
			if (lockCreated) {
				boolean delete = lockFile.delete();
				if (!delete) {
					logger.warn("Could not delete lock file '" + lockFile.getAbsolutePath() + "' and the frameworks will never get updated. "
							+ "Please delete it manually."); 
				}
			}
			if (zipTmp != null) {
				zipTmp.delete();
			}
			// Called on every path past the lock check, including after an early return or an
			// exception.
			if (listener != null) {
				listener.finished();
			}
		}
	}

	/**
	 * Name of the lock file which marks a synchronization in progress.
	 */
	private static final String LOCK_FILE_NAME = "sync.lock";
}
