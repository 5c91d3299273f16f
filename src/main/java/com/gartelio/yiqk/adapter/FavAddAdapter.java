/*
 * Binds a list of AddFavBean items to list rows, each showing an icon, a name and either a check
 * box or a text marker. getView inflates item_addfav_list only for new rows and keeps the four
 * child views in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. A bean
 * with a non-null Tname is drawn with that name, no check box and a visible marker. Any other bean
 * is drawn with its Aname and a visible check box that reflects its checked field.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AddFavBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

/**
 * 用来绑定收藏夹中添加页面的一个适配器
 */
public class FavAddAdapter extends BaseAdapter{
	private Context mContext;
	private List<AddFavBean> getfavBeans;

	public FavAddAdapter(Context context, List<AddFavBean> getfavBeans) {
		this.mContext = context;
		this.getfavBeans = getfavBeans;
	}
	@Override
	public int getCount() {
		return getfavBeans.size();
	}
	@Override
	public Object getItem(int position) {
		// On an empty list this returns null; otherwise position goes straight to get, so an
		// out-of-range position still throws.
		return getfavBeans.size() == 0 ? null : getfavBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_addfav_list, null);
			holder.mTextView = (TextView) view.findViewById(R.id.tv_addfav);
			holder.mIcon = (ImageView) view.findViewById(R.id.iv_addfav);
			holder.mCheckBox = (CheckBox) view.findViewById(R.id.cb_check_checkbox);
			holder.img = (TextView) view.findViewById(R.id.tv_check_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both branches set the visibility of the check box and the marker, so a recycled row
		// never keeps the look of the item it showed before.
		AddFavBean getfavBean = getfavBeans.get(position);
		if (getfavBean.getTname() != null) {
			UtilsTool.imageloadlittle(mContext, holder.mIcon, getfavBean.getImg());
			holder.mTextView.setText(getfavBean.getTname());
			holder.mCheckBox.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			UtilsTool.imageloadlittle(mContext, holder.mIcon, getfavBean.getImg());
			holder.mTextView.setText(getfavBean.getAname());
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCheckBox.setChecked(getfavBean.checked);
			holder.img.setVisibility(View.GONE);
		}
		return view;
	}
	class ViewHolder {
		private TextView mTextView,img;
		private ImageView mIcon;
		private CheckBox mCheckBox;
	}
}
