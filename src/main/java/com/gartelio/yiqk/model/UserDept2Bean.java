package com.gartelio.yiqk.model;

import com.gartelio.yiqk.view.tree.TreeNodeId;
import com.gartelio.yiqk.view.tree.TreeNodeLabel;
import com.gartelio.yiqk.view.tree.TreeNodePid;

/**
 * One row of the department tree. The tree adapter finds id, parent id and label through their
 * annotations; the label is the DeptBean that the node's getName() hands back.
 */
public class UserDept2Bean {
	@TreeNodeId
	private int _id;
	@TreeNodePid
	private int parentId;
	@TreeNodeLabel
	private DeptBean bean;

	public UserDept2Bean(int _id, int parentId, DeptBean bean) {
		this._id = _id;
		this.parentId = parentId;
		this.bean = bean;
	}
}
