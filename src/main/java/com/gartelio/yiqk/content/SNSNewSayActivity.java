/*
 * Lets the user write a short status post of up to 300 characters with up to nine pictures and
 * publish it to the server. A text watcher keeps the counter in step with the input, and a grid
 * adapter shows the chosen pictures plus an add tile that opens the picture picker. The picker
 * sends paths back through onActivityResult into mList, the single list that both the grid and the
 * upload read. On publish, each picture is re-encoded to a file and sent with the text in one
 * multipart POST; a reply that parses sets RESULT_OK and closes the screen.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSNewSayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * mNum is the character counter under the input; mRelease is the title bar's right-hand text,
	 * used as the publish button.
	 */
	private TextView mTitleTv, mRelease, mNum;
	private ImageView mBack;
	private EditText mInput;
	private GridView mGridView;
	private Context mContext;
	/**
	 * Paths of the chosen pictures, in display order; the grid, the upload and the back-press
	 * check all read it.
	 */
	private ArrayList<String> mList;
	private final int RESQUEST_OK = 1;
	private MyAdapter adapter;
	/**
	 * Side length in pixels of one square picture tile, computed once in setData.
	 */
	private int widthPixels;
	/**
	 * The last map the picker returned; only its values (the paths) are used.
	 */
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsay);

		initView();
		setListener();

		setData();

		// Starts the counter at zero, since the watcher only fires once text changes.
		mNum.setText("0/300");
	}

	private void setData() {
		mContext = this;
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Takes 35dp of padding off the screen width and splits the rest into four tiles per row,
		// with integer division. For example, at 1080 px wide and density 3, 35dp is 105 px, so
		// (1080 - 105) / 4 = 243 px per tile.
		widthPixels = (metrics.widthPixels - DensityUtil
				.dip2px(SNSNewSayActivity.this, 35)) / 4;
		mList = new ArrayList<String>();
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitleTv = (TextView) findViewById(R.id.textTitleName);
		mTitleTv.setText("发说说");
		mRelease = (TextView) findViewById(R.id.textTitleRight);
		mRelease.setText("发表");
		mNum = (TextView) findViewById(R.id.newsay_num);
		mGridView = (GridView) findViewById(R.id.newsay_gv);
		mInput = (EditText) findViewById(R.id.newsay_input);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mRelease.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Past the limit the counter turns red and shows the overflow as a negative
				// number: 305 characters gives "-5", while 120 gives "120/300".
				if (s.length() > 300) {
					mNum.setTextColor(Color.RED);
					mNum.setText("-" + (s.length() - 300));
				} else {
					mNum.setTextColor(Color.BLACK);
					mNum.setText(s.length() + "/" + 300);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the picker started from the add tile. RESULT_OK returns a map of
		// paths, which are all appended; HashMap gives no fixed order for them.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			map = (HashMap<String, String>) data
					.getSerializableExtra("image_map");
			for (String v : map.values()) {
				mList.add(v);
			}
			adapter.notifyDataSetChanged();
			return;
		} else if (requestCode == 1 && resultCode == 5) {
			String path = data.getStringExtra("path");
			mList.add(path);
			adapter.notifyDataSetChanged();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once when there is no text and no picture; otherwise it asks first, and
		// cancelling keeps the draft.
		if (mInput.length() == 0 && mList.size() == 0) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().finishActivity(
									SNSNewSayActivity.this);
						}

						@Override
						public void setOnCancelListener() {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			closeKeyBoard();
			// Same leave-or-confirm rule as onBackPressed, run after hiding the keyboard.
			if (mInput.length() == 0 && mList.size() == 0) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
						new MyDialogTool.DialogCallBack() {

							@Override
							public void setOnConfrimListener() {
								AppManager.getAppManager().finishActivity(
										SNSNewSayActivity.this);
							}

							@Override
							public void setOnCancelListener() {
							}
						});
			}
			break;

		case R.id.textTitleRight:
			closeKeyBoard();
			// Text alone, pictures alone or both may be published, but an empty post or one over
			// 300 characters is refused with a toast before any request.
			if (mInput.length() == 0 && mList.size() == 0) {
				Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
			} else if (mInput.length() > 300) {
				Toast.makeText(this, "最多只能300字", Toast.LENGTH_SHORT).show();
			} else {
				upLoadingData();
			}
			break;
		}
	}

	private void closeKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Builds one multipart POST: flag "3", the message text, and one file part per picture named
	 * file0, file1 and so on, following mList order.
	 */
	private void upLoadingData() {
		BaseService httpUtils = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("message", mInput.getText().toString());

		for (int i = 0; i < mList.size(); i++) {
			// Each picture is decoded and written back out by ImageTools before upload, on the
			// calling thread, so the request is only sent after every file exists.
			Bitmap bmp = ImageTools.getimage(mList.get(i));
			String path = ImageTools.saveBitmapToSDcard(mContext, bmp);
			params.addBodyParameter("file" + i, new File(path));
		}
		httpUtils.executePostRequest("/app/wechat/a/wechat.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// Either state, ok or not, is reported with a toast and then the
							// screen closes with RESULT_OK. Only a reply that is not valid JSON
							// keeps the screen open.
							if (jo.getString("state").equals("ok")) {
								Toast.makeText(mContext, "发表成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "发表失败",
										Toast.LENGTH_SHORT).show();
							}
							Intent intent = new Intent();
							SNSNewSayActivity.this.setResult(RESULT_OK, intent);
							AppManager.getAppManager().finishActivity(
									SNSNewSayActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "发表失败",
									Toast.LENGTH_SHORT).show();
						}
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(SNSNewSayActivity.this,
								"连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Presents mList as grid cells, with one extra add tile after the last picture while fewer
	 * than nine are chosen.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With 3 pictures the grid has 4 cells and position 3 is the add tile; with 9 there is
			// no add tile, so the count stays 9.
			return mList.size() == 9 ? mList.size() : mList.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled through the ViewHolder, so every branch below resets the
			// clickable state and the delete badge rather than trusting the recycled view.
			if (convertView == null) {
				convertView = LayoutInflater.from(SNSNewSayActivity.this)
						.inflate(R.layout.activity_newsay_picture_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.newsay_picture_iv);
				holder.iv
						.setLayoutParams(new FrameLayout.LayoutParams(widthPixels,
								widthPixels));
				holder.del = (ImageView) convertView
						.findViewById(R.id.newsay_picture_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the cell just past the last picture can be the add tile, and only while the
			// list is under nine.
			if (mList.size() != 9 && position == mList.size()) {
				holder.iv.setClickable(true);
				holder.del.setVisibility(View.GONE);
				holder.iv.setImageResource(R.drawable.bt_newsay_addimg);
				holder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Caps how many more pictures the picker may return: with 3 already chosen
						// it allows 6. Request code 1 routes the reply to onActivityResult.
						BitmapBucket.max = 9 - mList.size();
						Intent intent = new Intent(SNSNewSayActivity.this,
								ImageGridActivity.class);
						SNSNewSayActivity.this.startActivityForResult(intent,
								1);
					}
				});
			} else {
				UtilsTool.imageloadlittle(SNSNewSayActivity.this, holder.iv,
						mList.get(position));
				// Picture tiles do not respond to taps; only their delete badge does.
				holder.iv.setClickable(false);
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the picture at the position this cell was bound with, then
						// rebinds the grid so the positions and the add tile move up.
						mList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView iv, del;
		}
	}
}
