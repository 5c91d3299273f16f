/*
 * Shows the rows of a file browser from two parallel lists. Labels come from items, and icons for
 * ordinary rows come from paths at the same index, so both lists must keep the same length and
 * order. The two marker labels get fixed texts and a folder icon, without consulting paths.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;

import java.io.File;
import java.util.List;

/**
 * 本地文件浏览的行：items 与 paths 一一对应。"b1" 行回到根目录，"b2" 行回到上一级，
 * 其余行是文件夹或文件名。
 */
public class FileConterAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private List<String> paths;

	public FileConterAdapter(Context context, List<String> items, List<String> paths) {
		this.context = context;
		this.items = items;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filemanager_row, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_filerow_icon);
			holder.text = (TextView) convertView.findViewById(R.id.tv_filerow_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		if (item.equals("b1")) {
			holder.text.setText("返回根目录");
			holder.icon.setImageResource(R.drawable.file_folder);
		} else if (item.equals("b2")) {
			holder.text.setText("返回上一级");
			holder.icon.setImageResource(R.drawable.file_folder);
		} else {
			holder.text.setText(item);
			// isDirectory checks the file system on every bind. It returns false for a path that
			// does not exist, and such a row gets the plain file icon.
			holder.icon.setImageResource(new File(paths.get(position)).isDirectory()
					? R.drawable.file_folder : R.drawable.filemanager_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
