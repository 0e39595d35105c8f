/*
 * Supplies the handler that opens FTP URLs: each openConnection call wraps the URL in a new
 * FTPURLConnection, and port 21 is reported as the default for URLs that name no port.
 */
package Wolf.io.ftp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class FTPURLStreamHandler extends URLStreamHandler {

    private static final int defaultPort = 21;

    public FTPURLStreamHandler() {
        super();
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return new FTPURLConnection(url);
    }

    @Override
    public int getDefaultPort() {
        return defaultPort;
    }
}
