/*
 * Keeps a node's children in a lazily created WatchableVector and keeps every node's numeric ID
 * unique within the tree that shares its root. Each node stores its ID under ID_KEY and caches,
 * under DOCUMENT_ROOT_KEY, the root its ID was last checked against. A listener attached in
 * constructChildren reparents children and, on additions, re-requests IDs and runs proofID.
 * proofID assigns the next free ID, one above the largest ID already checked against that root.
 * Static helpers sort mixed node arrays by tree position, filter nodes, and collect distinct
 * parents. Reordering methods swap entries in the vector and report the change as list data
 * events.
 */
package com.t4l.tree;

import com.t4l.util.WatchableVector;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.tree.TreeNode;

/**
 * <p>This <code>SelectableTreeNode</code> stores its children as a <code>Vector</code>.</p>
 */

public abstract class VectorSelectableNode extends SelectableTreeNode {

	/**
	 * Value key holding the node's Long ID; getID reports -1 when it is absent.
	 */
	public static final String ID_KEY = "id";
	private static final String DOCUMENT_ID_COUNTER = "cached document ID counter";

	/**
	 * Transient key that loadKeys fills with the ID exactly as it was loaded.
	 */
	private static final String ORIGINAL_ID_KEY = "original id";

	/**
	 * Stays null until constructChildren runs; getChildAt, getChildCount and children() treat null
	 * as having no children.
	 */
	protected WatchableVector children;

	protected VectorSelectableNode() {
		super();
		// A new node is its own document root, and its ID of 1 counts as already checked against
		// that root.
		setTransientValue(DOCUMENT_ROOT_KEY, this);
		setValue("id", new Long(1L));
	}

	/**
	 * Follows the given child indices down from the root.  If a step fails, diagnostic
	 * information is printed to the error stream.
	 */
	public TreeNode getObjectAtPosition(int[] position) {
		// The walk starts at the root, not at this node. getChildAt here returns null for a bad
		// index instead of throwing. For example, position {0, 5} under a child with only two
		// children ends with t null and nothing printed. Only a later step on a null t, or a
		// throwing TreeNode, reaches the catch, and the loop then keeps going.
		TreeNode t = getRoot();
		String history = "";
		for(int k = 0; k < position.length; k++) {
			try {
				t = t.getChildAt(position[k]);
				history = history + " child " + position[k] + "->";
			} catch(RuntimeException e) {
				String s = "";
				for(int m = 0; m < position.length; m++) {
					s += "[ " + position[m] + " ]";
				}
				System.err.println("position: " + s);
				System.err.println("history: " + history);
				if(t == null) System.err.println("t = null");
				else System.err.println("t.getClass().getName() = " + t.getClass().getName());
				System.err.println("root.getClass().getName() = " + getRoot().getClass().getName());
			}
		}
		return t;
	}
	/**
	 * Throws when some parent no longer lists its child, instead of recording -1.
	 */
	public int[] getTreePosition() {
		return getTreePosition(true);
	}

	// Compares entries of the form { int[] treePosition, node } by tree position.
	private static Comparator comparator = new Comparator() {

		public int compare(Object obj1, Object obj2) {

			int[] p1 = (int[])((Object[])obj1)[0];
			int[] p2 = (int[])((Object[])obj2)[0];
			int l = p1.length;
			if(p2.length < l) l = p2.length;
			for(int k = 0; k < l; k++) {
				if(p1[k] < p2[k]) return -1;
				if(p1[k] > p2[k]) return 1;
			}
			if(p2.length < p1.length) return 1;
			if(p2.length > p1.length) return -1;
			return 0;
		}
	};

