/*
 * Shows one page of favourite apps in a grid, each cell with an image and a name. The constructor
 * copies only that page's slice of the given list into a list of its own, so later changes to the
 * caller's list do not reach this adapter. getView loads the image through UtilsTool and sets the
 * name.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.ArrayList;
import java.util.List;

public class Fav1Adapter extends BaseAdapter {

	private List<FavorBean> mFavBeans = new ArrayList<FavorBean>();
	private Context mContext;
	/**
	 * Cells per page; page p covers indices p*8 through p*8+7.
	 */
	public static final int APP_PAGE_SIZE = 8;

	/**
	 * 每一页的所有数据
	 * 
	 * @param context
	 * @param FavBeans
	 *            : 数据源
	 * @param page
	 *            : 页数控制
	 */
	public Fav1Adapter(Context context, List<FavorBean> FavBeans, int page) {
		this.mFavBeans = FavBeans;
		mContext = context;
		this.mFavBeans = new ArrayList<FavorBean>();
		// 只取当前页的数据
		for (int i = page * APP_PAGE_SIZE, iEnd = i + APP_PAGE_SIZE; i < FavBeans
				.size() && i < iEnd; i++) {
			mFavBeans.add(FavBeans.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view is inflated only when none is offered for reuse; otherwise the holder stored
		// in the tag is used.
		if (convertView == null)
		{
			convertView = View.inflate(mContext,R.layout.item_apphub_gridview_item,null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.app_item_iv2);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.app_item_tv4);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		UtilsTool.imageload(mContext, holder.imageView, mFavBeans.get(position)
				.getImg());
		holder.textView2.setText(mFavBeans.get(position).getAname());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mFavBeans.get(position);
	}

	@Override
	public int getCount() {
		return mFavBeans.size();
	}

	class ViewHolder {
		TextView textView1;
		TextView textView2;
		ImageView imageView;
	}
}
