package com.t4l.tree;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that can be asked, before a drop or a paste, whether it takes a given child.
 */
public interface SurveyableNode extends MutableTreeNode {
	public boolean canAcceptChild(TreeNode node);
}
