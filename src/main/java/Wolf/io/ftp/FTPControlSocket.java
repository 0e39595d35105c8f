package Wolf.io.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

//***********************************************************************************
public class FTPControlSocket
{
	/**
	 * The control connection of one FTP session: commands go out one line at a time and every
	 * reply is read whole, continuation lines included. Data connections are passive, so they are
	 * always opened from this side. Sockets follow the socks system properties that Proxy sets.
	 */
	private static final String	ENCODING	= "UTF-8";

	// ////////////////////////////////////////////////////////////////////////////////
	private Socket			socket;
	private BufferedReader	reader;
	private OutputStream	writer;

	// ////////////////////////////////////////////////////////////////////////////////

	//	-------------------------------------------------------------------------
	public FTPControlSocket(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), ENCODING));
		writer = socket.getOutputStream();

		// 120 announces a delay; the greeting proper follows it
		String reply = readReply();
		while (reply.startsWith("120")) {
			reply = readReply();
		}

		String[] validCodes = { "220" };
		try {
			validateReply(reply, validCodes);
		} catch (IOException ex) {
			close();
			throw ex;
		}
	}

	//	-------------------------------------------------------------------------
	public void close() throws IOException
	{
		socket.close();
	}

	//	-------------------------------------------------------------------------
	/**
	 * Enters passive mode and connects to the address the server gives in its 227 reply, e.g.
	 * 227 Entering Passive Mode (127,0,0,1,195,80). The socket is connected when this returns, so
	 * the caller sends the transfer command afterwards.
	 */
	public Socket createDataSocket() throws IOException
	{
		String reply = sendCommand("PASV");
		String[] validCodes = { "227" };
		validateReply(reply, validCodes);

		int[] parts = new int[6];
		int count = 0;
		int value = -1;
		for (int i = 4; i < reply.length() && count < 6; i++) {
			char c = reply.charAt(i);
			if (c >= '0' && c <= '9') {
				if (value == -1) {
					value = 0;
				}
				value = value * 10 + (c - '0');
			} else if (value != -1) {
				parts[count++] = value;
				value = -1;
			}
		}
		if (value != -1 && count < 6) {
			parts[count++] = value;
		}
		if (count < 6) {
			throw new FTPException(reply);
		}

		String host = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
		int port = (parts[4] << 8) + parts[5];

		return new Socket(host, port);
	}

	//	-------------------------------------------------------------------------
	/**
	 * Reads one complete reply. A reply of several lines ("150-..." up to "150 ...") is returned
	 * with its lines joined by '\n', so it always starts with its code.
	 */
	public String readReply() throws IOException
	{
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("FTP connection closed by the server");
		}

		if (line.length() < 4 || line.charAt(3) != '-') {
			return line;
		}

		StringBuffer reply = new StringBuffer(line);
		String end = line.substring(0, 3) + " ";
		do {
			line = reader.readLine();
			if (line == null) {
				throw new IOException("FTP connection closed by the server");
			}
			reply.append('\n').append(line);
		} while (!line.startsWith(end) && !line.equals(end.trim()));

		return reply.toString();
	}

	//	-------------------------------------------------------------------------
	public String sendCommand(String command) throws IOException
	{
		writer.write((command + "\r\n").getBytes(ENCODING));
		writer.flush();

		return readReply();
	}

	//	-------------------------------------------------------------------------
	/**
	 * Throws an FTPException carrying the whole reply, which starts with its code, unless the
	 * reply starts with one of the valid codes.
	 */
	public void validateReply(String reply, String[] validCodes) throws FTPException
	{
		if (reply != null) {
			for (int i = 0; i < validCodes.length; i++) {
				if (reply.startsWith(validCodes[i])) {
					return;
				}
			}
		}

		throw new FTPException(reply);
	}
}
