/*
 * First registration step: collects the phone number, name, password and its confirmation, and
 * agreement to the terms. It checks them locally in a fixed order, then posts phone, name,
 * password and sid to the registration endpoint. The reply's "state" picks the outcome: "1" shows
 * the already-registered dialog, "0" shows a failure dialog, and any other value opens
 * RegMobActivity with the phone, password, the server's uid and a state extra. After that screen
 * starts, the phone number is stored through Cfg under "username". The terms link opens
 * WebActivity.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegMsgActivity extends Activity implements View.OnClickListener {

	private TextView topText, service;
	private EditText userMobile, userName, passWord, passWordConfirm;
	private Button buttonSend;
	private CheckBox checkBox;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regmsg);
		AppManager.getAppManager().addActivity(this);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		topText = (TextView) findViewById(R.id.textTitleName);
		topText.setText(getString(R.string.register_toptext));

		userMobile = (EditText) findViewById(R.id.et_register_Mobile);
		userName = (EditText) findViewById(R.id.et_register_UserName);
		passWord = (EditText) findViewById(R.id.et_register_Password);
		passWordConfirm = (EditText) findViewById(R.id.et_register_PasswordConfirm);
		checkBox = (CheckBox) findViewById(R.id.cb_register_checkBox1);
		service = (TextView) findViewById(R.id.tv_register_service);
		buttonSend = (Button) findViewById(R.id.btn_register_buttonSend);
		service.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_buttonSend:
			// Every field is trimmed before checking, so surrounding spaces neither count toward
			// the lengths checked below nor get sent.
			String usermobile = userMobile.getText().toString().trim();
			String username = userName.getText().toString().trim();
			String password = passWord.getText().toString().trim();
			String passwordConfirm = passWordConfirm.getText().toString()
					.trim();
			// The checks run in order and only the first failure is shown. Example: "1381234567a"
			// passes the 11-character length check but fails isUsermobile, so the user sees
			// err_msg3.
			if (TextUtils.isEmpty(usermobile)) {
				Toast.makeText(this, getString(R.string.err_msg1),
						Toast.LENGTH_LONG).show();
			} else if (usermobile.length() != 11) {
				Toast.makeText(this, getString(R.string.err_msg2),
						Toast.LENGTH_SHORT).show();
			} else if (!isUsermobile(usermobile)) {
				Toast.makeText(this, getString(R.string.err_msg3),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, getString(R.string.err_msg4),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, getString(R.string.err_msg5),
						Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(this, getString(R.string.err_msg6),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(passwordConfirm)) {
				Toast.makeText(this, getString(R.string.err_msg7),
						Toast.LENGTH_SHORT).show();
			} else if (!passwordConfirm.equals(password)) {
				Toast.makeText(this, getString(R.string.err_msg8),
						Toast.LENGTH_SHORT).show();
			} else if (!checkBox.isChecked()) {
				Toast.makeText(this, getString(R.string.err_msg9),
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is closed by whichever request callback runs.
				dialog.showProgressDialog();
				getJson(usermobile, username, password);
			}
			break;
		case R.id.tv_register_service:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "服务条款");
			intent.putExtra("url",
					"http://www.vendor.example/services/agreement.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getJson(String phone, String name, String password) {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		// These values go as body parameters, unlike the query-string parameters used by the later
		// registration steps.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("name", name);
		params.addBodyParameter("password", password);
		params.addBodyParameter("sid",
				getResources().getString(R.string.text_sid));
		baseService.registerRequest("/app/reg/a/reg.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(RegMsgActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.d("Reg", "----" + info.result);
						dialog.closeProgressDialog();
						try {
							JSONObject checkjson = new JSONObject(info.result);
							// State "1" and state "0" stop here with a dialog; every other value,
							// not only "4", continues to phone verification.
							if (checkjson.getString("state").equalsIgnoreCase(
									"1")) {
								MyDialogTool.showSigleDialog(
										RegMsgActivity.this, "手机号已经被注册,请登录",
										"确定", false);

							} else if (checkjson.getString("state")
									.equalsIgnoreCase("0")) {
								MyDialogTool.showSigleDialog(
										RegMsgActivity.this, "操作失败,请重试", "确定",
										false);
							} else {
								Intent intent = new Intent(
										RegMsgActivity.this, RegMobActivity.class);
								intent.putExtra("mobile",
										userMobile.getText().toString().trim());
								intent.putExtra("password",
										passWord.getText().toString().trim());
								// getString throws when the reply has no "uid". The catch below
								// then shows the upload error, and the next screen is not started.
								intent.putExtra("uid",
										checkjson.getString("uid"));
								// A server state of "4" is passed on as "1", which later sends the
								// user to company creation instead of login.
								if (checkjson.getString("state")
										.equalsIgnoreCase("4"))
									intent.putExtra("state", "1");
								else
									intent.putExtra("state", "0");
								startActivity(intent);
								// The phone number is stored only after startActivity returns.
								Cfg.saveStr(getApplicationContext(), "username",
										userMobile.getText().toString().trim());
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegMsgActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * find() returns true if any run of characters in U+4E00 to U+9FBF appears anywhere in the
	 * trimmed string; null returns false.
	 */
	public static boolean isChineseByREG(String str) {
		if (str == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
		return pattern.matcher(str.trim()).find();
	}

	/**
	 * matches() requires the whole string to be digits, and an empty string also matches. onClick
	 * only calls this after the non-empty and 11-character checks. Example: "13800138000" returns
	 * true.
	 */
	public boolean isUsermobile(String _String) {
		String regex = "[0-9]*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(_String);
		return m.matches();
	}

	/**
	 * The whole string must either end in a digit with a letter somewhere before it, or end in a
	 * letter with a digit somewhere before it. Example: "ab12" and "a1b" return true; "a1!"
	 * returns false because it ends in "!".
	 */
	public boolean isUsername(String _String) {
		String regex = ".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(_String);
		return m.matches();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * The single View parameter matches the signature Android requires for a layout onClick
	 * handler.
	 */
	public void back(View view) {
		AppManager.getAppManager().finishActivity(this);
	}
}
