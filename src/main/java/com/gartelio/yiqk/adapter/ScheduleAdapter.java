/*
 * Renders a schedule list that mixes date header rows (type 1) and entry rows (type 0) from
 * ScheduleActivity.Item. Each row view holds both layouts and shows one of them. Headers read 今天,
 * 明天 or 后天 for the nearest dates and otherwise show the raw date string. Entry rows show the
 * message with a personal or work icon and its start and end times, or the placeholder "暂无日程安排"
 * when the message is empty. Each row's add button opens ScheduleNewActivity.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ScheduleActivity;
import com.gartelio.yiqk.content.ScheduleNewActivity;
import com.gartelio.yiqk.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter{
	private List<ScheduleActivity.Item> item ;
	private Context context;
	public ScheduleAdapter(Context context,List<ScheduleActivity.Item> item){
		this.context = context;
		this.item = item;
	}
	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public ScheduleActivity.Item getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the holder set as the tag.
		if (converview == null) {
			holder = new ViewHolder();
			converview = View.inflate(context, R.layout.item_sche_list, null);
			holder.layout = (LinearLayout) converview.findViewById(R.id.ll_sche_linear);
			holder.layout2 = (LinearLayout) converview.findViewById(R.id.ll_sche_linear2);
			holder.icon = (ImageView) converview.findViewById(R.id.iv_sche_icon);
			holder.icon2 = (ImageView) converview.findViewById(R.id.tv_sche_icon);
			holder.mtitle = (TextView) converview.findViewById(R.id.tv_sche_mtitle);
			holder.mtitle2 = (TextView) converview.findViewById(R.id.tv_sche_mytitle);
			holder.time = (TextView) converview.findViewById(R.id.tv_sche_time);
			holder.title = (TextView) converview.findViewById(R.id.tv_sche_title);
			holder.add2 = (ImageView) converview.findViewById(R.id.tv_sche_add);
			converview.setTag(holder);
		}else{
			holder = (ViewHolder) converview.getTag();
		}
		ScheduleActivity.Item item =  getItem(position);
		// Each branch sets both layouts, since a recycled view may come from a row of the other
		// type. An item whose type is neither 0 nor 1 keeps whatever the recycled view last
		// showed.
		if(item.type == 1){
			holder.layout.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			// For header rows, title holds a date in yyyy-MM-dd form. Today is formatted and
			// parsed with the same pattern, so both dates compare at day precision.
			Date date2=DateUtils.stringToDate(item.title, "yyyy-MM-dd");
			Date date =DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd");
			// The code maps 0 to 今天, -1 to 明天 and -2 to 后天; every other result, including positive
			// ones, falls back to the raw title string.
			int number =DateUtils.daysBetween(date2, date);
			if(number==0){
				holder.title.setText("今天");
			}else if(number==-1){
				holder.title.setText("明天");
			}else if(number==-2){
				holder.title.setText("后天");
			}else{
				holder.title.setText(item.title);
			}
		}else if(item.type == 0){
			holder.layout.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			// TextUtils.isEmpty treats a null message like an empty one, and both lead to the
			// placeholder branch; item.message itself must not be null.
			if(!TextUtils.isEmpty(item.message.getMessage())){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon2.setVisibility(View.VISIBLE);
				// A dtype equal to "个人" (ignoring case) gets the personal icon; any other value
				// gets the work icon.
				if(item.message.getDtype().equalsIgnoreCase("个人")){
					holder.icon.setBackgroundResource(R.drawable.daily_self);
				}else{
					holder.icon.setBackgroundResource(R.drawable.daily_work);
				}
				holder.mtitle.setVisibility(View.VISIBLE);
				holder.mtitle.setText(item.message.getMessage());
				holder.mtitle2.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("开始:"+item.message.getBegin_time()+"  结束:"+item.message.getEnd_time());
			}else{
				// INVISIBLE keeps the icon's space, so the placeholder stays aligned with real
				// entries, while icon2 is removed with GONE.
				holder.icon.setVisibility(View.INVISIBLE);
				holder.icon2.setVisibility(View.GONE);
				holder.mtitle.setVisibility(View.GONE);
				holder.mtitle2.setVisibility(View.VISIBLE);
				holder.mtitle2.setText("暂无日程安排");
				holder.time.setVisibility(View.GONE);
			}
		}
		// The listener is set again on every bind but does not depend on position.
		holder.add2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,ScheduleNewActivity.class));
			}
		});
		return converview;
	}
	
	class ViewHolder {
		private LinearLayout layout;
		private LinearLayout layout2;
		
		private ImageView icon;//时间右小圈
		private TextView time;
		private TextView title;//日期
		private TextView mtitle;//事务提醒
		private TextView mtitle2;//默认标题
		
		private ImageView icon2;//事务安排前面小图标
		private ImageView add2;//加号
	}

}
