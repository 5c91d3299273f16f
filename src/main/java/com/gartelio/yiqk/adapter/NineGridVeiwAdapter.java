/*
 * Shows PicBean images in a grid of square cells, all the same size, fixed when the adapter is
 * constructed. When flag is 1, the side is the screen width minus 92dp, divided by three; any
 * other flag uses 80dp. Each cell loads its bean's file_real_path.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.PicBean;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class NineGridVeiwAdapter extends BaseAdapter {

	private List<PicBean> mList;
	private Context context;
	private int widthPixels;

	public NineGridVeiwAdapter(List<PicBean> list, Context ctx, int flag) {
		mList = list;
		context = ctx;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		if (flag == 1) {
			// Integer division truncates. For example, if dip2px returned 276 on a 1080-pixel-wide
			// screen, each side would be (1080 − 276) / 3 = 268 pixels.
			widthPixels = (dm.widthPixels - DensityUtil.dip2px(ctx, 92.0f)) / 3;
		} else {
			widthPixels = DensityUtil.dip2px(ctx, 80.0f);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_sns_gridview_item, null);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.sns_item_gv_iv);
			// The square size is applied once, at inflation. Recycled cells keep it.
			viewHolder.iv.setLayoutParams(new LinearLayout.LayoutParams(widthPixels,
					widthPixels));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image is loaded on every call, so a recycled cell shows the picture for its new
		// position.
		UtilsTool.imageload(context, viewHolder.iv, mList.get(position)
				.getFile_real_path());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv;
	}

}
