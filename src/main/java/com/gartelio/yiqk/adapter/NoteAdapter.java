/*
 * Shows notes in a swipeable list. generateView inflates a row, and fillValues binds the message,
 * time and a background chosen by colour code, and wires the delete button. Deleting posts flag
 * "4" and the note's nid through BaseService. Only when the JSON reply's state is "ok" is the
 * matching note removed from the list and the view refreshed; any other reply or a network failure
 * shows a failure toast. The list changes only after the server confirms.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NoteBean;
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

public class NoteAdapter extends BaseSwipeAdapter {
	private List<NoteBean> mList;
	private Context mContext;

	public NoteAdapter(List<NoteBean> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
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
		// Every position uses the same id, which fillValues uses to find the row's ZSwipeItem.
		return R.id.note_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// The row is inflated against the parent without being attached, so the parent's layout
		// parameters apply to its root.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.activity_note_item, parent, false);
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeLayout = (ZSwipeItem) convertView
				.findViewById(getSwipeLayoutResourceId(position));

		LinearLayout delete = (LinearLayout) convertView
				.findViewById(R.id.note_delete);
		// The nid is read at click time from the position captured when the row was bound. The
		// swipe closes at once, before the server replies.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteNote(mList.get(position).getNid(), position);
				swipeLayout.close();
			}
		});

		TextView content = (TextView) convertView
				.findViewById(R.id.note_item_content);
		TextView time = (TextView) convertView.findViewById(R.id.note_item_time);
		RelativeLayout rl = (RelativeLayout) convertView
				.findViewById(R.id.note_rl);
		// Leading and trailing whitespace is removed before display.
		content.setText(mList.get(position).getMessage().trim());
		time.setText(mList.get(position).getTime());

		// A code other than "0" to "5" matches no case, leaving whatever background the row
		// already had.
		switch (mList.get(position).getColor()) {
		case "0":
			rl.setBackgroundResource(R.drawable.round_color0_note_item);
			break;
		case "1":
			rl.setBackgroundResource(R.drawable.round_color1_note_item);
			break;
		case "2":
			rl.setBackgroundResource(R.drawable.round_color2_note_item);
			break;
		case "3":
			rl.setBackgroundResource(R.drawable.round_color3_note_item);
			break;
		case "4":
			rl.setBackgroundResource(R.drawable.round_color4_note_item);
			break;
		case "5":
			rl.setBackgroundResource(R.drawable.round_color5_note_item);
			break;
		}
	}

	private void deleteNote(final String nid, final int position) {
		BaseService baseService = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "4");
		params.addBodyParameter("nid", nid);
		// The request runs asynchronously, and the list is only touched inside the callbacks.
		baseService.executePostRequest("/app/note/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							LogUtil.i("BaseSwipeAdapter", "--data--"
									+ (String) data.result);
							// A reply that is not a JSON object, or that lacks "state", throws
							// JSONException. That is caught and only printed, so no toast appears.
							JSONObject jo = new JSONObject(data.result);
							if (jo.getString("state").equals("ok")) {
								// Removal is by nid, so earlier deletions cannot shift it onto another note.
								for (int i = 0; i < mList.size(); i++) {
									if (nid.equals(mList.get(i).getNid())) {
										mList.remove(i);
										break;
									}
								}
								// The view is refreshed even if no note with this nid was left in
								// the list.
								notifyDataSetChanged();
								Toast.makeText(mContext, "删除成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure leaves the list unchanged and only shows the failure
						// toast.
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