	/**
	 * This method sorts an array of nodes into the order that they would
	 * be seen in a tree structure.  If the items are not selectable tree nodes,
	 * they will go after all the selectable treenodes.
	 */
	public static Object[] sort(Object[] o) {
		// Non-node items are kept but always placed after the nodes of their group.
		Object root = null;

		boolean multipleRoots = false;
		int nodeCount = 0;
		int otherCount = 0;

		// This loop verifies that we've got the same root for all items.
		for(int k = 0; k < o.length; k++) {
			if(o[k] instanceof VectorSelectableNode) {
				nodeCount++;
				Object r = ((VectorSelectableNode)o[k]).getRoot();
				// root remains null only while every root seen so far is null. Any later non-null
				// root that differs sets multipleRoots.
				if(root == null) root = r;
				else if((root != r) && (r != null)) multipleRoots = true;
			} else {
				otherCount++;
			}
		}

		// Check for reasons to return un-sorted.
		if(nodeCount == 0) return o;
		// Returns the input unchanged when no node has a root.
		if(root == null) return o;

		if(!multipleRoots) {
			Object[] list = new Object[nodeCount];
			Object[] leftovers = new Object[otherCount];
			int[][] positions = new int[nodeCount][];
			// The counts are reset here and reused as write positions for the second pass.
			nodeCount = 0;
			otherCount = 0;
			for(int k = 0; k < o.length; k++) {
				if(o[k] instanceof VectorSelectableNode) {
					// Combine an int array [0] and the original node [1]
					positions[nodeCount] = ((VectorSelectableNode)o[k]).getTreePosition();
					// Pairs each node with its position so the comparator sorts by position and
					// the node can be pulled back out afterwards.
					list[nodeCount] = new Object[]{ positions[nodeCount], o[k] };
					nodeCount++;
				} else {
					leftovers[otherCount++] = o[k];
				}
			}
			// Arrays.sort on objects is stable, so nodes with equal positions keep their input
			// order.
			Arrays.sort(list, comparator);
			Object[] array = new Object[list.length + leftovers.length];
			for(int k = 0; k < list.length; k++) {
				array[k] = ((Object[])list[k])[1];
			}
			// Non-nodes follow the sorted nodes in their original order.
			System.arraycopy(leftovers, 0, array, list.length, leftovers.length);
			return array;
		} else {
			// Hashtable rejects null keys, so a separate key object groups the non-node items.
			Object nullKey = new String("null key");
			java.util.Hashtable table = new java.util.Hashtable();

			// Start, get the Hashtables set up.
			for(int k = 0; k < o.length; k++) {
				if(o[k] instanceof VectorSelectableNode) {
					VectorSelectableNode n = (VectorSelectableNode)o[k];
					root = n.getRoot();
					Vector v = (Vector)table.get(root);
					if(v == null) {
						v = new Vector();
						table.put(root, v);
					}
					v.add(o[k]);
				} else {
					Vector v = (Vector)table.get(nullKey);
					if(v == null) {
						v = new Vector();
						table.put(nullKey, v);
					}
					v.add(o[k]);
				}
			}
			// Now each key has an array.  The key can either be nullKey or it's parent
			// root node.  Now we do the array sorts on each element of the hashtable.
			java.util.Enumeration e = table.keys();
			int mysize = 0;
			while(e.hasMoreElements()) {
				Object key = e.nextElement();
				Vector v = (Vector)table.get(key);
				// Each group has a single root, so the recursive call takes the single-root
				// branch. The non-node group has no nodes and comes back unchanged. The sorted
				// array then replaces the Vector as the key's value.
				Object[] array = sort(v.toArray());
				mysize += array.length;
				table.put(key, array);
			}

			// Now we put together our set.  Have an empty array of the correct size, and
			// we plug in each node list into its correct place.
			Object[] array = new Object[mysize];
			e = table.keys();
			int ctr = 0;
			while(e.hasMoreElements()) {
				Object key = e.nextElement();
				Object[] t = (Object[])table.get(key);
				System.arraycopy(t, 0, array, ctr, t.length);
				ctr += t.length;
			}

			// Done.
			return array;
		}
	}

	/**
	 * Implements a way to get the exact location of the node within the tree.  When
	 * looked at in respect to other nodes with the same depth, these integers can be compared
	 * in the same way that an index in a list is compared.
	 */
	public int[] getTreePosition(boolean throwExceptionIfParentUnhappy) {
		// The first loop measures depth and the second fills p from the end, so p[0] is the index
		// directly under the root. A node that is child 1 of the root's child 3 gives {3, 1}, and
		// the root itself gives an empty array. When the flag is false, a parent that does not
		// list its child contributes -1.
		int distance = 0;

		TreeNode t = this;
		while(t.getParent() != null) {
			distance++;
			t = t.getParent();
		}
		int[] p = new int[distance];
		t = this;
		int ctr = 0;
		while(t.getParent() != null) {
			javax.swing.tree.TreeNode parent = t.getParent();
			int i = parent.getIndex(t);
			if((i == -1) && (throwExceptionIfParentUnhappy == true)) {
				throw new RuntimeException("A node lost track of its parent.");
			}
			p[p.length - 1 - ctr] = i;
			t = parent;
			ctr ++;
		}
		return p;
	}

