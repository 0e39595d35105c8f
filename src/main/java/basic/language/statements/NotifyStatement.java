/*
 * Base for statements whose run returns followStatement, which is assigned through
 * setFollowStatement.
 */
package basic.language.statements;

/**
 * NotifyStatement
 */
public abstract class NotifyStatement extends Statement {
	protected Statement followStatement = null;

	/**
	 * setFollowStatement
	 * 
	 * @param s Statement
	 */
	public void setFollowStatement(Statement s) {
		followStatement = s;
	}
}
