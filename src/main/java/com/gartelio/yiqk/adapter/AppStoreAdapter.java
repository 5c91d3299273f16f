/*
 * Shows a grid of NavBean items, each as a square image with its name below it. getView inflates a
 * new cell or reuses one, sizes the image to a quarter of Info.widthPixels, loads the image URL
 * through UtilsTool.imageload and sets the label from getTname.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AppBean;
import com.gartelio.yiqk.model.NavBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class AppStoreAdapter extends BaseAdapter{

	private List<NavBean> navBean;
	private Context context;
	
	public AppStoreAdapter(Context context,List<NavBean> navBean) {
		this.context = context;
		if (navBean == null) {
			AppBean appBean = (AppBean) ACache.get(context.getApplicationContext()).getAsObject("appBean");
		}
		this.navBean = navBean;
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
		// The position doubles as the item id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is kept only for newly inflated cells. A reused cell replaces it with the
		// holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_appstore_gridview_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.app_item_iv1);
			holder.textView = (TextView) convertView.findViewById(R.id.app_item_tv1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The image is square: with widthPixels 1080 it gets 270 by 270 pixels. The size is
		// applied on every bind, reused cells included.
		holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
				Info.widthPixels / 4, Info.widthPixels / 4));
		
		UtilsTool.imageload(context, holder.imageView, navBean.get(position).getImg());
		
		holder.textView.setText(navBean.get(position).getTname());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
