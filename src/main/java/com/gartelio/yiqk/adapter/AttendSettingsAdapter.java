/*
 * Shows attendance location settings in swipeable rows with a delete action. The swipe base class
 * calls generateView to inflate a row and fillValues to bind its title, short location and delete
 * button. deleteItem sends a delete request through BaseService; on an "ok" state it removes the
 * entry and refreshes the list. The entry whose sid is "1" gets no delete button.
 */
package com.gartelio.yiqk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AttendSettingListBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendSettingsAdapter extends BaseSwipeAdapter {
	private Activity mActivity;
	private List<AttendSettingListBean> mList;

	public AttendSettingsAdapter(Activity activity, List<AttendSettingListBean> list) {
		mActivity = activity;
		mList = list;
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
	public int getSwipeLayoutResourceId(int position) {
		// The id of the ZSwipeItem inside each row; fillValues looks the same id up again.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Passing the parent with false gives the root the parent's layout params without
		// attaching it.
		View view = mActivity.getLayoutInflater().inflate(R.layout.item_attend_settings, parent, false);
		return view;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView location = (TextView) convertView.findViewById(R.id.location);
		title.setText(mList.get(position).getTitle());
		// Locations are comma-separated like attendance addresses: three or more parts show the
		// third, otherwise the whole string is shown.
		if (mList.get(position).getLocation().split(",").length >= 3) {
			location.setText(mList.get(position).getLocation().split(",")[2]);
		} else {
			location.setText(mList.get(position).getLocation());
		}
		LinearLayout ll_del = (LinearLayout) convertView.findViewById(R.id.ll_settings_del);

		// Visibility is set in both branches because rows are rebound with other entries.
		if (mList.get(position).getSid().equals("1")) {
			ll_del.setVisibility(View.GONE);
		} else {
			ll_del.setVisibility(View.VISIBLE);
		}

		ll_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row closes before the request is sent, whatever the outcome turns out to be.
				swipeItem.close();
				deleteItem(mList.get(position).getSid(), position);
			}

		});
	}

	/**
	 * Posts flag "7" with the sid. The list changes only when the response's state equals "ok" in
	 * any letter case.
	 */
	private void deleteItem(final String sid, final int position) {
		final AttendSettingListBean item = mList.get(position);
		BaseService bls = new BaseService(mActivity);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "7");
		params.addBodyParameter("sid", sid);
		bls.executePostRequest("/app/attend/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure a toast is shown and the list stays untouched.
				Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
						// This removes the entry captured when the request was sent, then
						// redraws the list.
						mList.remove(item);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A response that is not JSON or lacks "state" ends up here, and the list
					// stays as it was.
					e.printStackTrace();
				}
			}
		});

	}

}
