/*
 * Shows the user's current plan and usage limits and offers a free VIP upgrade. On creation it
 * wires the views, then posts a request for the account info; the JSON reply is parsed into a
 * VIPUserInfoBean, copied into the value fields, and passed to initShowUserInfo, which picks one
 * of three layouts from the application step and the version. The upgrade button opens
 * MoreVIPUpgradeActivity with request code 0. When that returns RESULT_OK, the info is fetched
 * again with status "1", so the refreshed screen ends in the pending-review state.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.VIPUserInfoBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

//VIP升级的详情的页面
public class MoreVIPApplyActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "MoreVIPApplyActivity";
	private TextView tv_versions_values, tv_nothingUsers_values,
			tv_registeredUsers_values;
	private TextView tv_totalSpace_values, tv_userSpace_values, tv_singlespace;
	private TextView tv_prompt1, tv_prompt2, tv_title, tv_bottom, tv_web;
	private Button bt_upgrade;
	/**
	 * Last parsed reply, replaced on each successful request and unset until the first one
	 * arrives.
	 */
	private VIPUserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipapply);
		setInit();
		// A null status means initShowUserInfo leaves the button as the reply dictates and skips
		// applyExamine.
		requestUserStatus(null);
		LogUtil.d(TAG, "create");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG, "stop");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG, "start");
	}

	// 初始化
	public void setInit() {
		tv_title = (TextView) findViewById(R.id.textTitleName);
		tv_versions_values = (TextView) findViewById(R.id.tv_versions_values);
		tv_nothingUsers_values = (TextView) findViewById(R.id.tv_nothingUsers_values);
		tv_registeredUsers_values = (TextView) findViewById(R.id.tv_registeredUsers_values);
		tv_totalSpace_values = (TextView) findViewById(R.id.tv_totalSpace_values);
		tv_userSpace_values = (TextView) findViewById(R.id.tv_userSpace_values);
		tv_singlespace = (TextView) findViewById(R.id.tv_singleSpace_values);
		tv_prompt1 = (TextView) findViewById(R.id.tv_prompt1);
		tv_prompt2 = (TextView) findViewById(R.id.tv_prompt2);
		bt_upgrade = (Button) findViewById(R.id.bt_upgrade);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		tv_web = (TextView) findViewById(R.id.tv_web);
		// Sets the underline flag on this view's own paint, so the link text is drawn underlined
		// without a span.
		tv_web.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 给文字添加下划线
		tv_title.setText("免费升级为VIP企业");
		bt_upgrade.setOnClickListener(this);
		tv_web.setOnClickListener(this);
		tv_bottom.setText("如需升级至更高版本，请在PC端登录：");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upgrade:
			Intent intent = new Intent(this, MoreVIPUpgradeActivity.class);
			// Request code 0 is the only code onActivityResult acts on.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_web:// 链接到网页
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_VIEW);
			// The login address comes from a string resource and is opened by whatever app handles
			// ACTION_VIEW for it.
			Uri content_url = Uri.parse(getResources().getString(
					R.string.text_login_url));
			intent1.setData(content_url);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 请求用户VIP权限信息
	 */
	public void requestUserStatus(final String status) {
		BaseService httpClient = new BaseService(this);
		RequestParams params = new RequestParams();
		httpClient.executePostRequest("/app/user/a/get_info.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is opened in onStart and closed first in both onSuccess and
						// onFailure, so it stays up for the whole request.
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.closeProgressDialog();
						try {
							// Only JSONException is caught here, and it is thrown when the body is
							// not a JSON object; that case shows the parse-error toast.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							userInfoBean = JSON.parseObject(
									jsonObject.toString(), VIPUserInfoBean.class);
							tv_versions_values.setText(userInfoBean
									.getVersion_name());
							tv_nothingUsers_values.setText(userInfoBean
									.getUser_max());
							tv_registeredUsers_values
									.setText(userInfoBean.getUser_available());
							tv_userSpace_values.setText(userInfoBean
									.getData_max());
							tv_totalSpace_values.setText(userInfoBean
									.getData_available());
							tv_singlespace.setText(userInfoBean.getFile_size());
							// The value fields are filled before the layout is chosen, so they
							// show the reply whichever branch is taken.
							initShowUserInfo(userInfoBean, status);
						} catch (JSONException e) {
							Toast.makeText(MoreVIPApplyActivity.this,
									"获取数据异常，请查看网络是否通畅！", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						Toast.makeText(MoreVIPApplyActivity.this,
								"获取数据失败，请查看网络是否通畅！", Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	/**
	 * 展示企业用户信息
	 */
	public void initShowUserInfo(VIPUserInfoBean userInfoBean, String status) {
		if (userInfoBean == null) {
			return;
		}
		// Step "1" means an application is already under review, so the button is locked and only
		// the promised VIP limits are shown.
		if (userInfoBean.getApp_step().equals("1")) {
			bt_upgrade.setText("等待审核中......");
			// Reads the color resource as text and parses it; the free-version branch uses
			// Color.RED directly.
			bt_upgrade.setTextColor(Color.parseColor(getResources().getString(
					R.color.red)));
			bt_upgrade.setClickable(false);
			bt_upgrade.setVisibility(View.VISIBLE);
			tv_prompt1.setText("正在审核\n审核通过后即可享受：");
			String data = userInfoBean.getVip_data_max();
			String user = userInfoBean.getVip_user_max();
			String file = userInfoBean.getVip_file_size();
			// The offsets below assume these fixed fragments: "高达" is 2 chars, "免费文件上传流量\n" is 9,
			// "多达" is 2, "个注册用户\n" is 6 and "单个文件上传大小最大" is 10.
			SpannableString msp = new SpannableString("高达" + data + "免费文件上传流量\n"
					+ "多达" + user + "个注册用户\n" + "单个文件上传大小最大" + file);
			// With data "10G", user "50" and file "2M", the spans are 2–4, 16–21 and 34–36. The
			// last span ends exactly at the string's length of 36.
			msp.setSpan(new ForegroundColorSpan(Color.RED), 2, 2 + data.length()
					- 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.RED), 13 + data.length(),
					16 + data.length() + user.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.RED), 29 + data.length()
					+ user.length(),
					29 + data.length() + user.length() + file.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_prompt2.setText(msp);
		} else {
			// Version "0" is the free plan, the only case where the upgrade offer is shown; any
			// other version hides the button and both prompts.
			if (userInfoBean.getVersion().equals("0")) {// 免费版
				bt_upgrade.setText("立即免费升级VIP");
				bt_upgrade.setTextColor(Color.RED);
				bt_upgrade.setVisibility(View.VISIBLE);
				SpannableString msp1 = new SpannableString("建议您立即免费升级至"
						+ userInfoBean.getVip_version_name() + "\n升级后可享受：");
				// "建议您立即免费升级至" is 10 chars, so 5–7 colors "免费" and the version name starts at
				// index 10; for a 4-char name the second span is 10–15.
				msp1.setSpan(new ForegroundColorSpan(Color.RED), 5, 7,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp1.setSpan(new ForegroundColorSpan(Color.RED), 10,
						11 + userInfoBean.getVip_version_name().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_prompt1.setText(msp1);
				String data = userInfoBean.getVip_data_max();
				String user = userInfoBean.getVip_user_max();
				String file = userInfoBean.getVip_file_size();
				// Same text and offsets as the pending branch, so a change to one copy must be
				// made in both.
				SpannableString msp2 = new SpannableString("高达" + data
						+ "免费文件上传流量\n" + "多达" + user + "个注册用户\n" + "单个文件上传大小最大"
						+ file);
				msp2.setSpan(new ForegroundColorSpan(Color.RED), 2,
						2 + data.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp2.setSpan(new ForegroundColorSpan(Color.RED),
						13 + data.length(),
						16 + data.length() + user.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp2.setSpan(new ForegroundColorSpan(Color.RED),
						29 + data.length() + user.length(), 29 + data.length()
								+ user.length() + file.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_prompt2.setText(msp2);
			} else {
				bt_upgrade.setVisibility(View.INVISIBLE);
				tv_prompt2.setVisibility(View.INVISIBLE);
				tv_prompt1.setVisibility(View.INVISIBLE);
			}
		}
		// Only the call from onActivityResult passes "1"; it overrides whatever button state the
		// reply produced with the pending state.
		if (status == "1") {
			applyExamine();
		}

	}

	/**
	 * 申请升级之后的布局
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed upgrade screen leaves the page as it is, with no new request.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			requestUserStatus("1");
			break;
		default:
			break;
		}
	}

	/**
	 * 升级申请 - 审核中
	 */
	public void applyExamine() {
		// Repeats the button setup from the step "1" branch, so the pending look matches whichever
		// path sets it.
		bt_upgrade.setText("等待审核中......");
		bt_upgrade.setTextColor(Color.parseColor(getResources().getString(
				R.color.red)));
		bt_upgrade.setClickable(false);
		bt_upgrade.setVisibility(View.VISIBLE);
	}

}
