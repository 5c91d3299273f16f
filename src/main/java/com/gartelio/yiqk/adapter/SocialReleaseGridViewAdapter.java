/*
 * Drives a grid of picked image paths with a trailing "add" cell, capped at nine pictures. The add
 * cell calls the callback set through gotoIV so SocialReleaseActivity can pick more images. Each
 * picture's delete icon removes its path from the shared list and rebinds the grid. setListPics
 * and gotoIV must be called before the grid is shown and tapped.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.SocialReleaseActivity;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.HashMap;
import java.util.List;

public class SocialReleaseGridViewAdapter extends BaseAdapter {
	private Context context;
	private HashMap<String, String> map;
	private List<String> listPics;
	private int widthPixels;
	private SocialReleaseActivity.CallBackImageView callBackImageView;

	public void gotoIV(SocialReleaseActivity.CallBackImageView callBackImageView) {
		this.callBackImageView = callBackImageView;
	}

	public SocialReleaseGridViewAdapter(Context context) {

		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Four square cells per row: screen width minus 35dp of spacing, divided by 4.
		this.widthPixels = ((dm.widthPixels - DensityUtil.dip2px(
				context, 35)) / 4);
	}

	public void setListPics(List<String> listPics) {
		this.listPics = listPics;
	}

	public int getCount() {
		// With nine pictures there is no add cell; otherwise there is one extra cell. For example,
		// 3 paths give 4 cells, and index 3 is the add button.
		return listPics.size() == 9 ? listPics.size() : listPics.size() + 1;
	}

	public Object getItem(int position) {
		return listPics.get(position);

	}

	public long getItemId(int id) {
		return 1;
	}

	@SuppressLint({ "NewApi", "ViewHolder" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_newsay_picture_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.newsay_picture_iv);
			// Each picture view is sized as a widthPixels square.
			holder.iv.setLayoutParams(new FrameLayout.LayoutParams(widthPixels,
					widthPixels));
			holder.del = (ImageView) convertView
					.findViewById(R.id.newsay_picture_del);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (listPics.size() != 9 && position == listPics.size()) {// 最后一个是添加按钮

			// A recycled picture cell can become the add cell, so clickability and delete
			// visibility are reset on each bind.
			holder.iv.setClickable(true);
			holder.del.setVisibility(View.GONE);
			holder.iv.setImageResource(R.drawable.bt_newsay_addimg);
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					callBackImageView.gotoImageView();
				}
			});
		} else {

			UtilsTool.imageloadlittle(context, holder.iv, (listPics.get(position)));
			// Making the view unclickable stops a listener left from an earlier add-cell binding
			// from firing on a picture.
			holder.iv.setClickable(false);
			holder.del.setVisibility(View.VISIBLE);
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Removes the path at the bound position and shifts later paths down one.
					// Going from 9 to 8 paths gives 9 cells, and the add cell returns at index 8.
					listPics.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView iv, del;
	}
}
