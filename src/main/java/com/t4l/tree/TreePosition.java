package com.t4l.tree;

import com.t4l.error.ErrorManager;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**This class was written to facilitate insertion of nodes into a tree.
 * It is necessary to keep track of the location at which to insert a node.
 * An instance of this class can be used to insert a node conveniently
 * without having to specify the parent and index, for example.
 */
public class TreePosition {
	
	/**
	 * Static and shared by all instances; once set, it is never reset here.
	 */
	public static boolean reportedArrayIndexException = false;

	/**
	 * The new node goes right after this child of parent; null means index 0.
	 */
	public MutableTreeNode sibling;
	public MutableTreeNode parent;
	
	/**Returns a new TreePosition appropriate for creating a new child
	 * under the specified node.
	 * @param which			The MutableTreeNode for which the new child node
	 * will be created.
	 * @return An appropriate TreePosition for inserting the new child under "which".
	 */
	public static TreePosition forNewChild(MutableTreeNode which) {
		TreePosition tp = new TreePosition();
		tp.parent = which;
		// new children go after the current last child
		if(tp.parent.getChildCount()>0) {
			// The last child becomes the sibling, so the insertion lands at the end. A childless
			// parent keeps a null sibling and index 0.
			tp.sibling = (MutableTreeNode)tp.parent.getChildAt(tp.parent.getChildCount()-1);
		}
		return tp;
	}
	
	/**Returns a TreePosition equivalent to that of "which", 
	 * but whose sibling is the previous sibling.
	 * @param which			The existing node from which to calculate the new TreePosition.
	 * The purpose of the method is to arrive at a TreePosition that facilitates
	 * inserting nodes immediately before "which".
	 * @return the new TreePosition
	 */
	public static TreePosition forPreviousSibling(MutableTreeNode which) {
		TreePosition tp = new TreePosition();
		tp.parent = (MutableTreeNode)which.getParent();
		// A node without a parent fails here with a NullPointerException.
		int index = tp.parent.getIndex(which);
		if(index==0) {
			tp.sibling = null;
		} else {
			tp.sibling = (MutableTreeNode)tp.parent.getChildAt(index-1);
		}
		return tp;
	}

	/**Returns a new TreePosition appropriate for inserting a node
	 * immediately before "which".
	 * @param which			The MutableTreeNode for which the new sibling node
	 * will be inserted.
	 * @return An appropriate TreePosition for inserting the new node as a sibling of "which".
	 */
	public static TreePosition forNode(MutableTreeNode which) {
		TreePosition tp = new TreePosition();
		tp.parent = (MutableTreeNode)which.getParent();
		if(tp.parent!=null) {
			int i;
			// This gives the same result as forPreviousSibling, but tolerates a missing parent. If
			// which is not found, sibling stays null.
			for(i=0; i<tp.parent.getChildCount(); i++) {
				if(tp.parent.getChildAt(i)==which) {
					if(i>0) {
						tp.sibling = (MutableTreeNode)tp.parent.getChildAt(i-1);
					} else if(i==0) {
						tp.sibling = null;
					}
				}
			}
		}
		return tp;
	}
	
	/**Returns a new TreePosition appropriate for inserting a node
	 * immediately after "which".
	 * @param which			The MutableTreeNode for which the new sibling node
	 * will be inserted.
	 * @return An appropriate TreePosition for inserting the new node as a sibling of "which".
	 */
	public static TreePosition forSibling(MutableTreeNode which) {
		TreePosition tp = new TreePosition();
		tp.parent = (MutableTreeNode)which.getParent();
		tp.sibling = which;
		return tp;
	}
	
    /**Returns a copy of this object.
     * @return a copy of this object
     */
	public Object clone() {
		return new TreePosition(this);
	}
	
	public TreePosition(TreePosition position) {
		// Only the node references are copied; both positions point at the same nodes.
		setPosition(position.sibling, position.parent);
	}
	
	public TreePosition() {
		
	}
	
	/**A TreePosition is specified in terms of a sibling and a parent.
	 * The node specified as a sibling is already a child of the specified parent.
	 * @param sibling		The "guide" node
	 * @param parent		The parent.
	 */
	public void setPosition(MutableTreeNode sibling, MutableTreeNode parent) {
		this.sibling = sibling;
		this.parent = parent;
	}

