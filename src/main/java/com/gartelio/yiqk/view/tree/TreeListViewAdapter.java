/*
 * Builds Nodes from the fields marked in each data object and links each node to the first node
 * whose id matches its pid. The nodes are ordered depth-first from each root, and shallow levels
 * are expanded. mAllNodes keeps every node in that order, while mNodes is the filtered list behind
 * getCount, getItem and getView, so list positions are indexes into mNodes. The constructor puts
 * its own item click listener on the ListView; each click rebuilds icons and mNodes for the
 * toggled node and then notifies the list.
 */
package com.gartelio.yiqk.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.gartelio.yiqk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的适配器。数据对象用 TreeNodeId、TreeNodePid、TreeNodeLabel 标出 id、父 id 和显示对象
 * 的字段；按父子关系建成树，按先序排好，层级小于 defaultExpandLevel 的节点先展开。点一行展开或
 * 收起它，再通知 OnTreeNodeClickListener。子类用 getConvertView 画一行，行按层级缩进。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** Every node, parents before their children. */
	protected List<Node> mAllNodes;
	/** The nodes shown: those whose ancestors are all expanded. */
	protected List<Node> mNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = buildTree(datas, defaultExpandLevel);
		setIcons();
		mNodes = visibleNodes();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A footer row lies past the nodes.
				if (position >= mNodes.size()) {
					return;
				}
				// The node is read before toggling; rows above it do not change, so the same
				// position still points to it afterwards.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/** Opens a closed parent node or closes an open one; a leaf stays as it is. */
	private void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (node.isLeaf()) {
			return;
		}
		// Collapsing cascades to every descendant through Node.setExpand.
		node.setExpand(!node.isExpand());
		setIcons();
		mNodes = visibleNodes();
		notifyDataSetChanged();
	}

	private List<Node> buildTree(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			// A missing annotation leaves id or pid at 0 and the label null; only fields declared
			// on the object's own class are scanned, and getInt accepts only fields that widen to
			// int.
			int id = 0, pid = 0;
			Object label = null;
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pid = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					label = f.get(t);
				}
			}
			nodes.add(new Node(id, pid, label));
		}
		// The pairing is quadratic, the first node with a matching id wins when ids repeat, and
		// skipping the node itself makes an id equal to its pid a root; children keep the data
		// order.
		for (Node child : nodes) {
			for (Node parent : nodes) {
				if (child.getpId() == parent.getId() && child != parent) {
					child.setParent(parent);
					parent.getChildren().add(child);
					break;
				}
			}
		}
		List<Node> sorted = new ArrayList<Node>();
		for (Node node : nodes) {
			// Roots are taken in data order, and a node whose pid matches no id also becomes a
			// root.
			if (node.isRoot()) {
				addDepthFirst(sorted, node, defaultExpandLevel);
			}
		}
		return sorted;
	}

	private static void addDepthFirst(List<Node> out, Node node, int defaultExpandLevel) {
		out.add(node);
		// defaultExpandLevel 1 expands only the roots, so they show with their children; 0 expands
		// nothing.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addDepthFirst(out, child, defaultExpandLevel);
		}
	}

	private void setIcons() {
		for (Node node : mAllNodes) {
			if (node.isLeaf()) {
				node.setIcon(-1);
			} else {
				node.setIcon(node.isExpand() ? R.drawable.navigationbar_arrow_down : R.drawable.icon_arrow_grey);
			}
		}
	}

	private List<Node> visibleNodes() {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : mAllNodes) {
			// A node is listed only if every ancestor is expanded, and the order of mAllNodes is
			// kept.
			if (node.isParentExpand()) {
				visible.add(node);
			}
		}
		return visible;
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so a node's id changes as rows above it open or close.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Each level indents the row by 20dp.
		int indent = (int) (node.getLevel() * 20 * mContext.getResources().getDisplayMetrics().density);
		// This replaces any padding the subclass set on the row.
		convertView.setPadding(indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
