/*
 * Holds the argument that FTPClient.setType sends with the TYPE command; the private constructor
 * keeps BINARY, which sends "I", the only instance.
 */
package Wolf.io.ftp;

//***********************************************************************************
public class FTPTransferType
{
	/**
	 * Image mode: files travel byte for byte.
	 */
	public static final FTPTransferType	BINARY	= new FTPTransferType("I");

	// ////////////////////////////////////////////////////////////////////////////////
	private String	code;

	// ////////////////////////////////////////////////////////////////////////////////

	//	-------------------------------------------------------------------------
	private FTPTransferType(String code)
	{
		this.code = code;
	}

	//	-------------------------------------------------------------------------
	/**
	 * The argument of the TYPE command.
	 */
	String getCode()
	{
		// Package-private, so only classes of this package read it, as FTPClient.setType does to
		// build "TYPE I".
		return code;
	}

	//	-------------------------------------------------------------------------
	public String toString()
	{
		// Gives the same code as getCode, so a printed type shows what goes to the server.
		return code;
	}
}
