package ro.dalvetec.ecss.extensions.api.component.sync;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A Resource to be synchronized.
 */
public class Resource2Synchronize {
	/**
	 * Remote URL for the ZIP archive.
	 */
	private URL url2Synchronize;
	
	/**
	 * The InputStream of the resource.
	 */
	private InputStream inputStream;
	
	/**
	 * Lazily initialized connection.
	 */
	private URLConnection conn;
	
	/**
	 * The timestamp of the resource.
	 */
	private long timestamp;
	
	/**
	 * Constructor.
	 * 
	 * @param url2Synchronize    The URL of a framework to be synchronized.
	 * @param optionalStream     Optional InputStream for synchronized resource.
	 * @param timestamp          The timestamp of the resource.
	 */
	public Resource2Synchronize(URL url2Synchronize, InputStream optionalStream, long timestamp) {
		this.url2Synchronize = url2Synchronize;
		this.inputStream = optionalStream;
		this.timestamp = timestamp;
	}
	
	/**
	 * Get the URL of the resource.
	 * 
	 * @return The URL of the resource.
	 */
	public URL getURL() {
		return this.url2Synchronize;
	}
	
	/**
	 * Gets the InputStream for the resource.
	 * 
	 * @return The input stream.
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException{
		// A stream given to the constructor is returned unchanged. Otherwise one stream is opened
		// and cached, so later calls return the same, possibly already read, stream.
		if (this.inputStream == null) {
			buildConnection();
			this.inputStream = conn.getInputStream();
		}
		return this.inputStream;
	}
	
	/**
	 * Gets the timestamp. 
	 * @return The timestamp.
	 * @throws IOException
	 */
	public long getTimestamp() throws IOException{
		// A timestamp of zero or less means unknown. It is fetched from the connection and cached.
		// getLastModified gives 0 when the server sends no date, so each call then asks again.
		if (this.timestamp <= 0) {
			buildConnection();
			this.timestamp = this.conn.getLastModified();
		} 
		return this.timestamp;
	}
	
	private void buildConnection() throws IOException{
		// The stream and the timestamp share one connection, so asking for both opens it only
		// once.
		if (this.conn == null) {
			this.conn = this.url2Synchronize.openConnection();
		}
	}

	/**
	 * Disconnect to release the resources.
	 */
	public void disconect() {
		// Only HTTP connections are released here; any open stream is not closed.
		if (this.conn != null && this.conn instanceof HttpURLConnection) {
			((HttpURLConnection)this.conn).disconnect();
		}
	}
	
	/**
	 * Build resources array from an URL array.
	 * 
	 * @param remoteFrameworksList The remote URLs.
	 * @return The array of resources.
	 */
	public static Resource2Synchronize[] getResources(URL[] remoteFrameworksList) {
		// A null input gives an empty array, never null.
		Resource2Synchronize[] list = new Resource2Synchronize[remoteFrameworksList == null ? 0 : remoteFrameworksList.length];
		if (remoteFrameworksList != null && remoteFrameworksList.length > 0) {
			for (int i = 0; i < list.length; i++) {
				// No stream and timestamp 0, so both are fetched lazily on first use.
				list[i] = new Resource2Synchronize(remoteFrameworksList[i], null, 0);
			}
			return list;
		} 
		return list;
	}
}
