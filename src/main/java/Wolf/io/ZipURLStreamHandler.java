/*
 * Opens every URL given to it as a ZipURLConnection, which does the lookup when it connects.
 */
package Wolf.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ZipURLStreamHandler extends URLStreamHandler {
    public ZipURLStreamHandler() { }
    public URLConnection openConnection(URL url) throws IOException {
        return new ZipURLConnection(url);
    }

}