	/**
	 * Assigns the given ID to this node if no other node in the document uses it.
	 * Returns true if this node now holds the ID.
	 */
	public boolean requestID(long id) {
		// The lookup passes false, so it never starts proofID; proofID itself calls requestID. A
		// match counts only when the node's cached root is this document's root.
		VectorSelectableNode root = (VectorSelectableNode)getRoot();
		Object obj = root.getObjectID(id, false);
		if(obj == this) return true;
		else if(obj == null) {
			setValue(ID_KEY, new Long(id));
			setValue(DOCUMENT_ROOT_KEY, root);
			return true;
		}
		return false;
	}

	/**
	 * Tests whether this object allows children or not.
	 */
	public boolean canAcceptChild(javax.swing.tree.TreeNode node) {
		// insert relies on this check, and subclasses can narrow it per child.
		return getAllowsChildren();
	}

	public void loadKeys(com.t4l.xml.XMLTag tag, java.util.Hashtable resources) {
		// The parent is captured before the superclass loads keys and restored afterward, so
		// loading leaves the node's place in the tree as it was.
		javax.swing.tree.MutableTreeNode parent = (javax.swing.tree.MutableTreeNode)getParent();
		super.loadKeys(tag, resources);
		setTransientValue(ORIGINAL_ID_KEY, getValue(ID_KEY));
		setParent(parent);
	}

	/**
	 * This uses the imported ID with whatever document it is located in (if there
	 * is a parent).  The document root is ONLY cached, because the parent may be
	 * changed to something else at whim.
	 */
	protected boolean proofID(VectorSelectableNode root) {
		// First, an ID not yet checked against root is kept only if it is positive and requestID
		// grants it. If no ID remains, the node takes the largest checked ID plus one. Otherwise
		// every node holding the same ID is found, and only the first other holder triggers a new
		// ID. The node already checked against root keeps its ID, and when neither or both are
		// checked, this node changes. Children are then proofed against the same root, but only
		// this node's conflict is reported.
		if(root == null) root = (VectorSelectableNode)getRoot();
		boolean problemFound = false;
		boolean justAssigned = false;
		Long l = (Long)getValue(ID_KEY);
		Object supposedRoot = getTransientValue(DOCUMENT_ROOT_KEY);
		// A cached root that differs means the ID came from elsewhere, such as a copy or another
		// document.
		if((supposedRoot != root) && (l != null)) { // Must be copied from somewhere.
			if(l.longValue() > 0) {
				if(requestID(l.longValue()) == false) {
					l = null;
				} else justAssigned = true;
			} else {
				l = null;
			}
		}
		if(l == null) { // Set some Important ID
			// Example: if the largest checked ID in the document is 7, this node receives 8.
			l = new Long(root.getMaximumChildID(root) + 1);
			setValue(ID_KEY, l);
			setTransientValue(DOCUMENT_ROOT_KEY, root);
		} else if(justAssigned == false) { // Check this against the rest of the document.
			// getObjectIDs stops at the first match on each branch, so this node is listed only
			// when none of its ancestors holds the same ID.
			VectorSelectableNode[] objs = root.getObjectIDs(l.longValue());
			for(int k = 0; k < objs.length; k++) {
				if(objs[k] != this) {
					if(problemFound == false) {
						problemFound = true;
						l = new Long(root.getMaximumChildID(root) + 1);
						if((objs[k].getTransientValue(DOCUMENT_ROOT_KEY) == root) && (getTransientValue(DOCUMENT_ROOT_KEY) != root)) {
							setValue(ID_KEY, l);
							setTransientValue(DOCUMENT_ROOT_KEY, root);
						} else if((objs[k].getTransientValue(DOCUMENT_ROOT_KEY) != root) && (getTransientValue(DOCUMENT_ROOT_KEY) == root)) {
							objs[k].setValue(ID_KEY, l);
							objs[k].setTransientValue(DOCUMENT_ROOT_KEY, root);
						} else {
							this.setValue(ID_KEY, l);
							this.setTransientValue(DOCUMENT_ROOT_KEY, root);
						}
					}
				}
			}
		}
		for(int k = 0; k < getChildCount(); k++) {
			VectorSelectableNode n = (VectorSelectableNode)getChildAt(k);
			n.proofID(root);
		}
		return problemFound;
	}

