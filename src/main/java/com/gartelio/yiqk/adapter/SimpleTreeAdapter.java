/*
 * Draws rows of the organisation tree managed by TreeListViewAdapter, where each Node carries a
 * DeptBean as its name. A DeptBean with no uid is shown as a department with its name and the
 * node's icon. One with a uid is shown as a person with a circular avatar and name. Each row view
 * holds both layouts, and getConvertView makes one of them visible.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.tree.Node;
import com.gartelio.yiqk.view.tree.TreeListViewAdapter;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	/**
	 * Only passes its arguments to the superclass; the reflection exceptions are declared because
	 * that constructor may throw them.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(final Node node, final int position,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_circl, parent,
					false);
			viewHolder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.ll_treenode_linear);
			viewHolder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.ll_treenode_linear2);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.iv_treenode_icon);
			viewHolder.pname = (TextView) convertView
					.findViewById(R.id.tv_treenode_pname);
			viewHolder.avatar = (CircleImageView) convertView
					.findViewById(R.id.id_treenode_avatar);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// node.getName() must hold a DeptBean, as the cast requires.
		DeptBean b=(DeptBean) node.getName();
		// A null uid is what separates a department row from a person row.
		if (b.getUid() == null) {
			viewHolder.layout1.setVisibility(View.VISIBLE);
			viewHolder.layout2.setVisibility(View.GONE);
			viewHolder.pname.setText(b.getDname());
			// An icon value of -1 means the node has no icon. INVISIBLE rather than GONE keeps its
			// space, so department names stay aligned.
			if (node.getIcon() == -1) {
				viewHolder.icon.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.icon.setImageResource(node.getIcon());
				
			}
			
		} else {
			viewHolder.layout1.setVisibility(View.GONE);
			viewHolder.layout2.setVisibility(View.VISIBLE);
			viewHolder.label.setText(b.getDname());
			// The avatar is loaded through UtilsTool.imageloadlittle into the circular view.
			UtilsTool.imageloadlittle(mContext, viewHolder.avatar, b.getAvatar());
		}

		return convertView;
	}

	/**
	 * Caches the row's views, which are found once when the row is inflated and reused through the
	 * view tag.
	 */
	private final class ViewHolder {
		LinearLayout layout1;
		LinearLayout layout2;
		ImageView icon;
		TextView pname;
		CircleImageView avatar;
		TextView label;
	}

}
