package Wolf.io.ftp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Test-side FTP server on 127.0.0.1 and a free port, with one user who may write into a fresh
 * home folder. Stopping it also purges FTPManager's static lists.
 */
public class TestServer {
	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private final FtpServer server;
	/** "127.0.0.1:port", as FTPFile.getHost() gives it. */
	public final String host;
	/** The user's home folder, the root the client sees. */
	public final File root;

	public TestServer() throws Exception {
		root = Files.createTempDirectory(Paths.get("target"), "ftp").toFile().getAbsoluteFile();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		host = "127.0.0.1:" + factory.getListener("default").getPort();
	}

	/** ftp://host/path */
	public String url(String path) {
		return "ftp://" + host + "/" + path;
	}

	/** The file at the path, with the user's credentials on it. */
	public FTPFile file(String path) {
		FTPFile f = new FTPFile(url(path));
		f.setUsername(USER);
		f.setPassword(PASSWORD);
		return f;
	}

	/** Logs in once through FTPManager, so files without credentials find them there. */
	public void seed() throws Exception {
		FTPManager.getClient(host, USER, PASSWORD);
	}

	public void stop() {
		FTPManager.purge();
		server.stop();
	}
}
