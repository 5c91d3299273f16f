/*
 * Renders a tree of departments and members on top of TreeListViewAdapter, which supplies each
 * visible Node along with mInflater and mContext. A node whose DeptBean has no uid is drawn as a
 * group header with its arrow icon. Every other node is drawn as a member row with an avatar and a
 * name coloured by its active flag. With showOperate set, member rows show two buttons, and the
 * second reports its own view id and the member's uid to the UserInterface callback.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.UserInterface;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.tree.Node;
import com.gartelio.yiqk.view.tree.TreeListViewAdapter;

import java.util.List;

public class UserAdapter<T> extends TreeListViewAdapter<T> {
	private Boolean showOperate;// 是否显示按钮
	private UserInterface click;

	/**
	 * The checked exceptions come from the superclass constructor that receives datas and
	 * defaultExpandLevel. showOperate must not be null, since getConvertView unboxes it.
	 */
	public UserAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel, Boolean showOperate, UserInterface click)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.showOperate = showOperate;
		this.click = click;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_list_circl, parent, false);
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.ll_treenode_linear);// 分组布局
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.ll_treenode_linear2);// 成员布局

			// ﹥号
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_treenode_icon);
			// 分组名
			holder.pname = (TextView) convertView
					.findViewById(R.id.tv_treenode_pname);
			// 头像
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.id_treenode_avatar);
			// 文字
			holder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			// 按钮1
			holder.tv1 = (TextView) convertView.findViewById(R.id.id_treenode_tv1);
			// 按钮2
			holder.tv2 = (TextView) convertView.findViewById(R.id.id_treenode_tv2);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each node's name object is cast to DeptBean, so a node holding anything else throws
		// ClassCastException here.
		final DeptBean deptBean = (DeptBean) node.getName();
		if (deptBean.getUid() == null) {// 分组
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.pname.setText(deptBean.getDname());
			// 判断bletree 节点图标
			if (node.getIcon() == -1) {
				holder.icon.setVisibility(View.INVISIBLE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(node.getIcon());
			}

		} else {// 成员
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.label.setText(deptBean.getDname());

			// A missing active flag counts as active; only a non-null value other than "1" turns
			// the name red.
			if (deptBean.getActive() == null || deptBean.getActive().equals("1")) {
				holder.label.setTextColor(Color.BLACK);
			} else  {
				holder.label.setTextColor(Color.RED);
			}

			UtilsTool.imageloadlittle(mContext, holder.avatar, deptBean.getAvatar());
			
			if (showOperate) {
				// The id is captured as a final local so the listener can pass it. A new listener
				// is set on every bind, so a recycled row reports the uid of the member it shows
				// now.
				final int viewId = holder.tv2.getId();				
				holder.tv1.setVisibility(View.VISIBLE);
				holder.tv2.setVisibility(View.VISIBLE);
				holder.tv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						click.onItemClick(viewId, deptBean.getUid());					
					}
				});				
				
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView pname;
		LinearLayout layout1;
		LinearLayout layout2;
		CircleImageView avatar;
		TextView label;
		TextView tv1;
		TextView tv2;
	}

}
