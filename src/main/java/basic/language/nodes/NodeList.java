package basic.language.nodes;

import Wolf.utils.Session;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

import java.util.Vector;

/**
 * This represents an index list, for array subscripts
 */
public class NodeList {
	/*
	 * The vector that stores the values in the list
	 */
	 Vector nodes = new Vector(1,1);
	 
	/** Add a node to the end of the index list
	 * 
	 * @param n the node to add
	 */
	 public void add(Node n) {
		nodes.addElement(n);
	 }
	/** Remove the resolved value from the list
	 */
	 public void clear() {
		// Clears each subscript's cached value so the next resolve evaluates it again.
		Node node;
		for (int i=0; i < nodes.size(); i++) {
			node = (Node)nodes.elementAt(i);
			node.clear();
		}
	 }
 	 /** Produce an array containing all the resolved node values
 	  * 
 	  * @param caller the calling environment containing a current variable table
 	  * @return the integer array of resolved node values
 	  */
 	public int[] resolve(Environment caller) throws RuntimeException, CompilerException {
		// Each subscript goes through getIVal, so floating values are floored and values outside
		// the int range raise overflow. An empty list yields an empty array.
		int result[] = new int[nodes.size()];
		Object node;
		for (int i=0; i<nodes.size(); i++) {
			node = nodes.elementAt(i);
			result[i] = ((Node)node).getIVal(caller);
		}
		return result;
	}
	/** Produce an printable string of all node values
	 * 
	 * @param caller the calling environment containing a current variable table
	 * @return printable string of all index values <p>
	 * "(<i>v1</i>[,<i>vn</i>]*)" <p>
	 * where <i>v1...vn</i> are the 1..n values detected
	 */
	public String toString(Environment caller) {
		try {
			// Values 3 and 7 give "(3,7)", and an empty list gives ")" alone. An exception while
			// resolving is logged and reported as "*" instead of propagating.
			int values[] = resolve(caller);
			String res = "";
			char sep = '(';
			for(int i=0; i<values.length; i++) {
				res += String.valueOf(sep) + values[i];
				sep = ',';  
			}
			return res+")";
		} catch (Exception e) {
			Session.logIgnoredException(e);
			return "*";
		}
	}
}
