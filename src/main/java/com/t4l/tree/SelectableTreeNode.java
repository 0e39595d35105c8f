package com.t4l.tree;

import com.t4l.io.ResourceManager;
import com.t4l.xml.XMLSerializable;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class contains the basics for TreeNodes.  Since these
 * are selectable objects, they need highlight and selection states.
 * They also contain a multi-valued key-value pair table for organizing
 * their own data.
 *
 **/

public abstract class
SelectableTreeNode
extends
	SelectableObject
implements
	SurveyableNode,
	ListModel
{

	public TreeNode getRoot()
	{
		// This relies on getParent, which stops at any node not actually listed among its parent's
		// children.
		TreeNode child = this;
		while( child.getParent() != null) child = child.getParent();
		return child;
	}
	public void outputXML( PrintStream out, String indent, ResourceManager rm)
	{
		// Keys are written first, then each child inside <child> tags. loadKeys skips those tags.
		super.outputXML( out, indent, rm );
		Object c;
		XMLSerializable child;
		for( int a=0;a<getChildCount();a++) {
			c = getChildAt(a);
			// Children that are not XMLSerializable are omitted from the output.
			if ( !(c instanceof XMLSerializable) ) {
				continue;
			}
			child = (XMLSerializable)c;
			out.println(indent+"<child>");
			child.outputXML( out, indent+"\t", rm );
			out.println(indent+"</child>");
		}
	}
	
	private TreeNode parent;
	/**
	 * The listeners registered through the ListModel interface.
	 * This has no get or set accessors.
	 **/
	protected Vector listDataListeners = null;


	//Keys:
	/**
	 * When you want to internally keep track
	 * of a user object using the Swing/User
	 * object model (TreeNode), you can use
	 * USER_OBJECT as the key for setting and
	 * getting the user object.
	 **/
	public static final String USER_OBJECT = "USER OBJECT";

	public void addListDataListener(ListDataListener l) {
		if ( listDataListeners == null ) listDataListeners = new Vector();
		// Unlike the property listeners, the same listener can be added more than once and is then
		// notified once per registration.
		listDataListeners.add(l);
	}
	public void removeListDataListener(ListDataListener l) {
		if ( listDataListeners == null ) return;
		listDataListeners.remove(l);
	}
	protected void fireListDataEvent(int type, int index0, int index1) {
		if ( listDataListeners == null ) return;
		for(int a=0;a<listDataListeners.size();a++) {
			try {
				// An invalid type throws inside the try. It is printed once per listener and never
				// reaches the caller.
				if ( type == ListDataEvent.CONTENTS_CHANGED ) {
					((ListDataListener)listDataListeners.get(a)).contentsChanged( new ListDataEvent(this, type, index0, index1 ) );
				} else if ( type == ListDataEvent.INTERVAL_ADDED ) {
					((ListDataListener)listDataListeners.get(a)).intervalAdded( new ListDataEvent(this, type, index0, index1 ) );
				} else if ( type == ListDataEvent.INTERVAL_REMOVED ) {
					((ListDataListener)listDataListeners.get(a)).intervalRemoved( new ListDataEvent(this, type, index0, index1 ) );
				}
				else throw new java.lang.IllegalArgumentException("Illegal type value.  It should be one of the 3 constant values in ListDataEvent: CONTENTS_CHANGED, INTERVAL_ADDED, or INTERVAL_REMOVED.");
			} catch(Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * The ListModel view of this node is its children, in child order.
	 */
	public Object getElementAt(int a) {
		return getChildAt(a);
	}
	/**
	 * Passes the cache operation on to every child
	 * that is a SelectableTreeNode.
	 **/
	public void cache()
	{
		TreeNode n;
		for(int a=0;a<getChildCount();a++) {
			n = getChildAt(a);
			if ( n instanceof SelectableTreeNode ) ((SelectableTreeNode)n).cache();
		}
	}
	/** 
	 * Passes the uncache operation on to every child
	 * that is a SelectableTreeNode.
	 **/
	public void uncache()
	{
		TreeNode n;
		for(int a=0;a<getChildCount();a++) {
			n = getChildAt(a);
			if ( n instanceof SelectableTreeNode ) ((SelectableTreeNode)n).uncache();
		}
	}
	public int getSize() {
		return getChildCount();
	}
	
	public TreeNode[] isolateChildren( Object obj[] )
	{
		int ctr=0;
		// The first pass counts matches so the result array is sized exactly. The second pass
		// fills it in the input order.
		for(int a=0;a<obj.length;a++) {
			if ( obj[a] instanceof TreeNode ) {
				if ( getIndex((TreeNode)obj[a]) != -1 ) ctr++;
			}
		}
		TreeNode t[] = new TreeNode[ctr];
		ctr=0;
		for(int a=0;a<obj.length;a++) {
			if ( obj[a] instanceof TreeNode ) {
				if ( getIndex((TreeNode)obj[a]) != -1 ) t[ctr++] = (TreeNode)obj[a];
				
			}
		}
		return t;
	}
	/**
	 * Order a list of children
	 * by their order of appearance
	 * in this node.
	 **/
	public TreeNode[] sortChildren( Object child[] )
	{
		// Entries that are not TreeNodes are dropped. Nodes that are not children get index -1 and
		// sort before every child.
		int ctr = 0;
		for( int a=0;a<child.length;a++) {
			if ( child[a] instanceof TreeNode ) ctr++;
		}
		TreeNode t[] = new TreeNode[ctr];
		ctr =0;
		for(int a=0;a<child.length;a++) {
			if ( child[a] instanceof TreeNode ) t[ctr++] = (TreeNode)child[a];
		}
		Arrays.sort( t, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				int i1 = getIndex((TreeNode)obj1);
				int i2 = getIndex((TreeNode)obj2);
				return i1-i2;
			}
			public boolean equals(Object obj1, Object obj2) {
				int i1 = getIndex((TreeNode)obj1);
				int i2 = getIndex((TreeNode)obj2);
				if ( i1 == i2 ) return true;
				return false;
			}
		} );
		return t;
	}
	public void setParent(MutableTreeNode parent) {
		// No membership check is made here. getParent verifies that this node is listed among the
		// parent's children.
		this.parent = parent;
	}

	public void setUserObject(Object obj) {
		// Stored in the key table under the lowercased key, so it takes part in valuesEqual and in
		// the XML output.
		setValue(USER_OBJECT,obj);
	}
	public Object getUserObject() {
		return getValue(USER_OBJECT);
	}
	public abstract int getChildCount();
	public abstract TreeNode getChildAt( int index );

	public int getIndex(TreeNode node) {
		TreeNode n;
		for(int a=0;a<getChildCount();a++) {
			n = getChildAt(a);
			// Matches by equals as well as identity, so an equal but distinct node returns the
			// index of the first equal child.
			if ( n == node || n.equals(node) ) return a;
		}
		return -1;
	}
	/**
	 * Returns the objects, leaving out any SelectableTreeNode
	 * that has no parent.
	 **/
	public static Object[] isolateObjectsWithParents( Object obj[] )
	{
		// Elements that are not SelectableTreeNodes are always kept.
		if ( obj == null ) return null;
		int ctr=0;
		for( int a=0;a<obj.length;a++ ) {
			if ( obj[a] instanceof SelectableTreeNode ) {
				if ( ((SelectableTreeNode)obj[a]).getParent() != null ) ctr++;
			} else ctr++;
		}
		Object t[] = new Object[ctr];
		ctr =0;
		for(int a=0;a<obj.length;a++) {
			if ( obj[a] instanceof SelectableTreeNode ) {
				if( ((SelectableTreeNode)obj[a]).getParent() != null ) t[ctr++] = obj[a];
			} else t[ctr++] = obj[a];
		}
		return t;
	}
	
	/**
	 * Be careful.  This is like isolateObjectsWithParents.
	 * It ignores everything that is not SelectableTreeNode.
	 **/
	public static SelectableTreeNode[] isolateSelectableTreeNodes( Object obj[] )
	{
		int ctr = 0;
		// Throws NullPointerException on a null array, unlike isolateObjectsWithParents.
		for( int a=0;a<obj.length;a++) {
			if ( obj[a] instanceof SelectableTreeNode ) ctr++;
		}
		SelectableTreeNode t[] = new SelectableTreeNode[ctr];
		ctr =0;
		for(int a=0;a<obj.length;a++) {
			if ( obj[a] instanceof SelectableTreeNode ) t[ctr++] = (SelectableTreeNode)obj[a];
		}
		return t;

	}
	/**
	 * If two SelectableTreeNodes have equivalent non-transient values,
	 * the same number of children that are all equivalent in the same order,
	 * the same parent and equivalent user objects, then they are equal;
	 * the isIndicated and isSelected flags are ignored.
	 **/
	public boolean equals( Object obj )
	{
		if ( !(obj instanceof SelectableTreeNode) ) return false;
		if ( !valuesEqual( (SelectableTreeNode)obj, false ) ) {
			return false;
		}
		SelectableTreeNode v = (SelectableTreeNode)obj;
		if ( v.getChildCount() !=getChildCount() ) {
			return false;
		}
		for ( int a=0;a<getChildCount();a++ ) {
			// This recurses through both subtrees. Children must match pairwise, in the same
			// order.
			if ( !equals(getChildAt(a),v.getChildAt(a)) ) return false;
		}

		// Parents are compared by identity. Comparing them with equals would recurse back into the
		// children.
		if ( getParent() != v.getParent() ) {
			return false;
		}
		if ( !equals( getUserObject(), v.getUserObject() ) )
		{
			return false;
		}
		return true;
	}
	public static boolean equals( Object obj1, Object obj2 )
	{
		// This comparison is null-safe: two nulls are equal, and one null with one non-null is
		// not.
		if ( (obj1 == null) == (obj2 == null) ) {
			if ( obj1 == null ) return true;
			else if ( obj1 == obj2 ) return true;
			else return obj1.equals(obj2);
		} else return false;
	}
	/**
	 * Like the JTree getParent(TreeNode) -- look up at
	 * the contents of the getParent.
	 **/
	public TreeNode getParent()
	{
		if ( parent == null ) return null;

		//Go down the family tree of the parent
		//and see if I am there.
		TreeNode child;
		for(int a=0;a<parent.getChildCount();a++) {
			// Children are compared by identity, so they need not be SelectableTreeNodes.
			child = parent.getChildAt(a);
			if ( child == this ) return parent;
		}
		// A stale parent, one that no longer lists this node, is reported as no parent.
		return null;

	}
	public TreeNode[] getChildArray()
	{
		TreeNode t[] = new TreeNode[getChildCount()];
		for(int a=0;a<t.length;a++) t[a] = getChildAt(a);
		return t;
	}
	public void add(MutableTreeNode node) {
		// Appends the node after the last child.
		insert(node, getChildCount());
	}
	public void removeFromParent() {
		// Uses the stored field, not getParent, so remove is still called on a stale parent.
		if (parent == null) return;
		if ( !(parent instanceof MutableTreeNode) )
			throw new ClassCastException("The parent of \""+this+"\" (a "+getClass().getName()+" object) was a "+parent.getClass().getName()+" object; I was expecting a MutableTreeNode.");
		MutableTreeNode node = (MutableTreeNode)parent;
		if (node != null) node.remove(this);
	}
}
