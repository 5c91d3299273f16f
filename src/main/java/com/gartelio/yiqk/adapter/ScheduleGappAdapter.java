/*
 * Swipe-list adapter that shows exactly one row: the icon and name from the given IconBean plus
 * the gapp_name text. Swiping reveals a delete area. Tapping it closes the swipe and reports the
 * position with code 1 through MyOnItemClick. When boolean1 is true, the delete area is hidden.
 * generateView inflates the row, and fillValues binds it, using R.id.swipe as the swipe item's id.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.model.IconBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;

public class ScheduleGappAdapter extends BaseSwipeAdapter{

	private LayoutInflater inflater;
	private IconBean iconBean;
	private String gapp_name;
	private Context context;
	private MyOnItemClick myOnItemClick;
	private Boolean boolean1;
	
	public ScheduleGappAdapter(IconBean iconBean, String gapp_name, Context context, Boolean boolean1,MyOnItemClick myOnItemClick) {
		this.iconBean = iconBean;
		this.gapp_name = gapp_name;
		this.boolean1 = boolean1;
		this.myOnItemClick = myOnItemClick;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A fixed count of 1 means position is always 0 in the methods below.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, since the row's data lives in fields rather
		// than a list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return inflater.inflate(R.layout.item_sche_gapplist, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
		LinearLayout ll_del = (LinearLayout) convertView.findViewById(R.id.ll_sche_del);
		// boolean1 is unboxed here, so it must not be null. Nothing sets the area visible again,
		// so when it is false the layout's own visibility applies.
		if(boolean1){
			ll_del.setVisibility(View.GONE);
		}
		ll_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The swipe is closed before the callback, so the row is not left open after the
				// delete is reported.
				swipeItem.close();
				myOnItemClick.onItemClick(position, 1);
			}
		});
		ImageView iv_gappic = (ImageView) convertView.findViewById(R.id.iv_sche_gappicon);
		TextView tv_gappname = (TextView) convertView.findViewById(R.id.tv_sche_gappname);
		TextView tv_gappvalue = (TextView) convertView.findViewById(R.id.tv_sche_gappvalue);
		UtilsTool.imageload(context, iv_gappic, iconBean.getPic());
		tv_gappname.setText(iconBean.getName());
		tv_gappvalue.setText(gapp_name);
	}

}
