/*
 * Lists free app-store entries as ranked rows showing a number, a name, fixed type and install
 * labels, an icon and a rating. getView builds a row or reuses one through ViewHolder. It reads
 * the hosting BaseActivity's intent to decide which name field the row shows.
 */
package com.gartelio.yiqk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AppStoreCategoryFreeBean;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class AppStoreCategoryFreeAdapter extends BaseAdapter {
	private List<AppStoreCategoryFreeBean> cabs;
	private BaseActivity act;
	
	/**
	 * The activity serves both as the inflation context and as the source of the intent consulted
	 * in getView.
	 */
	public AppStoreCategoryFreeAdapter(List<AppStoreCategoryFreeBean> cabs, BaseActivity act) {
		this.cabs = cabs;
		this.act = act;
	}
	
	@Override
	public int getCount() {
		return cabs.size();
	}

	@Override
	public Object getItem(int position) {
		return cabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppStoreCategoryFreeBean fb = cabs.get(position);
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_appstore_category_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
			holder.number = (TextView) convertView.findViewById(R.id.category_number);
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			holder.type = (TextView) convertView.findViewById(R.id.category_type);
			holder.get = (TextView) convertView.findViewById(R.id.category_get);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.category_ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The rank is one-based, so position 0 displays "1".
		holder.number.setText(position + 1+"");
		// An intent without a "name" extra yields 0 here. In that case is_free 0 shows getTname
		// and any other value shows getAname; any nonzero extra always shows getAname.
		if (act.getIntent().getIntExtra("name", 0) == 0) {
			if (fb.getIs_free() == 0) {
				holder.name.setText(fb.getTname());
			} else {
				holder.name.setText(fb.getAname());
			}
		} else {
			holder.name.setText(fb.getAname());
		}
		
		// The type and button labels are the same fixed strings for every row and are not read
		// from the bean.
		holder.type.setText("免费");
		
		holder.get.setText("  安装  ");
		
		// The icon is a quarter of widthPixels wide and a sixth of it high, for example 270 by 180
		// at a width of 1080.
		holder.icon.setLayoutParams(new LinearLayout.LayoutParams(Info.widthPixels / 4, Info.widthPixels / 6));
		UtilsTool.imageload(act, holder.icon, fb.getImg());
		// The bean's score is passed straight to the rating bar with no scaling.
		holder.ratingbar.setRating(fb.getScore());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView number;
		TextView name;
		TextView type;
		TextView get;
		LinearLayout layout;
		RatingBar ratingbar;
	}

}
