package Wolf.io.ftp;

/**
 * Class for tracking ftp clients
 *
 */
class ClientRecord {

	/**
	 * The host, client and login name are kept together as one record.
	 */
	String host;

	FTPClient client;

	String username;
}
