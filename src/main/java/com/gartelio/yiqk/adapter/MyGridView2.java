/*
 * Feeds FavorBean favourites into a grid, each cell showing the bean's image and aname. getView
 * reuses recycled cells through a tagged ViewHolder. A tap on a cell is forwarded, with that
 * cell's bean, to the onGridViewItemClick passed in by the caller.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.FavFragment;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class MyGridView2 extends BaseAdapter {

	private List<FavorBean> favorBeans;
	private Context context;
	/**
	 * Called directly on every cell click, so it must not be null.
	 */
	private FavFragment.onGridViewItemClick listener;

	public MyGridView2(List<FavorBean> favorBeans, Context conetxt,FavFragment.onGridViewItemClick listener) {
		this.favorBeans = favorBeans;
		this.context = conetxt;
		this.listener=listener;
	}

	@Override
	public int getCount() {
		return favorBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return favorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 收藏界面的gridview布局设置
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, 
					R.layout.item_apphub_gridview_item, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.app_item_iv2);
			holder.textView2 = (TextView) view.findViewById(R.id.app_item_tv4);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		UtilsTool.imageload(context, holder.imageView,
				favorBeans.get(position).getImg());
		holder.textView2.setText(favorBeans.get(position).getAname());
		
		// Replaced on every bind so that a recycled cell passes the bean at its current position,
		// not the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(favorBeans.get(position));
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView1;
		TextView textView2;
	}
}
