/*
 * Fills a popup list with ClientManageDetailBean entries, each row showing a tab name, a bracketed
 * count, a grey arrow and, when one is cached, an icon. The constructor reads the "icon" string
 * from ACache once and parses it with fastjson into a map. Each bound row looks up its bean's gapp
 * id in that map and, on a hit, parses the value as an IconBean to load its picture. Tapping a row
 * dismisses the popup passed to the constructor and then gives the row position to the
 * onListItemCallBack.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.IconBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;
import java.util.Map;

public class GappBottomAdapter extends BaseAdapter {

	private List<ClientManageDetailBean> mList;
	private Context mContext;
	private CustomViewUtils.onListItemCallBack callback;
	private PopupWindow mPopupWindow;
	private LayoutInflater inflater;
	private Map<String,Object> map;
	
	public GappBottomAdapter(Context mContext, List<ClientManageDetailBean> mList, PopupWindow mPopupWindow, CustomViewUtils.onListItemCallBack callback){
		this.mContext = mContext;
		this.mList = mList;
		this.mPopupWindow = mPopupWindow;
		this.callback = callback;
		this.inflater = LayoutInflater.from(mContext);
		// If the cache has no "icon" entry or an empty one, map stays null and no row shows an
		// icon.
		String getAsString = ACache.get(mContext.getApplicationContext()).getAsString("icon");
		if(!TextUtils.isEmpty(getAsString)){
			this.map = JSON.parseObject(getAsString);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pop_gapp_bottom, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is hidden first on every bind, so a recycled row shows it only when this row's
		// gapp id is found in the map.
		holder.icon.setVisibility(View.GONE);
		if(map != null && map.size() != 0){
			String key = mList.get(position).getGapp_id();
			if(map.containsKey(key)){
				holder.icon.setVisibility(View.VISIBLE);
				Object object = map.get(key);
				// Each map value is turned back into text and parsed again as an IconBean on every
				// bind.
				IconBean iconBean = JSON.parseObject(object.toString(),IconBean.class);
				UtilsTool.imageload(mContext, holder.icon, iconBean.getPic());
			}
		}
		
		// GappRelevanceAdapter uses the same item_pop_gapp_bottom layout. Here the count is always
		// shown, the arrow is always grey and the divider line is always hidden.
		holder.count.setVisibility(View.VISIBLE);
		holder.count.setText("(" + mList.get(position).getCount() + ")");
		holder.name.setText(mList.get(position).getTab_name());
		holder.add.setBackgroundResource(R.drawable.icon_arrow_grey);
		holder.line.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, so the callback gets control
				// with the popup already closed.
				mPopupWindow.dismiss();
				callback.onClick(position);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private TextView count;
		private ImageView add;
		private ImageView icon;
		private View line;
		
		public ViewHolder(View view) {
			add = (ImageView) view.findViewById(R.id.item_pop_gapp_add);
			name = (TextView) view.findViewById(R.id.item_pop_gapp_name);
			count = (TextView) view.findViewById(R.id.item_pop_gapp_count);
			line = (View) view.findViewById(R.id.item_pop_gapp_line);
			icon = (ImageView) view.findViewById(R.id.item_pop_gapp_icon);
			view.setTag(this);
		}
	}
}
