/*
 * Shows daily notes in swipeable rows, each with a title, a message and a type icon, where a swipe
 * reveals a delete button. BaseSwipeAdapter calls generateView to inflate a row and fillValues to
 * bind it. fillValues wires the delete button to deleteNote, which posts a delete request. On an
 * "ok" state it removes the note from the shared list and refreshes. When the adapter is built
 * with gType "1", the delete button is hidden on every row.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.DailyBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyAdapter extends BaseSwipeAdapter {
	private Context mContext;
	private List<DailyBean> mList;
	/**
	 * Compared with "1" in fillValues, so it must not be null.
	 */
	private String gType;

	public DailyAdapter(List<DailyBean> mList, Context mC,String gType) {
		this.mList = mList;
		this.mContext = mC;
		this.gType=gType;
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
		// The same swipe container id serves every position; fillValues finds the row's ZSwipeItem
		// by it so the row can be closed after a delete click.
		return R.id.daily_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.item_daily_list, parent, false);
		return inflate;
	}

	@Override
	public void fillValues(final int position, View convertView) {

		final ZSwipeItem swipeLayout = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
		LinearLayout	delete = (LinearLayout) convertView.findViewById(R.id.daily_delete);
		// The row closes right after the request is sent, before any reply arrives.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteNote(position);
				swipeLayout.close();
			}
		});
		// The button is only hidden here and never made visible again; that holds because gType is
		// fixed for the adapter's life.
		if(gType.equals("1")){
			delete.setVisibility(View.GONE);
			LogUtil.d("gtype", gType);
		}
		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.daily_item_title);
		TextView tvContent = (TextView) convertView
				.findViewById(R.id.daily_item_content);
		ImageView ivType = (ImageView) convertView
				.findViewById(R.id.daily_item_iv);

		tvTitle.setText(mList.get(position).getMtitle());
		tvContent.setText(mList.get(position).getMessage());
        // dtype is compared with "0" and must not be null.
        if (mList.get(position).getDtype().equals("0")) {
            ivType.setBackgroundResource(R.drawable.daily_self);
            ivType.setBackgroundResource(R.drawable.daily_work);
        } else {
            ivType.setBackgroundResource(R.drawable.daily_work);
            ivType.setBackgroundResource(R.drawable.daily_self);
        }
        
	}
	/**
	 * Posts the note's did with flag "3" to the daily data endpoint and expects a JSON reply with
	 * a state field. Any state other than "ok", or a network failure, leaves the list unchanged
	 * and shows a failure toast. A reply that does not parse as JSON is only logged, with no
	 * toast.
	 */
	private void deleteNote(final int position) {

		BaseService service = new BaseService(mContext);
		final DailyBean bean = mList.get(position);

		RequestParams params = new RequestParams();
		params.addBodyParameter("did", mList.get(position).getDid());
		Log.d("dxf", "--did---"+mList.get(position).getDid());
		params.addBodyParameter("flag", "3");

		service.executePostRequest("/app/daily/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String state = jsonObject.getString("state");
				            Log.i("dxf", "--state--" + state);
				           
				            if (state.equals("ok")) {
								// Removes the requested note, wherever it now sits in the list.
								mList.remove(bean);
								notifyDataSetChanged();
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
										.show();
							} else {

								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();

					}

				});

	}

}
