package ro.dalvetec.ecss.extensions.api.component.sync;

import java.net.URL;

/**
 * Listens to synchronization events.
 */
public interface ResourcesSynchronizerListener {
	
	/**
	 * The thread which called the {@link ResourcesSynchronizer#sync(Resource2Synchronize[])}
	 * method will execute the resources synchronization after this call. If there
	 * are different tasks to be performed before executing resources synchronization
	 * this event happens.
	 */
	void refreshing();
	
	/**
	 * Synchronizing a certain resource. This happens on the Thread which was used
	 * to call the {@link ResourcesSynchronizer#sync(Resource2Synchronize[])} method.
	 * 
	 * @param url The resource to be synchronized.
	 * 
	 * @return <code>true</code> if the synchronizing process should abort.
	 * Useful to implement a cancellation mechanism in the implementation.  
	 */
	boolean synchronizing(URL url);
	
	/**
	 * The synchronization process has finished.
	 */
	void finished();
}
