/*
 * A tree node holding its id, parent id and display object, plus the parent link and child list
 * that the adapter wires. Level and visibility walk the parent links on each call, so they cost
 * the node's depth. The icon is a drawable id that the adapter sets from the expand state.
 */
package com.gartelio.yiqk.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：id、父 id、显示对象（带 TreeNodeLabel 的字段的值），父子关系和展开状态。
 * 层级由父节点算出，根为 0。
 */
public class Node {
	private int id;
	private int pId;
	private Object name;
	/** Expand or collapse icon, -1 for a leaf. */
	private int icon = -1;
	private boolean isExpand;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, Object name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public Object getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** Collapsing a node also collapses everything under it. */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Expanding leaves the children as they are, so after a collapse they stay collapsed until
		// each one is expanded again.
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		// A leaf is any node with no linked children, whatever its pId is.
		return children.isEmpty();
	}

	public int getLevel() {
		// A root is level 0 and its children are level 1.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** Shown only while every ancestor is expanded. */
	public boolean isParentExpand() {
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}
}