	/**Returns an easy to read textual description of this position.  The parent's parent
	 * is not printed, for example, for space and simplicity reasons.
	 * @return An easy to read textual description of this position.
	 * The new line character "\n" is not used.
	 */
	public String toString() {
		return new StringBuffer("[parent=\"").append(parent).append("\", sibling=\"").append(sibling).append("\"]").toString();
	}
	
	public static Object insertionLock = new Object();

	/**Inserts the given child in the tree right after the sibling of this TreePosition.
	 * The guts of the method is:    
	 * <pre>treeModel.insertNodeInto(child, parent, index);</pre>
	 * <P>If the specified child can't be added to the parent of the TreePosition,
	 * then the TreePosition can be adjusted to find a better
	 * match for an insertion point.
	 * @param child			The child to insert into the tree
	 * @param treeModel		The model of the tree being used.
	 * @param adjust		True to adjust the TreePosition to get a better
	 * match for where the child should be placed.
	 * @return  The TreePosition used for the insertion.
	 * A null return value indicates that no changes were made to the tree.
	 */
	public TreePosition insertNode(MutableTreeNode child, final DefaultTreeModel treeModel, boolean adjust) {
		final MutableTreeNode c = child;
		// Captured before any change so an error report can show the parent's children before and
		// after.
		String oldTrace = describeTreeNode(parent);
		if(child==null) {
			System.err.println("TreePosition: Attempt to insert null child...");
			Thread.dumpStack();
			return null;
		} else if(child==parent) {
			System.err.println(new StringBuffer("TreePosition: Child/Parent: ").append(child).toString());
			println(child);
			throw new RuntimeException("Attempt to insert a node into itself.");
		}
		if(parent==null) {
			throw new RuntimeException("The parent of a TreePosition should not be null.  It may be the root of a TreeModel, or any of its children.");
		}
		// Inserting a node after itself means no move.
		if(sibling==child) {
			// insert nothing
			return this;
		} else {
			// the child is already at the requested position
			int index = parent.getIndex(child);
			// If the child already sits right after the sibling, or first when there is no
			// sibling, the model is not touched.
			if(index>=0) {
				if(index==0&&this.sibling==null) {
					return this;
				} else if(sibling!=null && index==parent.getIndex(sibling)+1) {
					return this;
				}
			}
		}
		// This prevents a cycle: the child may not become a descendant of one of its own
		// descendants.
		if(TreePosition.parentContains(child, parent)) {
			throw new RuntimeException("Illegal attempt to insert a node into a subtree of itself.");
		}
		
		if(canAcceptChild(parent, child, true)==false) {
			// Each accepting ancestor is tried with adjust off, so the recursion climbs no
			// further. A failure is logged and the next ancestor is tried. The walk stops at an
			// ancestor whose parent is not a MutableTreeNode.
			if(adjust) {
				// walk up the ancestors looking for one that accepts the child
				MutableTreeNode currentParent = parent;
				while(currentParent!=null) {
					try {
						if(TreePosition.canAcceptChild(currentParent.getParent(), child, true)) {
							TreePosition tp = TreePosition.forSibling(currentParent);
							tp = tp.insertNode(child, treeModel, false);
							if(tp!=null) return tp;
						}
					} catch(Exception e) {
						System.err.println(new StringBuffer("TreePosition: Attempt to insert \"").append(child).append("\" into \"").
							append(currentParent).append("\" failed.").toString());
					}
					if(currentParent.getParent() instanceof MutableTreeNode) {
						currentParent = (MutableTreeNode)currentParent.getParent();
					} else {
						currentParent = null;
					}
				}
				System.err.println("We're still in the insertNode() method, but no match was found.");
			} else {
				System.err.println("We're still in the insertNode() method, and adjustToFit wasn't on.");
			}
			// Null tells the caller that no insertion was made here.
			return null;
		}
		int index = 0;
		try {
			// This lock is static, so removal, index lookup and insertion are serialized across
			// all TreePositions. This must not be called on the event dispatch thread, because
			// invokeAndWait throws an Error there and this block does not catch it.
			synchronized(insertionLock) {
				// The child is removed before the index is computed because removal can shift the
				// sibling. With children [A, child, B] and sibling B, B moves from index 2 to 1
				// after removal, so the insertion goes at 2, right after B.
				if(child.getParent()!=null && treeModel.getIndexOfChild(child.getParent(), child)!=-1) {
					TreePosition.removeNodeFromParent(treeModel, child);
				}
				if(sibling==null) {
					index = 0;
				} else {
					index = sibling.getParent().getIndex(sibling) + 1;
				}
				try {
					final int theIndex = index;
					final MutableTreeNode theParent = parent;
					try {
						// The model is changed on the event dispatch thread so listeners are
						// notified there, and this waits so the insertion is finished before the
						// lock is released.
						SwingUtilities.invokeAndWait(new Runnable() { public void run() {
							treeModel.insertNodeInto(c, theParent, theIndex);
						}});
					} catch(InterruptedException e) {
						ErrorManager.println(e);
						treeModel.insertNodeInto(c, theParent, theIndex);
					}
				} catch(InvocationTargetException e) {
					System.err.println(new StringBuffer("TreePosition: ").append(e).toString());
					try {
						treeModel.nodeStructureChanged(parent);
					} catch(ArrayIndexOutOfBoundsException e2) {
						System.err.println(new StringBuffer("TreePosition: ").append(e2).toString());
						treeModel.nodeStructureChanged(parent.getParent());
					}
				}
				
				// When a root node gets its first child at index 0, a structure change is fired in
				// addition to the insertion event, so views rebuild a root that had no children
				// before.
				if(parent.getParent()==null && sibling==null && parent.getChildCount()==1) {
					treeModel.nodeStructureChanged(parent);
				}
			}
		} catch(RuntimeException e) {
			// ArrayIndexOutOfBoundsException is described only the first time per JVM. Other
			// runtime exceptions are always described. Every exception is rethrown.
			boolean error = false;
			if(e instanceof java.lang.ArrayIndexOutOfBoundsException) {
				if(reportedArrayIndexException) {
					// already reported once; repeats are not described
				} else {
					reportedArrayIndexException = true;
					error = true;
					System.err.println("TreePosition: The following error will only be reported once, although on Windows it may occur quite frequently.");
				}
			} else {
				error = true;
			}
			if(error) {
				// The detailed message dereferences sibling, so it is printed only when a sibling
				// exists.
				if(child!=null&&sibling!=null&&parent!=null) {
					System.err.println(new StringBuffer("An error occurred while trying to insert ").append(child).append(" (").
						append(child.getClass().getName()).append(") into ").append(parent).append(" (").append(parent.getClass().getName()).
						append(") at index ").append(index).append(".  TreePosition = ").append(this).
						append(" sibling.getParent()=").append(sibling.getParent()).toString());
				}
				System.err.println(new StringBuffer("old trace:\n").append(oldTrace).append("\nnew trace:\n").toString());
				println(parent);
			}
			throw e;
		}
		
		return this;
	}
	
	
	/**If the current parent can't accept the child but its parent can,
	 * moves the TreePosition up so that the child is added to the grandparent
	 * immediately after the current parent.
	 * @param child		The child to be accepted (used for compatibility check)
	 * @return true if the position was adjusted
	 */
	public boolean adjustToAccept(TreeNode child) {
		// This climbs one level only, and only when both parent and grandparent are
		// SurveyableNode. The old parent becomes the sibling, so the child lands right after it.
		if(!(parent instanceof SurveyableNode)) {
			return false;
		} else if(((SurveyableNode)parent).canAcceptChild(child)) {
			return false;
		} else {
			TreeNode grandparent = ((SurveyableNode)parent).getParent();
			if(grandparent instanceof SurveyableNode && ((SurveyableNode)grandparent).canAcceptChild(child)) {
				sibling = parent;
				parent = (SurveyableNode)grandparent;
				return true;
			}
		}
		return false;
	}
	
