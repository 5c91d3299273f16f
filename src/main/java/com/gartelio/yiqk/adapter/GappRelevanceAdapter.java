/*
 * Lists ConnectBean links to related apps in a popup, using item_pop_gapp_bottom rows and the same
 * cached "icon" map as GappBottomAdapter, here keyed by CONNECT_APP. A row whose IS_NEW is "1"
 * shows an add button that calls onNewTableCallBack.onAdd with the position and the popup. Other
 * rows show a grey arrow and have the add button disabled. Tapping the row body dismisses the
 * popup and opens ClientManageActivity filtered on the linked column, using a value read from the
 * CustomViewUtils map. Since that click handler uses both fields, setmPopupWindow and
 * setCustomViewUtils must be called before any row is tapped.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.model.ConnectBean;
import com.gartelio.yiqk.model.IconBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GappRelevanceAdapter extends BaseAdapter {

	private List<ConnectBean> mList;
	private Context mContext;
	private CustomViewUtils.onNewTableCallBack listener;
	private PopupWindow mPopupWindow;
	private LayoutInflater inflater;
	private Map<String,Object> map;
	private CustomViewUtils customViewUtils;
	
	public CustomViewUtils getCustomViewUtils() {
		return customViewUtils;
	}

	public void setCustomViewUtils(CustomViewUtils customViewUtils) {
		this.customViewUtils = customViewUtils;
	}

	public void setmPopupWindow(PopupWindow mPopupWindow) {
		this.mPopupWindow = mPopupWindow;
	}

	public GappRelevanceAdapter(Context mContext, List<ConnectBean> mList, CustomViewUtils.onNewTableCallBack listener){
		this.mContext = mContext;
		this.mList = mList;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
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
		// When map is null or empty, the icon's visibility is not set here at all, so the row
		// keeps whatever visibility its layout or its earlier use gave it.
		if(map != null && map.size() != 0){
			String key = mList.get(position).getCONNECT_APP();
			if(map.containsKey(key)){
				holder.icon.setVisibility(View.VISIBLE);
				Object object = map.get(key);
				IconBean iconBean = JSON.parseObject(object.toString(),IconBean.class);
				UtilsTool.imageload(mContext, holder.icon, iconBean.getPic());
			}else{
				holder.icon.setVisibility(View.GONE);
			}
		}
		holder.name.setText(mList.get(position).getCONNECT_APP_NAME());
		// equals is called on the value from getIS_NEW, so that value must not be null.
		if(mList.get(position).getIS_NEW().equals("1")){
			holder.add.setBackgroundResource(R.drawable.add);
			holder.line.setVisibility(View.VISIBLE);
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAdd(position,mPopupWindow);
				}
			});
		}else{
			holder.add.setBackgroundResource(R.drawable.icon_arrow_grey);
			holder.line.setVisibility(View.GONE);
			// setOnClickListener makes a view clickable, so setClickable(false) has to come after
			// it. Without both calls, a recycled row that once showed the add button would still
			// respond to taps.
			holder.add.setOnClickListener(null);
			holder.add.setClickable(false);
		}
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				HashMap<String, String> map = new LinkedHashMap<String, String>();
				// Worked example: CONNECT_COLUMN "5" gives col_id "COL5", and COL_FROM "3,7" takes
				// only the first entry, so the lookup key is "COL3". If that key holds "abc|12",
				// only "abc" is sent; a value with no '|' is sent whole. The key must be present
				// and hold a String for the cast and split to work.
				String col_id = "COL"+mList.get(position).getCONNECT_COLUMN();
				String str = (String) customViewUtils.getMap().get("COL"+mList.get(position).getCOL_FROM().split(",")[0]);
				if(str.split("\\|").length > 1){
					map.put("value", str.split("\\|")[0]);
				}else{
					map.put("value", str);
				}
				map.put("col_id", col_id);
				map.put("condition", "2");
				Intent intent = new Intent(mContext, ClientManageActivity.class);
				intent.putExtra("gapp_url", mList.get(position).getCONNECT_APP());
				intent.putExtra("title", mList.get(position).getCONNECT_APP_NAME());
				// LinkedHashMap keeps insertion order, so the extra reads
				// [{"value":"abc","col_id":"COL5","condition":"2"}] for the example above.
				intent.putExtra("where", "[" + JSONArray.toJSONString(map) + "]");
				intent.putExtra("tableid", mList.get(position).getCONNECT_TABLE());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private ImageView add;
		private ImageView icon;
		private LinearLayout ll;
		private View line;
		
		public ViewHolder(View view) {
			add = (ImageView) view.findViewById(R.id.item_pop_gapp_add);
			name = (TextView) view.findViewById(R.id.item_pop_gapp_name);
			line = (View) view.findViewById(R.id.item_pop_gapp_line);
			icon = (ImageView) view.findViewById(R.id.item_pop_gapp_icon);
			ll = (LinearLayout) view.findViewById(R.id.item_pop_gapp_ll);
			view.setTag(this);
		}
	}
}
