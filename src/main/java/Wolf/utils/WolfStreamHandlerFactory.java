/*
 * Picks a URL stream handler by protocol name: "ftp" and "zip" get this program's handlers, and
 * any other protocol returns null so the JVM's default handler is used.
 */
package Wolf.utils;

import Wolf.io.ZipURLStreamHandler;
import Wolf.io.ftp.FTPURLStreamHandler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class WolfStreamHandlerFactory implements URLStreamHandlerFactory
{

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		// Lowercasing makes the match case-insensitive, so "FTP" or "Zip" also select these
		// handlers.
		if (protocol.toLowerCase().equals("ftp"))
			return new FTPURLStreamHandler();
		else if (protocol.toLowerCase().equals("zip"))
			return new ZipURLStreamHandler();
		else
			return null;
	}

}