	/**
	 * Shared zero-length starting value for getObjectIDs; it is returned as-is when nothing
	 * matches.
	 */
	private static final transient VectorSelectableNode[] emptyArray = new VectorSelectableNode[0];
	private static java.util.Enumeration emptyEnumeration;

	private static final String DOCUMENT_ROOT_KEY = "document root";
	/**
	 * Preorder search that ignores cached roots, unlike getObjectID, so it also finds copies not
	 * yet proofed. It does not descend below a matching node.
	 */
	private VectorSelectableNode[] getObjectIDs(long id) {
		Long l = (Long)getValue(ID_KEY);
		if((l != null) && (l.longValue() == id)) {
			return new VectorSelectableNode[]{ this };
		} else {
			VectorSelectableNode[] answer = emptyArray;
			for(int k = 0; k < getChildCount(); k++) {
				VectorSelectableNode v = (VectorSelectableNode)getChildAt(k);
				VectorSelectableNode[] t = v.getObjectIDs(id);
				if(t.length > 0) {
					VectorSelectableNode[] t2 = new VectorSelectableNode[answer.length + t.length];
					System.arraycopy(answer, 0, t2, 0, answer.length);
					System.arraycopy(t, 0, t2, answer.length, t.length);
					answer = t2;
				}
			}
			return answer;
		}
	}

	/**
	 * Implements a way to quickly access the creator version.
	 */
	public float getCreator() {

		// Takes the last space-separated word, drops a leading 'v', and parses the rest. For
		// example, "Editor v1.5" gives 1.5. A missing value, an empty last word (charAt fails) or
		// non-numeric text all yield 0.
		String s = (String)getValue("creator");
		if(s == null) return 0;
		try {
			s = s.substring(s.lastIndexOf(" ") + 1);
			s = s.trim();
			if(s.charAt(0) == 'v') {
				s = s.substring(1);
			}
			float f = Float.parseFloat(s);
			return f;
		} catch(Exception e) {
			return 0;
		}
	}

	public void addAll(java.util.Collection c) {
		// Unlike insert, this applies no canAcceptChild check and sets no parents itself.
		if(children == null) constructChildren();
		children.addAll(c);
	}
	public void assignValues(SelectableObject s) {
		// Copying from itself is a no-op.
		if(s == this) return;
		getID();
		super.assignValues(s);

		javax.swing.tree.TreeNode root = getRoot();

		if(s instanceof VectorSelectableNode) {
			VectorSelectableNode v = (VectorSelectableNode)s;
			// Two nodes in one document cannot share an ID, so a copy from the same document drops
			// its ID and proofID assigns a fresh one. A copy from another document tries to keep
			// the source's ID.
			if(v.getRoot() == root) {
				setValue(ID_KEY, null);
				setValue(DOCUMENT_ROOT_KEY, root);
			} else {
				requestID(v.getID());
				setValue(DOCUMENT_ROOT_KEY, root);
			}
			// Only this node's subtree is proofed, though it is checked against the whole
			// document's root.
			proofID((VectorSelectableNode)root);
		}
	}

