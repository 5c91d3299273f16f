/*
 * Phone-verification step of registration: shows the phone number passed in, requests an SMS code
 * (flag "3") and submits the typed code (flag "1") to the registration endpoint. Both requests go
 * through getJson, and the response is routed by flag: flag1 handles the send-code reply and flag2
 * handles the verify reply. After a verified code, a "state" extra of "0" leads to login and
 * closes the chain, while any other value moves on to RegCompActivity with the same uid. The
 * TimeButton follows this activity's lifecycle through its onCreate and onDestroy calls.
 */
package com.gartelio.yiqk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.gartelio.yiqk.view.TimeButton;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegMobActivity extends Activity implements View.OnClickListener {

	private TextView captcha;
	private Button buttonsend;
	private TextView toptext, usermodile;
	private TimeButton restart;
	private MyProgressDialog dialog;
	/**
	 * All four values come from RegMsgActivity's intent. There, state is set to "1" only when the
	 * server replied "4".
	 */
	private String mobile, password, uid, state;
	/**
	 * These are request modes. They do not correspond to the reply handlers of the same names: the
	 * flag3 reply goes to flag1() and the flag1 reply goes to flag2().
	 */
	private String flag1 = "1", flag3 = "3";
	public boolean isStart = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regmob);
		AppManager.getAppManager().addActivity(this);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		uid = getIntent().getStringExtra("uid");
		state = getIntent().getStringExtra("state");
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.text_phone_capt));

		usermodile = (TextView) findViewById(R.id.tv_verify_modile);
		captcha = (TextView) findViewById(R.id.et_verify_captcha);
		restart = (TimeButton) findViewById(R.id.btn_verify_restart);
		buttonsend = (Button) findViewById(R.id.btn_verify_buttonSend);
		usermodile.setText(mobile);
		// Passes the saved state to the TimeButton; restart.onDestroy in onDestroy is the matching
		// call.
		restart.onCreate(savedInstanceState);
		restart.setOnClickListener(this);
		// When Info.map is null or empty, the screen requests a code as soon as it opens by
		// performing a click, which runs onClick and then getJson(flag3).
		if (Info.map == null || Info.map.size() == 0) {
			restart.performClick();
		}
		buttonsend.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_verify_restart:
			// No progress dialog is shown for this request, although both callbacks still call
			// closeProgressDialog.
			getJson(flag3);
			break;
		case R.id.btn_verify_buttonSend:
			if (TextUtils.isEmpty(captcha.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.err_msg10),
						Toast.LENGTH_SHORT).show();
			} else {
				// The server checks the typed code; a wrong one gets the failure dialog in flag2.
				dialog.showProgressDialog();
				getJson(flag1);
			}

			break;
		default:
			break;
		}
	}

	public void getJson(final String flag) {
		BaseService mService = new BaseService(this);
		RequestParams params = new RequestParams();
		List<NameValuePair> Valueparams = new ArrayList<NameValuePair>();
		Valueparams.add(new BasicNameValuePair("phone", mobile));
		Valueparams.add(new BasicNameValuePair("flag", flag));
		Valueparams.add(new BasicNameValuePair("uid", uid));
		// Only the verify request carries "code" and "type". state must be non-null here, and type
		// becomes "1" only when state is exactly "1".
		if (flag.equals("1")) {
			Valueparams.add(new BasicNameValuePair("code", captcha.getText().toString().trim()));
			Valueparams.add(new BasicNameValuePair("type", state.equals("1") ? "1"
					: "0"));
		}
		params.addQueryStringParameter(Valueparams);
		mService.registerRequest("/app/reg/a/reg.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(RegMobActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.d("RegMob", info.result);
						dialog.closeProgressDialog();
						// The flag captured when the request was made decides the handler: flag3
						// replies go to flag1(), and all others (in practice only flag1) go to
						// flag2().
						if (flag.equalsIgnoreCase(flag3)) {
							flag1(info.result);
						} else {
							flag2(info.result);
						}
					}
				});
	}

	private void flag1(String string) {
		try {
			JSONObject checknewjson = new JSONObject(string);
			// Only a state of "0" counts as failure; any other value is reported as a successful
			// send. A missing key or invalid JSON falls to the catch block and gets the same
			// failure dialog.
			if (checknewjson.getString("state").equals("0")) {
				MyDialogTool.showSigleDialog(this, "获取失败,请重新获取", "确定", false);
			} else {
				Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyDialogTool.showSigleDialog(this, "获取失败,请重新获取", "确定", false);
		}
	}

	private void flag2(String string) {
		try {
			JSONObject user = new JSONObject(string);
			// Only the exact string "ok" counts as verified.
			if (user.getString("state").equals("ok")) {
				Intent intent = new Intent();
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", password);
				intent.putExtra("uid", uid);
				// Example: a server reply of "4" in RegMsgActivity becomes the extra "1" here and
				// leads to RegCompActivity; any other reply becomes "0" and leads to login.
				if (state.equals("0")) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					// LoginActivity is started before AppManager closes the tracked activities,
					// including this one.
					AppManager.getAppManager().finishAllActivity();
					Toast.makeText(this, "用户创建成功, 请登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					// This screen stays open under RegCompActivity; its finishAllActivity call
					// closes this screen later.
					intent.setClass(this, RegCompActivity.class);
					startActivity(intent);
				}
			} else {
				MyDialogTool.showSigleDialog(this, "验证失败,请重试", "确定", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyDialogTool.showSigleDialog(this, "验证失败,请重试", "确定", false);
		}
	}

	@Override
	protected void onDestroy() {
		// The TimeButton is released before the activity itself is torn down.
		restart.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(this);
	}

	public void back(View view) {
		AppManager.getAppManager().finishActivity(this);
	}

}
