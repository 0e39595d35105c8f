package Wolf.io.ftp;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

//***********************************************************************************
public class FTPClient
{
	/**
	 * One logged-in FTP session. FTPManager keeps the clients and hands them out; a failed command
	 * throws an FTPException whose message is the server's reply, so it starts with the reply
	 * code. Transfers use passive data connections.
	 */
	private static final int	DEFAULT_PORT	= 21;

	// ////////////////////////////////////////////////////////////////////////////////
	private static final String[]	transferStarted	= { "125", "150" };
	private static final String[]	transferDone	= { "226", "250" };

	// ////////////////////////////////////////////////////////////////////////////////
	private FTPControlSocket	controlSocket;
	/**
	 * Set by FTPOutputStream from the accepted STOR until its close.
	 */
	private volatile boolean	busy				= false;

	// ////////////////////////////////////////////////////////////////////////////////

	//	-------------------------------------------------------------------------
	/**
	 * Connects to "host" on the FTP port, or to "host:port", and reads the greeting.
	 */
	public FTPClient(String host) throws IOException
	{
		int port = DEFAULT_PORT;
		int index = host.lastIndexOf(':');

		// a single colon separates the port; more than one is an IPv6 address
		if (index != -1 && host.indexOf(':') == index) {
			try {
				port = Integer.parseInt(host.substring(index + 1));
			} catch (NumberFormatException ex) {
				throw new IOException("Bad FTP port in " + host);
			}
			host = host.substring(0, index);
		}

		controlSocket = new FTPControlSocket(host, port);
	}

	//	-------------------------------------------------------------------------
	public synchronized void chdir(String dir) throws IOException
	{
		String[] validCodes = { "250", "200" };
		controlSocket.validateReply(controlSocket.sendCommand("CWD " + dir), validCodes);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Makes an empty file by storing nothing under its name.
	 */
	public synchronized void create(String path) throws IOException
	{
		Socket socket = openTransfer("STOR " + path);
		socket.close();
		endTransfer();
	}

	//	-------------------------------------------------------------------------
	public synchronized void delete(String path) throws IOException
	{
		String[] validCodes = { "250", "200" };
		controlSocket.validateReply(controlSocket.sendCommand("DELE " + path), validCodes);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Opens a data connection, sends the transfer command and checks that the transfer has
	 * started. The caller reads or writes the returned socket, closes it and calls endTransfer.
	 */
	private Socket openTransfer(String command) throws IOException
	{
		Socket socket = controlSocket.createDataSocket();
		try {
			controlSocket.validateReply(controlSocket.sendCommand(command), transferStarted);
		} catch (IOException ex) {
			socket.close();
			throw ex;
		}

		return socket;
	}

	//	-------------------------------------------------------------------------
	private void endTransfer() throws IOException
	{
		controlSocket.validateReply(controlSocket.readReply(), transferDone);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Copies the remote file into the local file, replacing it.
	 */
	public synchronized void get(String localPath, String remotePath) throws IOException
	{
		Socket socket = openTransfer("RETR " + remotePath);
		boolean done = false;

		try {
			InputStream in = socket.getInputStream();
			OutputStream out = new FileOutputStream(localPath);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
			done = true;
		} finally {
			socket.close();
			if (!done) {
				try {
					controlSocket.readReply();
				} catch (IOException ignored) {
				}
			}
		}

		endTransfer();
	}

	//	-------------------------------------------------------------------------
	public FTPControlSocket getFTPControlSocket()
	{
		return controlSocket;
	}

	//	-------------------------------------------------------------------------
	public synchronized long getLength(String path) throws IOException
	{
		String reply = controlSocket.sendCommand("SIZE " + path);
		String[] validCodes = { "213" };
		controlSocket.validateReply(reply, validCodes);

		try {
			return Long.parseLong(reply.substring(4).trim());
		} catch (RuntimeException ex) {
			throw new FTPException(reply);
		}
	}

	//	-------------------------------------------------------------------------
	public boolean isBusy()
	{
		return busy;
	}

	//	-------------------------------------------------------------------------
	/**
	 * Returns the names the server gives for the path (NLST), one a line.
	 */
	public synchronized String list(String path) throws IOException
	{
		Socket socket = openTransfer(path == null ? "NLST" : "NLST " + path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
		} finally {
			socket.close();
		}

		endTransfer();

		return bytes.toString("UTF-8");
	}

	//	-------------------------------------------------------------------------
	/**
	 * Sends USER and, when asked for it, PASS. With no username the login is anonymous.
	 */
	public synchronized void login(String username, String password) throws IOException
	{
		if (username == null) {
			username = "anonymous";
		}
		if (password == null) {
			password = "";
		}

		String reply = controlSocket.sendCommand("USER " + username);
		if (reply.startsWith("230")) {
			return;
		}

		String[] validUser = { "331" };
		controlSocket.validateReply(reply, validUser);

		reply = controlSocket.sendCommand("PASS " + password);
		String[] validPass = { "230", "202" };
		controlSocket.validateReply(reply, validPass);
	}

	//	-------------------------------------------------------------------------
	public synchronized void mkdir(String path) throws IOException
	{
		String[] validCodes = { "257", "250" };
		controlSocket.validateReply(controlSocket.sendCommand("MKD " + path), validCodes);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Fails when the connection is no longer usable.
	 */
	public synchronized void ping() throws IOException
	{
		String[] validCodes = { "200" };
		controlSocket.validateReply(controlSocket.sendCommand("NOOP"), validCodes);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Returns the whole reply, e.g. 257 "/dir" is current directory.
	 */
	public synchronized String pwd() throws IOException
	{
		String reply = controlSocket.sendCommand("PWD");
		String[] validCodes = { "257" };
		controlSocket.validateReply(reply, validCodes);

		return reply;
	}

	//	-------------------------------------------------------------------------
	/**
	 * Ends the session and closes the connection, which is closed even when QUIT fails.
	 */
	public synchronized void quit() throws IOException
	{
		try {
			String[] validCodes = { "221" };
			controlSocket.validateReply(controlSocket.sendCommand("QUIT"), validCodes);
		} finally {
			controlSocket.close();
		}
	}

	//	-------------------------------------------------------------------------
	public synchronized void rename(String from, String to) throws IOException
	{
		String[] validFrom = { "350" };
		controlSocket.validateReply(controlSocket.sendCommand("RNFR " + from), validFrom);

		String[] validTo = { "250" };
		controlSocket.validateReply(controlSocket.sendCommand("RNTO " + to), validTo);
	}

	//	-------------------------------------------------------------------------
	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	//	-------------------------------------------------------------------------
	public synchronized void setType(FTPTransferType type) throws IOException
	{
		String[] validCodes = { "200" };
		controlSocket.validateReply(controlSocket.sendCommand("TYPE " + type.getCode()), validCodes);
	}
}