	public abstract boolean getAllowsChildren();
	public void insert(javax.swing.tree.MutableTreeNode child, int index) {
		// Null children and children refused by canAcceptChild are rejected before the vector is
		// created.
		if(child == null) throw new NullPointerException("Cannot add a null child.");
		if(!canAcceptChild(child)) {
			if(!getAllowsChildren()) throw new RuntimeException("This object does not allow children.");
			System.err.println("Illegal attempt to add the the following object (a " + child.getClass().getName() + "):\n\t" + child);
			throw new IllegalArgumentException("Illegal attempt to add a child to this node that is not supported.");
		}

		if(children == null) constructChildren();
		// An index equal to the size is allowed and appends. A negative index fails in
		// insertElementAt and is rethrown after the message is printed.
		if(index > children.size()) throw new ArrayIndexOutOfBoundsException("The array only had " + children.size() + " elements, " + "and a request was made to insert an item at the index of " + index + ".");

		try {
			children.insertElementAt(child, index);
			// The parent is set only after the vector accepts the child, so a failed insert leaves
			// the child's parent untouched.
			child.setParent(this);
		} catch(ArrayIndexOutOfBoundsException e) {
			System.err.println("The following error occurred when I tried to insert a " + child.getClass().getName() + " into a " + getClass().getName() + " at index " + index + " when I already had " + getChildCount() + " children.");
			throw e;
		}
		fireListDataEvent(ListDataEvent.INTERVAL_ADDED, index, index);
	}
	public void remove(int index) {
		try {
			// With no vector, this throws NullPointerException, which is printed about and
			// rethrown. The removed child's parent link is not cleared here.
			children.remove(index);
		} catch(RuntimeException e) {
			System.err.println("Error while trying to work with index " + index + "...");
			throw e;
		}
		fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, index, index);
	}
	public void remove(javax.swing.tree.MutableTreeNode node) {
		int i = getIndex(node);
		// Removing a node that is not a child does nothing.
		if(i == -1) return;
		remove(i);
	}
	public boolean equals(Object obj) {
		// Adds only a type check; all value comparison is left to the superclass.
		if(!(obj instanceof VectorSelectableNode)) return false;
		if(!super.equals(obj)) return false;
		return true;
	}

	public void println() {
		// Prints the whole document starting from the root, however deep this node sits.
		VectorSelectableNode root = (VectorSelectableNode)getRoot();
		println(root, "");
	}
	/**
	 * Prints each node's ID, class and text, then recurses, adding one tab of indent per level.
	 */
	private static void println(VectorSelectableNode n, String offset) {

		System.out.println(offset + ": " + n.getID() + " (" + n.getClass().getName() + ") " + n.toString());
		for(int k = 0; k < n.getChildCount(); k++) {
			VectorSelectableNode v = (VectorSelectableNode)n.getChildAt(k);
			println(v, offset + "\t");
		}

	}
	/**
	 * Numbers elements from 1 and prints the class name, or null, for each.
	 */
	protected static void println(Vector v) {
		System.out.println("** Vector Elements:");
		for(int k = 0; k < v.size(); k++) {
			if(v.get(k) != null) {
				System.out.println("\t+ " + (k + 1) + ": " + v.get(k).getClass().getName());
			} else {
				System.out.println("\t+ " + (k + 1) + ": null");
			}
		}
	}

	public void insert(javax.swing.tree.MutableTreeNode child) {
		insert(child, getChildCount());
	}

	/**
	 * "Up" means toward a higher index, because moveUp swaps with index i+1. Returns true unless
	 * the selection already fills the last slots. With five children, {3,4} gives false and {2,4}
	 * gives true.
	 */
	public boolean canMoveUp(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		boolean valid = false;
		int countDown = getChildCount() - 1;
		for(int k = n.length - 1; k >= 0; k--) {
			if(getIndex(n[k]) != countDown) valid = true;
			countDown--;
		}
		return valid;
	}
	/**
	 * Returns true unless the selection already fills the first slots. For example, {0,1} gives
	 * false and {0,2} gives true.
	 */
	public boolean canMoveDown(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		boolean valid = false;
		int countUp = 0;
		for(int k = 0; k < n.length; k++) {
			if(getIndex(n[k]) != countUp) valid = true;
			countUp++;
		}
		return valid;
	}
	/**
	 * Moves the selected children starting from the highest index. The return value is that of the
	 * last call only, for the lowest-indexed child.
	 */
	public boolean moveUp(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		boolean ret = true;
		for(int k = n.length - 1; k >= 0; k--) {
			ret = moveUp(n[k]);
		}
		return ret;
	}
	/**
	 * Each selected child, in sorted order, is swapped upward one step at a time until moveUp
	 * reports it is at the last index.
	 */
	public void toFront(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		for(int k = 0; k < n.length; k++) {
			boolean again = true;
			while(again) {
				again = moveUp(n[k]);
			}
		}
	}
	/**
	 * Each child is removed and reinserted at a running index. A child removed from before the
	 * target shifts the target down by one. For example, A B C D with {A} and index 3 becomes B C
	 * A D. The vector is edited directly, then one change event is fired.
	 */
	public void toIndex(Object[] obj, int index) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		for(int k = 0; k < n.length; k++) {
			int i = getIndex(n[k]);
			children.remove(n[k]);
			if(index > i) index--;
			children.insertElementAt(n[k], index);
			index++;
		}
		fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, index, index + 1);
	}
	protected void writeObjectData(java.io.ObjectOutputStream out) throws java.io.IOException {
		// The cached document root is blanked while the superclass writes and restored afterward,
		// so the write leaves the live node unchanged.
		Object oldRoot = getTransientValue(DOCUMENT_ROOT_KEY);
		setTransientValue(DOCUMENT_ROOT_KEY, null);
		super.writeObjectData(out);
		setTransientValue(DOCUMENT_ROOT_KEY, oldRoot);

		// Children are written as a count followed by each child, the same order readObjectData
		// reads them back.
		int childrenCount = getChildCount();
		out.writeInt(childrenCount);
		for(int k = 0; k < childrenCount; k++) {
			out.writeObject(getChildAt(k));
		}
	}
	protected void readObjectData(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		super.readObjectData(in);

		if(children == null) constructChildren();
		int childrenCount = in.readInt();
		for(int k = 0; k < childrenCount; k++) {
			Object obj = in.readObject();
			children.add(obj);
			// Reattaches each read child to this node, since children arrive without a parent
			// link.
			if(obj instanceof javax.swing.tree.MutableTreeNode) ((javax.swing.tree.MutableTreeNode)obj).setParent(this);
		}
	}
	/**
	 * Keeps the nodes whose parent chain reaches their own getRoot() result, and returns an empty
	 * array for null input. The same test runs twice: once to size the result and once to fill it.
	 */
	public static VectorSelectableNode[] isolateChildrenInDocument(Object[] obj) {
		if(obj == null) return new VectorSelectableNode[0];
		int ctr = 0;
		for(int k = 0; k < obj.length; k++) {
			if(obj[k] instanceof VectorSelectableNode) {
				VectorSelectableNode t = (VectorSelectableNode)obj[k];
				VectorSelectableNode docRoot = (VectorSelectableNode)t.getRoot();
				boolean hit = docRoot == t;
				while((t != null) && (hit == false)) {
					t = (VectorSelectableNode)t.getParent();
					hit = docRoot == t;
				}
				if(hit) ctr++;
			}
		}
		VectorSelectableNode [] hits = new VectorSelectableNode[ctr];
		ctr = 0;
		for(int k = 0; k < obj.length; k++) {
			if(obj[k] instanceof VectorSelectableNode) {
				VectorSelectableNode t = (VectorSelectableNode)obj[k];
				VectorSelectableNode docRoot = (VectorSelectableNode)t.getRoot();
				boolean hit = docRoot == t;
				while((t != null) && (hit == false)) {
					t = (VectorSelectableNode)t.getParent();
					hit = docRoot == t;
				}
				if(hit) hits[ctr++] = (VectorSelectableNode)obj[k];
			}
		}
		return hits;
	}

	public boolean moveDown(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		boolean ret = true;
		// Moves the selected children starting from the lowest index, and returns only the last
		// call's result.
		for(int k = 0; k < n.length; k++) {
			ret = moveDown(n[k]);
		}
		return ret;
	}

	public void toBack(Object[] obj) {
		javax.swing.tree.TreeNode[] n = isolateChildren(obj);
		n = sortChildren(n);
		// Goes in reverse sorted order, moving each selected child down until it sits at index 0.
		for(int k = n.length - 1; k >= 0; k--) {
			boolean again = true;
			while(again) {
				again = moveDown(n[k]);
			}
		}
	}
	public boolean moveUp(javax.swing.tree.TreeNode child) {
		int i = getIndex(child);
		if(i == -1) throw new IllegalArgumentException("This node does not contain \"" + child + "\".");
		// getChildAt returns null past the end, which is how the last child reports it cannot
		// move.
		javax.swing.tree.TreeNode lower = getChildAt(i+1);
		if(lower == null) return false;
		children.setElementAt(lower, i);
		children.setElementAt(child, i+1);
		fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, i, i + 1);
		return true;
	}
	public static VectorSelectableNode[] getParents(Object[] obj) {
		Vector v = new Vector();
		for(int k = 0; k < obj.length; k++) {
			if(obj[k] instanceof javax.swing.tree.TreeNode) {
				Object parent = ((javax.swing.tree.TreeNode)obj[k]).getParent();
				// Keeps distinct VectorSelectableNode parents in first-seen order. Vector.contains
				// uses equals, so parents that are equal count once.
				if((parent instanceof VectorSelectableNode) && (!v.contains(parent))) v.add(parent);
			}
		}
		return (VectorSelectableNode[])v.toArray(new VectorSelectableNode[v.size()]);
	}

	public boolean moveDown(javax.swing.tree.TreeNode child) {
		int i = getIndex(child);
		if(i == -1) throw new IllegalArgumentException("This node does not contain \"" + child + "\".");
		// At index 0, getChildAt(-1) returns null, so the first child reports it cannot move.
		javax.swing.tree.TreeNode upper = getChildAt(i-1);
		if(upper == null) return false;
		children.setElementAt(upper, i);
		children.setElementAt(child, i-1);
		fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, i, i - 1);
		return true;
	}

	public boolean isLeaf() {
		// Decides by child count, not by getAllowsChildren, so an empty container counts as a
		// leaf.
		if(getChildCount() == 0) return true;
		return false;
	}
	/**
	 * Created once and shared by all childless nodes.
	 */
	private static java.util.Enumeration getEmptyEnumeration() {
		if(emptyEnumeration == null) {
			emptyEnumeration = new java.util.Enumeration() {
				public boolean hasMoreElements() {
					return false;
				}
				public Object nextElement() {
					return null;
				}
			};
		}
		return emptyEnumeration;
	}
	public java.util.Enumeration children() {
		if(children == null) return getEmptyEnumeration();
		return children.elements();
	}
	/**
	 * Forces the vector into existence, with its listener, so callers can edit it directly.
	 */
	public WatchableVector getChildVector() {
		if(children == null) constructChildren();
		return children;
	}
	/**
	 * Returns null rather than throwing for a missing vector or a bad index; getObjectAtPosition,
	 * moveUp and moveDown depend on this.
	 */
	public TreeNode getChildAt(int index) {
		if(children == null) return null;
		if((index < 0) || (index >= children.size())) return null;
		return (javax.swing.tree.TreeNode)children.get(index);
	}
	public int getChildCount() {
		if(children == null) return 0;
		return children.size();
	}

	/**
	 * Does nothing once the vector exists, so the listener is attached only once. Changes made
	 * straight on the vector, as through getChildVector, are still handled.
	 */
	public void constructChildren() {
		if(children != null) return;
		children = new WatchableVector();
		javax.swing.event.ListDataListener listListener = new javax.swing.event.ListDataListener() {

			// Clears the cached root on every node of an added subtree and asks again for its
			// current ID. A node whose ID is already held elsewhere in the document loses it, so
			// proofID gives it a new one.
			private void nullifyID(VectorSelectableNode v) {
				v.setValue(DOCUMENT_ROOT_KEY, null);
				if(v.requestID(v.getID()) == false) { // Need a different ID.
					v.setValue(ID_KEY, null);
				}
				for(int k = 0; k < v.getChildCount(); k++) {
					VectorSelectableNode v2 = (VectorSelectableNode)v.getChildAt(k);
					nullifyID(v2);
				}
			}

			public void intervalAdded(javax.swing.event.ListDataEvent arg0) {
				// Parents are fixed before IDs are checked, because requestID and proofID locate
				// the document through getRoot.
				checkParents();
				for(int k = arg0.getIndex0(); k <= arg0.getIndex1(); k++) {
					try {
						// Added entries are expected to be VectorSelectableNodes; any other type
						// fails this cast.
						VectorSelectableNode v = (VectorSelectableNode)children.get(k);
						nullifyID(v);
					} catch(ArrayIndexOutOfBoundsException e) {
						System.err.println("index0: " + arg0.getIndex0() + " index1: " + arg0.getIndex1() + " a: " + k);
						e.printStackTrace();
					}
				}
				proofID((VectorSelectableNode)getRoot());
			}

			public void intervalRemoved(javax.swing.event.ListDataEvent arg0) {
				// Only the remaining children are reparented; the removed ones are not touched
				// here.
				checkParents();
			}

			public void contentsChanged(javax.swing.event.ListDataEvent arg0) {
				checkParents();
				proofID((VectorSelectableNode)getRoot());
			}
		};
		children.addListDataListener(listListener);
	}

	/**
	 * This should cause moved children to get their parent re-assigned correctly.
	 */
	private void checkParents() {
		// Makes this node the parent of every child, including children placed in the vector
		// without insert.
		for(int k = 0; k < getChildCount(); k++) {
			VectorSelectableNode child = (VectorSelectableNode)getChildAt(k);
			child.setParent(this);
		}
	}

	public VectorSelectableNode getObjectID(long id) {
		// Repairs nodes holding stale cached roots when it meets one.
		return getObjectID(id, true);
	}
	public VectorSelectableNode getObjectID(long id, boolean correctStrays) {
		VectorSelectableNode root = (VectorSelectableNode)getRoot();
		return root.getObjectID(root, id, correctStrays);
	}

	private transient int innerCtr = 0;
	/**
	 * Preorder search in which a match also requires the node's cached root to be root. An ID
	 * match with a stale cache either falls through to the children or, when correcting, runs
	 * proofID over the document and searches once more. innerCtr on this node turns a second stray
	 * hit during that repeat search into an exception instead of endless recursion.
	 */
	private VectorSelectableNode getObjectID(VectorSelectableNode root, long id, boolean correctStrays) {
		Number l = (Number)getValue("id");
		if((l != null) && (l.longValue() == id)) {
			if(getTransientValue(DOCUMENT_ROOT_KEY) == root) return this;
			else if(correctStrays) { // Do this inner pre-emptive check to reset strays.
				if(innerCtr > 0) {
					innerCtr =  0;
					throw new RuntimeException("getObjectID() called recursively");
				}
				root.proofID(root);

				innerCtr++;
				VectorSelectableNode returnValue = getObjectID((VectorSelectableNode)getRoot(), id, correctStrays);
				innerCtr--;
				return returnValue;
			}
		}
		for(int k = 0; k < getChildCount(); k++) {
			VectorSelectableNode t = (VectorSelectableNode)getChildAt(k);
			VectorSelectableNode t2 = t.getObjectID(root, id, correctStrays);
			if(t2 != null) return t2;
		}
		return null;
	}

	public long getID() {
		// Returns -1 for a node with no ID.
		if(getValue(ID_KEY) == null) return -1;
		return ((Number)getValue(ID_KEY)).longValue();
	}

	/**
	 * Largest ID among the root and the nodes checked against root, or 0 if there are none. IDs of
	 * unchecked copies are ignored. For example, a root with ID 1, a checked child with 4 and a
	 * stray child with 9 give 4, so the next ID is 5.
	 */
	private long getMaximumChildID(VectorSelectableNode root) {
		long maxID = 0;
		Number t = (Number)getValue(ID_KEY);
		if(t != null) {
			if((this == root) || (getTransientValue(DOCUMENT_ROOT_KEY) == root))
				maxID = Math.max(t.longValue(), maxID);
		}
		if(children != null) {
			for(int k = 0; k < children.size(); k++) {
				VectorSelectableNode c = (VectorSelectableNode)children.get(k);
				long highestIDinChild = c.getMaximumChildID(root);
				if(highestIDinChild > maxID) maxID = highestIDinChild;
			}
			return maxID;
		} else {
			return maxID;
		}
	}

}
