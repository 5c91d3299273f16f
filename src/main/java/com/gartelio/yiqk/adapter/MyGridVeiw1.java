/*
 * Supplies NavBean entries to a grid, each shown as an icon loaded from the bean's image with its
 * tname as the label. getView reuses recycled views through a tagged ViewHolder. It sizes each
 * cell from the stored screen width, giving the first three positions extra height and top
 * padding.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NavBean;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class MyGridVeiw1 extends BaseAdapter {

	private List<NavBean> navBean;
	private Context context;

	public MyGridVeiw1(Context context, List<NavBean> navBean) {

		this.navBean = navBean;
		this.context = context;
	}

	@Override
	public int getCount() {

		return navBean.size();
	}

	@Override
	public Object getItem(int position) {

		return navBean.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		NavBean nb = navBean.get(position);

		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_apphub_gridline_item,
					null);
			holder.imageView = (ImageView) view.findViewById(R.id.app_item_iv1);
			holder.textView = (TextView) view.findViewById(R.id.app_item_tv1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Example: with widthPixels 1080, and if dip2px returns 120 for 40 and 30 for 10, these
		// cells are 320 wide and 390 high with 30 of top padding. Later cells are 320 by 360.
		if (position < 3) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					(Info.widthPixels - DensityUtil.dip2px(context, 40)) / 3,
					Info.widthPixels / 3
							+ DensityUtil.dip2px(context, 10));
			view.setLayoutParams(layoutParams);
			view.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);
		} else {
			// Padding is cleared explicitly because a recycled view may have come from one of the
			// first three positions and still carry their top padding.
			view.setPadding(0, 0, 0, 0);
			view.setLayoutParams(new AbsListView.LayoutParams(
					(Info.widthPixels - DensityUtil.dip2px(context, 40)) / 3,
					Info.widthPixels / 3));
		}
	
		UtilsTool.imageload(context, holder.imageView, nb.getImg());
		holder.textView.setText(nb.getTname());
		return view;
	}

	public class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
