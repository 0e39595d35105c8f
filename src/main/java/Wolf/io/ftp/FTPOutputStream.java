/*
 * Uploads one file over FTP as an OutputStream. The constructor gets the file's client, switches
 * it to binary, opens a data socket, sends STOR for the file's path and requires a 125 or 150
 * reply, then marks the client busy. Writes go straight to the data socket. close ends the
 * transfer by closing stream and socket, reading the final 226 or 250 reply and clearing busy,
 * which FTPManager.getClient waits on before reusing the connection.
 */
package Wolf.io.ftp;

import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

//***********************************************************************************
public class FTPOutputStream extends OutputStream
{
	private FTPClient			client;
	private FTPControlSocket	controlSocket;
	private Socket 				socket;
	private OutputStream		stream;

	//	-------------------------------------------------------------------------
	public FTPOutputStream(String filename) throws IOException, MyException
	{
		this(new FTPFile(filename));
	}

	//	-------------------------------------------------------------------------
	public FTPOutputStream(FTPFile file) throws IOException, MyException
	{
		try {
			client = file.getClient();
		} catch (FTPCanceled canceled) {
			// client stays null and is reported below
		}

		if (client == null) {
			throw new IOException("Could not open an FTP client for " + file);
		}

		// transfer in binary mode
		client.setType(FTPTransferType.BINARY);
		controlSocket = client.getFTPControlSocket();

		// open the data connection
		socket = controlSocket.createDataSocket();
		// If getOutputStream, STOR or the reply check throws, the data socket is closed here and
		// busy is never set.
		boolean accepted = false;
		try {
			stream = socket.getOutputStream();

			String reply = controlSocket.sendCommand("STOR " + file.getFTPPath());
			String[] validCodes1 =
				{
					"125",
					"150"
				};

			controlSocket.validateReply(reply, validCodes1);
			accepted = true;
		} finally {
			if (!accepted) {
				try {
					socket.close();
				} catch (IOException ex) { Session.logIgnoredException(ex); }
			}
		}
		// Set only once the server has accepted STOR, so a failed open never leaves the client
		// marked busy.
		client.setBusy(true);
	}

	//	-------------------------------------------------------------------------
	public void close() throws IOException
	{
		// Every step runs even when an earlier one fails, so busy is always cleared; the last
		// IOException seen is the one rethrown.
		IOException ex = null;
		
		try {
			stream.close();
		} catch (IOException ex1) { Session.logIgnoredException(ex1); ex = ex1; }

		try {
			socket.close();
		} catch (IOException ex2) { Session.logIgnoredException(ex2); ex = ex2; }

		try {
			String[] validCodes2 = { "226", "250" };
			// The server sends this reply only after the data socket is closed, which ends the
			// upload.
			String reply = controlSocket.readReply();
			controlSocket.validateReply(reply, validCodes2);
		} catch (IOException ex3) { Session.logIgnoredException(ex3); ex = ex3; }
		
		client.setBusy(false);
		
		if (ex != null)
			throw ex;
	}

	//	-------------------------------------------------------------------------
	public void flush() throws IOException
	{
		stream.flush();
	}

	//	-------------------------------------------------------------------------
	public void write(int x) throws IOException
	{
		stream.write(x);
	}

	//	-------------------------------------------------------------------------
	public void write(byte[] bytes) throws IOException
	{
		stream.write(bytes);
	}

	//	-------------------------------------------------------------------------
	public void write(byte[] bytes, int off, int len) throws IOException
	{
		stream.write(bytes, off, len);
	}
}
