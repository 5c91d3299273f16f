/*
 * Lists out-of-office attendance entries, each with a time, a short address, a fixed icon and the
 * first attached picture when there is one. getView reuses rows through ViewHolder and rebinds
 * every field, including whether the picture is visible.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AttendOutBean;
import com.gartelio.yiqk.model.PicBean;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class AttendOutAdapter extends BaseAdapter {
	private Context mContext;
	private List<AttendOutBean> mList;

	public AttendOutAdapter(Context mContext, List<AttendOutBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers read entries from the list passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attend_out_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		viewHolder.time.setText(mList.get(position).getAtime_out());
		// An address with no comma is shown whole. With commas, three or more parts show the third
		// one, so "x,y,Gate 2" shows "Gate 2", and fewer parts show the whole string.
		if (!mList.get(position).getAddress_out().contains(",")) {
			
			viewHolder.address.setText(mList.get(position).getAddress_out());
		} else {
			if (mList.get(position).getAddress_out().split(",").length >= 3) {
				viewHolder.address.setText(mList.get(position).getAddress_out().split(",")[2]);
				LogUtil.e("mwq", mList.get(position).getAddress_out());
			} else {
				
				viewHolder.address.setText(mList.get(position).getAddress_out());
			}
		}
		// Every row gets the same icon, whatever the entry holds.
		viewHolder.iv.setBackgroundResource(R.drawable.attend_out_item);
		// The picture view is hidden when the list is null or empty and shown otherwise. Both
		// branches are needed because a recycled row may carry the opposite state.
		if (mList.get(position).getPic() == null || mList.get(position).getPic().size() == 0) {
			viewHolder.img.setVisibility(View.GONE);
		} else {
			viewHolder.img.setVisibility(View.VISIBLE);
			// Only the first picture is displayed, and list elements are cast to PicBean.
			PicBean pb = (PicBean) mList.get(position).getPic().get(0);
			UtilsTool.imageload(mContext, viewHolder.img, pb.getFile_real_path());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView time ;
		private TextView address ;
		private ImageView iv ;
		private ImageView img;
		public ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.list_attendout_time);
			address = (TextView) view.findViewById(R.id.list_attendout_adderss);
			iv = (ImageView) view.findViewById(R.id.list_attendout_iv);
			img = (ImageView) view.findViewById(R.id.list_attendout_img);
		}
	}
}
