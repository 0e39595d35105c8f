/*
 * Serves zip URLs as input streams: connect splits the path into a registry index and an entry
 * name and asks that live ZipInput for the entry's bytes. getInputStream connects again on each
 * call, rescanning the archive, and output is refused.
 */
package Wolf.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

public class ZipURLConnection extends URLConnection {
	private RandomAccessByteStream stream;
	private URL url;
	public ZipURLConnection(URL url) {
		super(url);
		this.url=url;
	}
	
	public void connect() throws IOException {
		String name = url.getPath();
		String index = "";
		while (Character.isDigit(name.charAt(0))) {
			index=index+name.charAt(0);
			name = name.substring(1);
		}
		name = name.substring(1); // Skip / lead-in
		ZipInput zi = ZipInput.getZipInputByIndex(Integer.valueOf(index).intValue());
        // A closed or never-opened index raises a plain IOException here, not
        // FileNotFoundException.
        if (zi==null) throw new IOException("Zip socket closed or never opened");
		stream = zi.getStream(name);
	}
	
	public InputStream getInputStream() throws IOException {
		connect();
		return stream;
	}
	
	public OutputStream getOutputStream() throws IOException {
		throw new UnknownServiceException("ZipURLConnection does not support output.");
	}
}
