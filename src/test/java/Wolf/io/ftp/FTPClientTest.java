/*
 * Runs the FTP client against a real TestServer started before each test and stopped after, which
 * also purges FTPManager's static lists. Files are created through FTPFile and the FileFactory
 * streams and then checked on the server's own disk under server.root. The tests cover writing,
 * listing, renaming and deleting; a client that is busy while an upload is open and shared for the
 * same host and user; a failed login (reply 530) that keeps no credentials; and a missing file
 * (reply 550) that leaves the client usable.
 */
package Wolf.io.ftp;

import static org.junit.Assert.*;

import Wolf.Gui;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FTP client through FTPManager, FTPFile and the FTP streams, against a real server.
 */
public class FTPClientTest {
	/**
	 * Each test gets a new server and a new home folder.
	 */
	TestServer server;

	@BeforeClass
	public static void startProgram() throws Exception {
		// FTPManager asks the program's proxy settings
		Gui.startToMainWindow();
	}

	@Before
	public void startServer() throws Exception {
		server = new TestServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void filesAreWrittenListedRenamedAndDeletedOnTheServer() throws Exception {
		// server.file puts the test user's credentials on the file.
		FTPFile dir = server.file("dir");
		assertFalse(dir.exists());
		assertTrue(dir.mkdir());
		assertTrue(dir.isDirectory());

		FTPFile file = new FTPFile(dir, "a.txt");
		OutputStream out = FileFactory.newOutputStream(file);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		// Once the stream is closed, the bytes are in root/dir/a.txt on the server's disk.
		assertEquals("hello", new String(Files.readAllBytes(new File(server.root, "dir/a.txt").toPath()), "UTF-8"));
		assertTrue(file.isFile());
		// "hello" is 5 bytes in UTF-8.
		assertEquals(5, file.length());
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(dir.list()));

		FTPFile renamed = new FTPFile(dir, "b.txt");
		// After the rename, the listing holds only b.txt, and reading the file back through the
		// new name gives the same content.
		assertTrue(file.renameTo(renamed));
		assertEquals(Arrays.asList("b.txt"), Arrays.asList(dir.list()));
		InputStream in = FileFactory.newInputStream(renamed);
		assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
		in.close();

		assertTrue(renamed.delete());
		assertFalse(renamed.exists());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void anOpenUploadKeepsItsClientBusyAndTheClientIsShared() throws Exception {
		server.seed();
		// Same host, user and password as the seed() login, so FTPManager should return that
		// client.
		FTPClient client = FTPManager.getClient(server.host, TestServer.USER, TestServer.PASSWORD);
		OutputStream out = new FTPOutputStream(server.file("c.bin"));
		// The open FTPOutputStream holds the client until close.
		assertTrue(client.isBusy());
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertFalse(client.isBusy());
		// The same instance is returned again, not a second login.
		assertSame(client, FTPManager.getClient(server.host, TestServer.USER, TestServer.PASSWORD));
		assertEquals(3, new File(server.root, "c.bin").length());
		// an empty file
		assertTrue(server.file("d.bin").createNewFile());
		// createNewFile through FTP must leave a zero-byte file on the server's disk.
		assertTrue(new File(server.root, "d.bin").isFile());
		assertEquals(0, new File(server.root, "d.bin").length());
	}

	@Test
	public void aFailedLoginThrows530AndForgetsTheCredentials() throws Exception {
		try {
			FTPManager.getClient(server.host, TestServer.USER, "wrong");
			fail("logged in with a wrong password");
		} catch (FTPException e) {
			// The message begins with the server's reply code, 530 for a failed login.
			assertTrue(e.getMessage(), e.getMessage().startsWith("530"));
		}
		// After the failure, FTPManager keeps neither a username nor a password for the host.
		assertNull(FTPManager.getUsername(server.host));
		assertNull(FTPManager.getPassword(server.host, null));

		FTPFile file = server.file("x");
		file.setPassword("wrong");
		// With a wrong password, mkdir returns false instead of throwing, and no folder appears.
		assertFalse(file.mkdir());
		assertFalse(new File(server.root, "x").exists());
	}

	@Test
	public void aMissingRemoteFileIsNeitherFoundNorRead() throws Exception {
		FTPFile missing = server.file("missing.prj");
		// A missing remote file reports false and length 0, and listing a missing path gives null.
		assertFalse(missing.exists());
		assertEquals(0, missing.length());
		assertNull(server.file("missing").list());

		FTPClient client = FTPManager.getClient(server.host, TestServer.USER, TestServer.PASSWORD);
		// The local target lies beside the server root, outside what the client can see, and its
		// name is unique to this server's folder.
		File local = new File(server.root.getParentFile(), "local-" + server.root.getName());
		try {
			client.get(local.getPath(), "/missing.prj");
			fail("read a missing file");
		} catch (FTPException e) {
			// Reply 550 is the server's refusal for a missing file.
			assertTrue(e.getMessage(), e.getMessage().startsWith("550"));
		}
		// A failed download must not leave a local file behind.
		assertFalse(local.exists());
		try {
			// Opening a stream on a missing file must throw an IOException.
			FileFactory.newInputStream(missing).close();
			fail("opened a missing file");
		} catch (IOException e) {
		}
		// the client is still usable
		client.ping();
	}
}
