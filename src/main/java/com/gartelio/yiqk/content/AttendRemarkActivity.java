/*
 * Collects a remark of up to 300 characters and submits a check-in; for field check-ins it also
 * collects up to nine photos. The caller passes "address", "isOut" and "aflag" as extras. isOut
 * selects the photo grid and request flag 5 with attached files; otherwise flag 3 with aflag is
 * sent. Photos come back from ImageGridActivity through onActivityResult into mList, which the
 * grid adapter shows with a trailing add cell. On an "ok" reply the activity returns an AttendBean
 * with RESULT_OK and finishes.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AttendBean;
import com.gartelio.yiqk.model.AttendOutBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.LogUtil;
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
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 外勤签到的备注
 * 
 */
public class AttendRemarkActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the picture picker; it is compared with requestCode, not resultCode.
	 */
	private final int RESQUEST_OK = 1;
	private TextView mTitleTv;
	private ImageView mBack;
	private TextView mRelease;
	private EditText mInput;// 输入
	private TextView mNum;
	private ArrayList<String> mList;
	private GridView mGridView;
	private MyAdapter adapter;
	private int widthPixels;
	private Context mContext;
	private HashMap<String, String> map;
	private String address;
	private String remark;
	private boolean isOut;
	private String aflag;
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsay);
		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		// When the extra is absent, isOut is true, so the photo grid is shown and flag 5 is sent.
		isOut = intent.getBooleanExtra("isOut", true);
		aflag = intent.getStringExtra("aflag");
		// initView reads isOut, so the extras must be read first. setData creates mList, which the
		// back handlers and the adapter use.
		initView();
		setListener();
		setData();
		mNum.setText("0/300");
	}

	private void setData() {
		mContext = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Side of each square thumbnail, for four per row. Example: if dip2px returns 105 for
		// 35dp, a 1080-pixel-wide screen gives (1080 - 105) / 4 = 243 pixels, with integer
		// division dropping the .75.
		widthPixels = (dm.widthPixels - DensityUtil.dip2px(this, 35)) / 4;
		mList = new ArrayList<String>();
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitleTv = (TextView) findViewById(R.id.textTitleName);
		mTitleTv.setText("备注");
		mRelease = (TextView) findViewById(R.id.textTitleRight);
		mRelease.setText("签到");
		mNum = (TextView) findViewById(R.id.newsay_num);
		mGridView = (GridView) findViewById(R.id.newsay_gv);
		mInput = (EditText) findViewById(R.id.newsay_input);
		mInput.setHint("备注：");
		if (!isOut) {
			mGridView.setVisibility(View.GONE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mRelease.setOnClickListener(this);

		// 给备注的EditText设置监听，统计字数
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing is never blocked; the counter only reports the overflow. For example, 305
				// characters shows a red "-5", and 120 shows a black "120/300". The limit itself
				// is enforced when submitting.
				if (s.length() > 300) {
					mNum.setTextColor(0xffff0000);
					mNum.setText("-" + (s.length() - 300));
				} else {
					mNum.setTextColor(0xff000000);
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
		// The picker returns in one of two ways: RESULT_OK with an "image_map" whose values are
		// appended in HashMap iteration order, or result code 5 with a single "path".
		if (requestCode == RESQUEST_OK && resultCode == Activity.RESULT_OK) {
			map = (HashMap<String, String>) data
					.getSerializableExtra("image_map");
			Collection<String> values = map.values();
			for (String string : values) {
				mList.add(string);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == RESQUEST_OK && resultCode == 5) {
			String path = data.getStringExtra("path");
			mList.add(path);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onBackPressed() {
		// The activity leaves at once only when there is no text and no picture; otherwise a
		// confirm dialog decides.
		if (mInput.length() == 0 && mList.size() == 0) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().finishActivity(
									AttendRemarkActivity.this);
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
		case R.id.imageTitleBack:// 后退
			// 关闭输入法
			closeKeyBoard();
			// Same exit rule as onBackPressed.
			if (mInput.length() == 0 && mList.size() == 0) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
						new MyDialogTool.DialogCallBack() {
							@Override
							public void setOnConfrimListener() {
								AppManager.getAppManager().finishActivity(
										AttendRemarkActivity.this);
							}

							@Override
							public void setOnCancelListener() {
							}
						});
			}
			break;
		case R.id.textTitleRight:// 签到
			closeKeyBoard();
			// This is where the 300-character limit is enforced: longer text stops submission.
			if (mInput.length() > 300) {
				Toast.makeText(this, "最多只能300字", Toast.LENGTH_SHORT).show();
				return;
			}
			upLoadingData();
			break;
		}
	}

	private void closeKeyBoard() {
		// 关闭键盘
		View view = this.getWindow().peekDecorView();
		// peekDecorView can return null before the window's decor view exists, so the keyboard is
		// hidden only when there is a view to take a token from.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void upLoadingData() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		if (isOut) {// 外勤
			params.addBodyParameter("flag", "5");
			// Each picked image is loaded by getimage, saved again by saveBitmapToSDcard, and
			// attached as file0, file1 and so on, following mList order.
			for (int i = 0; i < mList.size(); i++) {
				Bitmap bitmap = ImageTools.getimage(mList.get(i));
				String path = ImageTools.saveBitmapToSDcard(mContext, bitmap);
				params.addBodyParameter("file" + i, new File(path));
			}
		} else {// 非外勤
			params.addBodyParameter("flag", "3");
			params.addBodyParameter("aflag", aflag);
		}
		// Only the device's current date is sent as the time.
		params.addBodyParameter("time", DateUtils.getNowDate("yyyy-MM-dd"));
		params.addBodyParameter("address", address);
		params.addBodyParameter("remark", mInput.getText().toString());
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission on Android.
		String imei = tm.getDeviceId();
		params.addBodyParameter("phone_id", imei);
		service.executePostRequest("/app/attend/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog opened here is closed on both the success path and
						// the failure path.
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("mwq", "添加备注和照片: " + data.result);
						try {
							JSONObject jsonObject = new JSONObject(data.result);
							// "repeat" means already checked in, "ok" means success, and any other
							// state means failure. If "state" is missing, a JSONException is
							// thrown and caught below, which shows the failure toast.
							if (jsonObject.getString("state").equals("repeat")) {
								Toast.makeText(AttendRemarkActivity.this,
										"您已经签到了，请不要重复签到",
										Toast.LENGTH_SHORT).show();
							} else if (jsonObject.getString("state").equals("ok")) {// 签到成功
								// The result carries an AttendBean. For field check-ins only its
								// waiqin list is filled, from the reply's "waiqin" array;
								// otherwise the whole bean is parsed from the reply's "info"
								// string.
								Intent intent = new Intent();
								if (isOut) {// 外勤
									AttendBean attendBean = new AttendBean();
									attendBean
											.setWaiqin(JSON
													.parseArray(
															jsonObject
																	.getJSONArray(
																			"waiqin")
																	.toString(),
															AttendOutBean.class));
									intent.putExtra("AttendBean", attendBean);
								} else {// 非外勤
									AttendBean attendBean = JSON.parseObject(
											jsonObject.getString("info"),
											AttendBean.class);
									intent.putExtra("AttendBean", attendBean);
								}
								setResult(Activity.RESULT_OK, intent);
								Toast.makeText(mContext, "签到成功",
										Toast.LENGTH_SHORT).show();
								AppManager.getAppManager().finishActivity(
										AttendRemarkActivity.this);
							} else {// 提交失败
								Toast.makeText(AttendRemarkActivity.this,
										"签到失败!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(AttendRemarkActivity.this,
									"签到失败!", Toast.LENGTH_SHORT).show();
						}
						// This is placed after the try/catch so that the dialog closes whether
						// parsing succeeded or failed.
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						dialog.closeProgressDialog();
						Toast.makeText(AttendRemarkActivity.this,
								"连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 选择打卡图片展示的gridview的适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Below nine pictures, one extra cell is added for the add button; at nine there is
			// none. Example: three pictures give four cells, with images at positions 0 to 2 and
			// the add button at 3.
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
			ViewHolder holder = null;
			// Thumbnail size and the holder are set only when a cell is inflated; recycled cells
			// reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(AttendRemarkActivity.this)
						.inflate(R.layout.activity_newsay_picture_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.newsay_picture_iv);
				holder.iv.setLayoutParams(new FrameLayout.LayoutParams(
						widthPixels, widthPixels));
				holder.del = (ImageView) convertView
						.findViewById(R.id.newsay_picture_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled cells may have shown either kind before, so each branch resets
			// clickability, the delete icon's visibility and the listeners.
			if (mList.size() != 9 && position == mList.size()) {// 如果图片不到9张，并且是最后一个位置时显示添加按钮
				holder.iv.setClickable(true);
				holder.del.setVisibility(View.GONE);
				holder.iv
						.setImageResource(R.drawable.bt_newsay_addimg);
				holder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker is limited to the slots left; for example, six pictures leave
						// 9 - 6 = 3.
						BitmapBucket.max = 9 - mList.size();
						Intent intent = new Intent(AttendRemarkActivity.this,
								ImageGridActivity.class);
						startActivityForResult(intent, RESQUEST_OK);
					}
				});
			} else {
				UtilsTool.imageloadlittle(AttendRemarkActivity.this, holder.iv,
						mList.get(position));
				holder.iv.setClickable(false);
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is the value captured at bind time; notifyDataSetChanged
						// rebinds every cell, so later deletions use current positions.
						mList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView iv;
			private ImageView del;
		}
	}
}