	public static void removeNodeFromParent(final DefaultTreeModel treeModel, final MutableTreeNode node) {
		try {
		    // Any failure, including one thrown by the removal itself, is logged and the removal
		    // is repeated on the calling thread. A second failure propagates.
		    SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					treeModel.removeNodeFromParent(node);
				}
			});
		} catch (Exception e) {
			ErrorManager.println(e);
			treeModel.removeNodeFromParent(node);
		}
	}
	
	/**Returns true if the specified parent "accepts" the specified child.
	 * More freedom is allowed at this point than a general application may allow
	 * in the user interface.  "giveBenefitOfDoubt" only applies when the parent
	 * doesn't implement SurveyableNode.
	 * @param parent				The parent whose ability to accept the child needs to
	 * be checked.
	 * @param child				The child that we need to know if the parent can accept.
	 * @param giveBenefitOfDoubt	The value returned when the parent is a MutableTreeNode
	 * whose class doesn't give enough information.
	 * @return Returns true if the parent accepts the child
	 */
	public static boolean canAcceptChild(TreeNode parent, TreeNode child, boolean giveBenefitOfDoubt) {
		// A parent that is not a MutableTreeNode never accepts. A SurveyableNode decides for
		// itself. For any other parent, the flag is returned.
		if(!(parent instanceof MutableTreeNode)) {
			return false;
		} else if(parent instanceof SurveyableNode) {
			return ((SurveyableNode)parent).canAcceptChild(child);
		} else {
			return giveBenefitOfDoubt;
		}
	}

	/**Returns a multi-line string that shows the parent-child relationships
	 * of the tree with the given node as root of the tree.
	 * The tree has one tab at a time for each offset, so that for an
	 * extremely deep tree this string may be too long to print.
	 * @param treeNode			The root of the tree to analyze.
	 * @param tabOffset			The String offset to use for the first level of the tree
	 * (but even the first line of the tree includes this offset).
	 * @return a multi-line string that shows the parent-child relationships
	 * of the tree with the given node as root of the tree.
	 */
	public static String describeTreeNode(TreeNode treeNode, String tabOffset) {
		if(treeNode==null) return "< null node >";
		// A null offset is printed as "null". Each level adds one tab, so even the first line is
		// indented one tab past tabOffset.
		String s = new StringBuffer(String.valueOf(tabOffset)).append("\t").append(treeNode).toString();
		if(treeNode instanceof VectorSelectableNode) {
			s = new StringBuffer(s).append(" id = ").append(((VectorSelectableNode)treeNode).getID()).toString();
		}
		s = new StringBuffer(s).append(" (").append(treeNode.getClass().getName()).append(")").toString();
		if(treeNode instanceof VectorSelectableNode) {
			s = new StringBuffer(s).append(" uniqueID = ").append(((VectorSelectableNode)treeNode).getUniqueID()).toString();
			if(((VectorSelectableNode)treeNode).isSelected()) {
				s = new StringBuffer(s).append(" [selected]").toString();
			}
		}
		s = new StringBuffer(s).append("\n").toString();
		for(int i=0; i<treeNode.getChildCount(); i++) {
			s = new StringBuffer(s).append(describeTreeNode(treeNode.getChildAt(i), new StringBuffer(String.valueOf(tabOffset)).append("\t").toString())).toString();
		}
		return s;
	}
	
	/**Returns a multi-line string that lists the given node
	 * and its direct children.
	 * @param treeNode			The node to describe.
	 * @return a multi-line string that lists the given node
	 * and its direct children.
	 */
	public static String describeTreeNode(TreeNode treeNode) {
		// One level only. Children are numbered from 1, with "+-" for leaves and ">-" for other
		// nodes.
		String s = new StringBuffer("\t").append(treeNode).append("\n").toString();
		TreeNode currentChild;
		for(int i=0; i<treeNode.getChildCount(); i++) {
			currentChild = treeNode.getChildAt(i);
			String id = "";
			if(currentChild instanceof VectorSelectableNode) {
				id = new StringBuffer(" id = ").append(((VectorSelectableNode)currentChild).getID()).toString();
			}
			if(currentChild.isLeaf()) {
				s = new StringBuffer(s).append(i+1).append("\t").append(" +- ").append(currentChild).append(id).append("\n").toString();
			} else {
				s = new StringBuffer(s).append(i+1).append("\t").append(" >- ").append(currentChild).append(id).append("\n").toString();
			}
		}
		return s;
	}
	
	/**Prints a multi-line string that shows the parent-child relationships
	 * of the tree with the given node as root of the tree.
	 * The tree has one tab at a time for each offset, so that for an
	 * extremely deep tree this string may be too long to print.
	 * @param treeNode			The root of the tree to analyze.
	 */
	public static void println(TreeNode treeNode) {
		System.out.println(describeTreeNode(treeNode, ""));
	}
	
	/**Returns true if the specified parent's hierarchy
	 * contains the specified child.
	 * @param parent		The root to look for a hierarchy that may 
	 * contain the specified child.  
	 * If a child of this node isn't the child parameter
	 * then this method calls itself on that child.
	 * @param child			If the parent's hierarchy is found to contain
	 * the child node, then this method returns true.
	 * @return Returns true if a node in the hierarchy of the parent is the same node as
	 * the specified child.
	 */
	public static boolean parentContains(TreeNode parent, TreeNode child) {
		// Depth-first search: only descendants are compared to child, never parent itself.
		int i;
		TreeNode child2;
		for(i=0; i<parent.getChildCount(); i++) {
			child2 = parent.getChildAt(i);
			if(child2==child) {
				return true;
			}
			// a node that is its own child would recurse forever
			if(child2==parent) {
				System.err.println(new StringBuffer("TreePosition: ").append("parent.getChildAt(").append(i).append(")==parent.").toString());
				println(parent);
				Thread.dumpStack();
				return false;
			}
			if(parentContains(child2, child)) {
				return true;
			}
		}
		return false;
	}

	/** Increments to the next node only at the specified level.
	 */
	public void increment() {
		// Each call moves the insertion point one child further. Called when the sibling is
		// already the last child, it asks getChildAt for an index past the end.
		if(sibling==null) {
			sibling = (MutableTreeNode)parent.getChildAt(0);
		} else {
			sibling = (MutableTreeNode)parent.getChildAt(parent.getIndex(sibling)+1);
		}
	}

	/** Moves into the node following the sibling at the current level,
	 * making it the new parent with no sibling.
	 */
	public void incrementInto() {
		// Called at the last child, this asks getChildAt for an index past the end.
		if(sibling==null) {
			parent = (MutableTreeNode)parent.getChildAt(0);
		} else {
			parent = (MutableTreeNode)parent.getChildAt(parent.getIndex(sibling)+1);
		}
		sibling = null;
	}

	/** Moves the position one step back; without a sibling it moves up to the parent's level,
	 * immediately before the current parent.
	 */
	public void moveUp() {
		if(sibling!=null) {
			int index = parent.getIndex(sibling);
			if(index>0) {
				index = index -1;
				sibling = (MutableTreeNode)parent.getChildAt(index);
			} else {
				sibling = null;
			}
		} else {
			// With no sibling, the position moves up to just before the old parent. Called when
			// parent has no parent, line 463 throws a NullPointerException.
			MutableTreeNode newChild = parent;
			parent = (MutableTreeNode)newChild.getParent();
			int index = parent.getIndex(newChild);
			if(index>0) {
				index--;
				sibling = (MutableTreeNode)parent.getChildAt(index);
			} else {
				sibling = null;
			}
		}
	}
	
	/**Returns the TreePath of the specified node.
	 * @param node			The node for which the path can be computed
	 * @return the TreePath of the specified node
	 */
	public static TreePath getPath(TreeNode node) {
		// A null node gives an empty path.
		if(node==null) return new TreePath(new Object[0]);
		int length = 1;
		TreeNode child = node;
		while(child.getParent()!=null) {
			length++;
			child = child.getParent();
		}
		// The first pass counts the levels, and the second fills the array from the end, so the
		// root comes first. For C under B under root A, the length is 3 and the path is [A, B, C].
		Object[] path = new Object[length];
		child = node;
		for(int i=path.length-1; i>=0; i--) {
			path[i] = child;
			child = child.getParent();
		}
		return new TreePath(path);
	}
	
}
