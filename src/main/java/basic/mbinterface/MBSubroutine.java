package basic.mbinterface;

import basic.language.ExternalSubroutine;

//==========================================================================================
/**Part of the interface to allow the Wolf built-in classes to be used in the Wolf Basic
* language environment.
*
* @see		basic.language.ExternalSubroutine
*/
public abstract class MBSubroutine extends ExternalSubroutine
{
	/**
	 * Create a new MBSubroutine.
	 *
	 * @param owner the class that owns the subroutine
	 * @param name the name of the subroutine
	 */
	public MBSubroutine(final MBClass owner,final String name)
	{
		// The owner and the name are handed to ExternalSubroutine unchanged.
		super(owner,name);
	}
	/** Set the owner of the subroutine.
	*
	*@param owner the new owner of the subroutine
	*/
	public void setOwner(MBClass owner)
		{ this.owner = owner; }
}
