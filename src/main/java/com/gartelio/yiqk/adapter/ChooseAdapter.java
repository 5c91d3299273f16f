/*
 * Renders the department or role choices of ChooseActivity as checkable rows, reading each row's
 * name and checked state from an mClickItem. The flag passed in decides how mObject is cast. Every
 * item must therefore hold a UserDeptBean when flag is 2 and a UserActorBean when it is 3. For any
 * other flag, the name text is not set.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ChooseActivity;
import com.gartelio.yiqk.model.UserActorBean;
import com.gartelio.yiqk.model.UserDeptBean;

import java.util.List;

/**
 * 部门或角色的选择列表：每行一个名称和勾选框。flag 2 的条目是部门，3 是角色。
 */
public class ChooseAdapter extends BaseAdapter {
	private Context context;
	private List<ChooseActivity.mClickItem> list;
	private int flag;

	public ChooseAdapter(Context context, List<ChooseActivity.mClickItem> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_list, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chitem_checkBox1);
			holder.name = (TextView) convertView.findViewById(R.id.tv_chitem_textView1);
			// The row itself takes the tap; the box only shows the state.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			// The shared row layout has two more text views that this list does not use; they are
			// hidden once, when the row is created.
			convertView.findViewById(R.id.tv_chitem_textView2).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_chitem_textView5).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChooseActivity.mClickItem item = list.get(position);
		if (flag == 2) {
			holder.name.setText(((UserDeptBean) item.mObject).getDept_name());
		} else if (flag == 3) {
			holder.name.setText(((UserActorBean) item.mObject).getPriv_name());
		}
		// The checked state comes only from the item, so a selection change must update mclick and
		// then refresh the adapter to show it.
		holder.checkBox.setChecked(item.mclick);
		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		TextView name;
	}
}
