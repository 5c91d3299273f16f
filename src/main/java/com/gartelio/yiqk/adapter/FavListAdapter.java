/*
 * Shows one row per FavorBean2 group: a title from getTname above a GridView of that group's apps.
 * Each grid is sized in blocks of four columns, and each block is as wide as the screen. The
 * grid's cells are drawn by a FavGridViewAdapter that is created the first time a row view is
 * bound and refilled through setmList afterwards. A tap on a grid cell is passed to the
 * FavFragment.onGridViewItemClick listener as the tapped app object.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.FavFragment;
import com.gartelio.yiqk.model.FavorBean2;
import com.gartelio.yiqk.utils.LogUtil;

import java.util.List;

public class FavListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FavorBean2> mList;
	private FavFragment.onGridViewItemClick mListener;
	private int widthPixels;

	public FavListAdapter(Context context, List<FavorBean2> favorBean2,
			FavFragment.onGridViewItemClick listener) {
		this.mContext = context;
		this.mList = favorBean2;
		this.mListener = listener;
		// Full screen width in pixels, used as the width of one block of four grid columns.
		widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fav_list, null);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
			vh.gv = (GridView) convertView.findViewById(R.id.fav_list_gv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// With 6 apps, num is 1 and the remainder is 2, so the grid is 2 screen widths wide with 8
		// columns, each a quarter screen. With 8 apps, num is 2 and the remainder is 0, giving the
		// same 2 widths and 8 columns. With 0 apps, the width and column count are both 0.
		int appCount = mList.get(position).getApp().size();
		int num = appCount / 4;
		if(appCount % 4 == 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * num, LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.gv.setLayoutParams(params);
			vh.gv.setNumColumns(num * 4);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * (num + 1), LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.gv.setLayoutParams(params);
			vh.gv.setNumColumns((num + 1) * 4);
		}
		
		vh.gv.setSelector(new ColorDrawable(0)); // 去除selector(处理条目选中状态options)
		// The click listener is replaced on every bind, so the captured position always matches
		// the group this row now shows. index is the cell's place in that group's app list.
		vh.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				mListener.onClick(mList.get(position).getApp().get(index));
			}
		});

		// Logs whether the grid already has an adapter, which tells whether this row view is new
		// or recycled.
		LogUtil.e("dxf", "----" + vh.gv.getAdapter()
				+ "==" + (vh.gv.getAdapter() == null));
		// A new row gets its own grid adapter. A recycled row reuses that adapter and only swaps
		// in this position's app list. The title is set on every bind.
		vh.groupTitle.setText(mList.get(position).getTname());
		if (vh.gv.getAdapter() == null) {
			FavGridViewAdapter ga = new FavGridViewAdapter(mContext, mList
					.get(position).getApp());
			vh.gv.setAdapter(ga);
		} else {
			FavGridViewAdapter adapter = (FavGridViewAdapter) vh.gv
					.getAdapter();
			adapter.setmList(mList.get(position).getApp());
			adapter.notifyDataSetChanged();
		}
		return convertView;
	}

	class ViewHolder {
		TextView groupTitle;
		GridView gv;
	}
}
