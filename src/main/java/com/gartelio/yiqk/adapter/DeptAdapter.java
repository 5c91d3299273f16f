/*
 * Draws department nodes for a tree list: TreeListViewAdapter supplies each visible Node and
 * getConvertView renders it. Each node's name field must hold a DeptBean, whose name is shown.
 * Both tv1 and tv2 report clicks to the UserInterface callback with the clicked view's id and the
 * department id, so the receiver tells the two actions apart by view id.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.UserInterface;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.view.tree.Node;
import com.gartelio.yiqk.view.tree.TreeListViewAdapter;

import java.util.List;

public class DeptAdapter<T> extends TreeListViewAdapter<T> {

	private UserInterface click;
	/**
	 * The data and the default expand level go to the tree base class; the declared exceptions
	 * come from that base constructor.
	 */
	public DeptAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel, UserInterface click)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.click=click;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView pname;
		TextView tv1;
		TextView tv2;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_dept_list, parent,
					false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_dept_icon);
			holder.pname = (TextView) convertView
					.findViewById(R.id.tv_dept_pname);
			holder.tv1 = (TextView) convertView.findViewById(R.id.id_dept_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.id_dept_tv2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DeptBean deptBean=(DeptBean) node.getName();
		holder.pname.setText(deptBean.getDname());
		// Listeners are set again on every bind, so a recycled view always reports the department
		// of its current node.
		holder.tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				click.onItemClick(v.getId(), deptBean.getDid());
				
			}
		});
		holder.tv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click.onItemClick(v.getId(), deptBean.getDid());
			}
		});
		// An icon of -1 marks a node without one; INVISIBLE rather than GONE keeps the icon's
		// space in the row.
		if (node.getIcon() == -1) {
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIcon());
		}
		return convertView;
	}

}
