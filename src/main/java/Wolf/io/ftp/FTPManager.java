package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.io.IOException;
import java.util.Vector;

//***********************************************************************************
public class FTPManager
{
	// ////////////////////////////////////////////////////////////////////////////////
	private static Vector	clients				= new Vector();
	/**
	 * Both vectors are static and shared by every caller. hostRecords keeps credentials per host
	 * and username; clients keeps open connections. purge clears both.
	 */
	private static Vector	hostRecords			= new Vector();

	// ////////////////////////////////////////////////////////////////////////////////

	//	-------------------------------------------------------------------------
	private static HostRecord findHost(String host, String username)
	{
		HostRecord hostRecord;

		// The first match wins. A null username matches the first record for the host, whatever
		// user it holds.
		for (int i = 0; i < hostRecords.size(); i++) {
			hostRecord = (HostRecord) hostRecords.elementAt(i);
			if (hostRecord.host.equals(host)) {
				if (username == null) {
					return (HostRecord) hostRecords.elementAt(i);
				} else if (username.equals(hostRecord.username)) {
					return (HostRecord) hostRecords.elementAt(i);
				}

			}
		}

		return null;

	} //____________________________________________

	//	-------------------------------------------------------------------------
	public static FTPClient getClient(String host, String username, String password)
			throws FTPException, IOException, MyException, FTPCanceled
	{
		FTPClient client;
		ClientRecord clientRecord;
		HostRecord hostRecord;

		// add the host
		hostRecord = findHost(host, username);

		try {
			// A new record starts empty and keeps the first non-null username and password passed
			// in. Later calls do not overwrite them here.
			if (hostRecord == null) {
				hostRecord = new HostRecord();
				hostRecord.host = host;
				hostRecord.username = null;
				hostRecord.password = null;

				hostRecords.addElement(hostRecord);
			}
			if (username != null && hostRecord.username == null) {
				hostRecord.username = username;
			}
			if (password != null && hostRecord.password == null) {
				hostRecord.password = password;
			}
		} catch (OutOfMemoryError ex) {
			throw new MyException(ex, MyException.oom);
		}
		// A null username logs in with the login stored for the host.
		if (username == null) {
			username = hostRecord.username;
			password = hostRecord.password;
		}

		for (int i = 0; i < clients.size(); i++) {
			clientRecord = (ClientRecord) clients.elementAt(i);

			if (host.equals(clientRecord.host)) {
				// if found and not busy, return this
				while (clientRecord.client.isBusy()) {
					// Yields until the client is no longer busy, for example until
					// FTPOutputStream.close releases it.
					Thread.yield();
				}

				// check if connection is stale and if so destroy and remove
				try {
					// A failed ping marks the connection as stale; it is quit and dropped.
					clientRecord.client.ping();
				} catch (Throwable ignore) {
					try {
						clientRecord.client.quit();
					} catch (Throwable t) { Session.logIgnoredException(t); }

					clients.removeElement(clientRecord);
					// Steps back because removing the record shifts the next one into index i.
					i--;
					continue;
				}

				// if a proper user name then reuse connection
				if (Utils.stringsEqual(clientRecord.username, username)) {
					// A live connection is reused only when it was opened for the same user.
					return clientRecord.client;
				}

				// if unknown or incorrect user name then remove this
				try {
					clientRecord.client.quit();
				} catch (Throwable ignore) {
					Session.logIgnoredException(ignore);
				}

				clients.removeElement(clientRecord);
			}
		}

		// create new client
		String proxy = WolfBase.getProxyManager().getProxyHost();

		// With a proxy, the control connection goes to the proxy host.
		if (proxy == null) {
			client = new FTPClient(host);
		} else {
			client = new FTPClient(proxy);
		}

		try {
			// through a proxy the target host is given with the username
			if (proxy == null) {
				client.login(username, password);
			} else {
				// Through a proxy, the target host travels in the username: username "u" and host
				// "h" are sent as "u@h".
				client.login(username + "@" + host, password);
			}

		} catch (FTPException ex) {
			// A 530 reply while stored credentials exist only forgets them, with no prompt, so that
			// a later login with other credentials is the one found for the host.
			// Otherwise the user is prompted and the login is retried once; a second failure, or
			// FTPCanceled from the prompt, propagates.
			if (ex.getMessage().startsWith("530")
					&& (hostRecord.username != null || hostRecord.password != null)) {
				// forget the rejected credentials
				hostRecords.removeElement(hostRecord);
			} else {

				try {
					client.quit();
				} catch (Throwable ignore) {
					Session.logIgnoredException(ignore);
				}

				// prompt for username and password
				FTPGetUsername name = new FTPGetUsername(host, username, password);

				username = name.getUsername();
				password = name.getPassword();

				if (proxy == null) {
					client = new FTPClient(host);
					client.login(username, password);
				} else {
					client = new FTPClient(proxy);
					client.login(username + "@" + host, password);
				}

				if (username != null) {
					// Values from the prompt overwrite the stored record, unlike the first-seen
					// rule above.
					hostRecord.username = username;
				}
				if (password != null) {
					hostRecord.password = password;
				}
			}
		}

		// Every new client is switched to binary mode before it is stored and returned.
		client.setType(FTPTransferType.BINARY);

		// add new client to list
		clientRecord = new ClientRecord();
		clientRecord.host = host;
		clientRecord.client = client;
		// This username is what the reuse check compares against on later calls.
		clientRecord.username = username;
		clients.addElement(clientRecord);

		return client;

	} //____________________________________________

	//	-------------------------------------------------------------------------
	public static String getPassword(String host, String username)
	{
		// A null username matches any record for the host.
		HostRecord hostRecord = findHost(host, username);

		if (hostRecord == null) {
			return null;
		}

		return hostRecord.password;

	} //____________________________________________

	//	-------------------------------------------------------------------------
	public static String getUsername(String host)
	{
		HostRecord hostRecord = findHost(host, null);

		if (hostRecord == null) {
			return null;
		}

		return hostRecord.username;

	} //____________________________________________

	//	-------------------------------------------------------------------------
	public static void purge()
	{
		ClientRecord client;

		// An IOException from one quit is logged and the remaining clients are still quit before
		// both lists are emptied.
		for (int i = 0; i < clients.size(); i++) {
			client = (ClientRecord) clients.elementAt(i);
			try {
				client.client.quit();
			} catch (IOException ignore) { Session.logIgnoredException(ignore); }
		}

		clients.removeAllElements();
		hostRecords.removeAllElements();

	} //____________________________________________

}
