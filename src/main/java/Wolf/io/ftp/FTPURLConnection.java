/*
 * Adapts an ftp URL to URLConnection. connect builds an FTPFile from the URL once and looks up its
 * login defaults. Reads are served through the application cache, and writes open an
 * FTPOutputStream upload.
 */
package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.utils.MyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

//***********************************************************************************
public class FTPURLConnection extends URLConnection
{
	FTPFile file;

	//	-------------------------------------------------------------------------
	public FTPURLConnection(URL url)
	{
		super(url);
	}

	//	-------------------------------------------------------------------------
	public void connect() throws IOException
	{
		// Only the first call builds the file, so both stream getters can call connect freely.
		if (file == null) {
			file = new FTPFile(url.toString());

			// look up the defaults of the username or password
			// if none supplied here

			file.getUsernamePassword();
		}
	}

	//	-------------------------------------------------------------------------
	public InputStream getInputStream() throws IOException
	{
		connect();
		return WolfBase.getCache().getInputStream(file);
	}

	//	-------------------------------------------------------------------------
	public OutputStream getOutputStream() throws IOException
	{
		connect();

		try {
			return new FTPOutputStream(file);
		} catch (MyException me) {
			// Wrapped because getOutputStream may throw only IOException.
			throw new IOException(me.toString());
		}
	}
}
