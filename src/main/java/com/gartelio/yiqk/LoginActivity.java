/*
 * Login screen that signs the user in with two POST requests in a row. The first sends phone and
 * password to the configured base URL. If its state is "ok", the response supplies a host plus
 * uid, eid, pass and token, and login() sends those to that host. If that second state is "1", the
 * user's profile fields and session are stored, a LoginBean is cached, the push alias is set and
 * the main tab screen opens. Every failure closes the progress dialog and posts to handler, whose
 * message code picks the dialog shown. Other buttons open the registration, password-recovery and
 * server-address screens, and pressing back twice within two seconds exits the app.
 */
package com.gartelio.yiqk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *登录界面
 *
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity{
	private EditText Username;//用户名
	private EditText Password;//密码
	private Button login;//登录按钮
	private Button register;//注册账号按钮
	private Button findpass;//找回密码
	private ImageButton setAddress;//设置服务器地址
	private MyProgressDialog dialog;//加载窗口
	/**
	 * Base URL for the first request. It is read from the "regUrl" preference, falling back to a
	 * string resource.
	 */
	private String registerUrl;//网站地址
	/**
	 * Base URL for the second request, built by login() from the server's host. It is stored under
	 * "host" only after that request succeeds.
	 */
	private String Urlhost;
	/* 按键监听*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Login_Submit://点击登录按钮
				//判断是用户名是否为空
				if(TextUtils.isEmpty(Username.getText().toString())){
					Toast.makeText(LoginActivity.this,
							getString(R.string.inputusername),
							Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(Password.getText().toString())){//判断密码是否为空

					Toast.makeText(LoginActivity.this,
							getString(R.string.inputpasswpord),Toast.LENGTH_SHORT).show();
				}else{
					// The request is sent only when both fields are non-empty. The keyboard is
					// then hidden using the clicked button's window token.
					submit();
					InputMethodManager inputmanger = (InputMethodManager) LoginActivity.this.getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE); // 隐藏软键盘
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				break;
			case R.id.btn_Login_Registered://首次登录，注册用户信息
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, RegMsgActivity.class));
				break;
			case R.id.btn_login_findpass://找回密码
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, FindPassActivity.class));
				break;
			case R.id.btn_login_address://登录页面的设置按钮，设置登录的服务器地址
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, SetAddressActivity.class));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 提示对话框的回调，用于取重新输入按钮
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			//请求失败或服务器返回的错误信息
			if (msg.what == 1) {
				MyDialogTool.showSigleDialog(LoginActivity.this,
						msg.obj.toString(), "取消", false);
				//重新输入密码判断验证错误返回的提示
			} else if (msg.what == 2) {
				MyDialogTool.showSigleDialog(LoginActivity.this,
						msg.obj.toString(), "重新输入", false);
			} else if (msg.what == 3) {
				// The uid is copied into a final local so the dialog callback can pass it on to
				// RegCompActivity.
				final String uid = msg.obj.toString();
				MyDialogTool.showCustomDialog(LoginActivity.this,
						LoginActivity.this.getString(R.string.err_uncomp),
						"创建企业", "取消", new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						Intent intent = new Intent(LoginActivity.this,
								RegCompActivity.class);
						intent.putExtra("type", "create");
						intent.putExtra("uid", uid);
						// The screen opens in "create" mode with the uid from the server and "0"
						// as the company name.
						intent.putExtra("ename", "0");
						LoginActivity.this.startActivity(intent);
					}

					@Override
					public void setOnCancelListener() {

					}
				});
			} else if (msg.what == 4) {
				// The second button is labelled register, so the registration screen opens from
				// setOnCancelListener and the confirm callback does nothing.
				MyDialogTool.showCustomDialog(LoginActivity.this,
						msg.obj.toString(), "取消", "注册",
						new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {

					}

					@Override
					public void setOnCancelListener() {
						Intent intent = new Intent(LoginActivity.this, RegMsgActivity.class);
						LoginActivity.this.startActivity(intent);
					}
				});
			}

		};
	};
	@Override
	/**
	 * 界面创建初期
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getAppManager().addActivity(this);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		//获取视图
		Username = (EditText) findViewById(R.id.et_Login_Name);
		Password = (EditText) findViewById(R.id.et_Login_PassWord);
		login = (Button) findViewById(R.id.btn_Login_Submit);
		register = (Button) findViewById(R.id.btn_Login_Registered);
		setAddress = (ImageButton) findViewById(R.id.btn_login_address);
		findpass =(Button) findViewById(R.id.btn_login_findpass);
		//设置获取到的用户名（密码只存摘要，不再回填）
		Username.setText(Cfg.loadStr(LoginActivity.this, "username", null));
		//获取用户选择提交的地址，如果没有，使用默认地址
		registerUrl = Cfg.loadStr(LoginActivity.this, "regUrl", getResources().getString(R.string.text_login_url));
		Cfg.saveStr(getApplicationContext(), "regUrl", registerUrl);
		login.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);
		setAddress.setOnClickListener(clickListener);
		findpass.setOnClickListener(clickListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/*
	 * 登陆提交数据方法
	 */
	public void submit() {
		// A new HttpUtils is used for each request. onSuccess reads cookies from this same
		// instance's client, so the instance must not be swapped out.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		//传送给服务器
		params.addBodyParameter("phone", Username.getText().toString());
		params.addBodyParameter("password", Password.getText().toString());
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("device_type", "1");
		// The device text is the OS release, "_", then brand and model. For example, release 13,
		// brand B and model M give "13_B M".
		params.addBodyParameter("device", Build.VERSION.RELEASE+"_"+Build.BRAND+" "+Build.MODEL);
		params.addBodyParameter("android", UtilsTool.getVersionName(getApplicationContext()));
		//获取默认登录地址
		registerUrl = Cfg.loadStr(LoginActivity.this, "regUrl", getResources().getString(R.string.text_login_url));
		httpUtils.send(HttpRequest.HttpMethod.POST, registerUrl+"/app/login/a/login.php?", params, new RequestCallBack<String>() {

			public void onStart() {
				dialog.showProgressDialog();
			};

			//Http成功获取到登录提交
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				// Only the first PHPSESSID cookie is saved, under "loginsession". If there is
				// none, the stored value is left unchanged.
				for( int i=0;i<cookies.size();i++ ){
					if( "PHPSESSID".equals(cookies.get(i).getName() )){
						Cfg.saveStr(getApplicationContext(), "loginsession", cookies.get(i).getValue());
						break;
					}
				}

				//解析登录成功后返回的信息
				try {
					// A body that is not JSON, or a missing "state" or other read key, throws
					// JSONException. The catch below then shows the generic error.
					JSONObject checknewjson = new JSONObject(response.result);
					if( checknewjson.getString("state").equals("ok")){//登录信息验证正确
						// The progress dialog stays open on this branch and is closed later by
						// login()'s callbacks.
						String host = checknewjson.getString("host");//登陆后到的网址向下一个页面传输
						String uid = checknewjson.getString("uid");//定义uid方便下一个页面使用UID值
						String eid = checknewjson.getString("eid");//定义eid申明一个EID值
						String pass = checknewjson.getString("pass");//定义密码
						String token = checknewjson.getString("token");
						//监听登录检查点，向sharedpreferences加值，uid 
						Cfg.saveStr(getApplicationContext(), "username", Username.getText().toString());//用户名
						// A PBKDF2 digest of the password is stored here, not the typed password.
						Cfg.saveStr(getApplicationContext(), "password", passwordDigest(Username.getText().toString(), Password.getText().toString()));//密码摘要
						// The server's "frist_login" value is stored under the key "first".
						Cfg.saveStr(getApplicationContext(), "first", checknewjson.getString("frist_login"));
						Cfg.saveStr(getApplicationContext(), "activety_img", checknewjson.getString("activety_img"));
						Cfg.saveStr(getApplicationContext(), "activety_url", checknewjson.getString("activety_url"));
						Cfg.saveStr(getApplicationContext(), "tokens", token);
						login(host, uid, eid, pass, token);
					}else if( checknewjson.getString("state").equals("2")){//密码错误
						dialog.closeProgressDialog();
						handler.obtainMessage(2,
								getResources().getString(R.string.err_passerr))
								.sendToTarget();
					}else if(checknewjson.getString("state").equals("3")){
						dialog.closeProgressDialog();
						handler.obtainMessage(3, checknewjson.getString("uid")).sendToTarget();
					}else if(checknewjson.getString("state").equals("4")){
						dialog.closeProgressDialog();
						handler.obtainMessage(4, getResources().getString(R.string.err_unuser)).sendToTarget();
					}else{
						dialog.closeProgressDialog();
						handler.obtainMessage(1, checknewjson.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.closeProgressDialog();
					handler.obtainMessage(1,
							getString(R.string.err_msg_upload))
							.sendToTarget();
				}
			}

			//Http失败获取不到登录信息
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				handler.obtainMessage(1,
						getString(R.string.err_msg_upload))
						.sendToTarget();
			}
		});

	}


	/**
	 * This is the second step, called only after the first response has state "ok". It posts the
	 * server-issued token, uid, eid and pass to the returned host.
	 */
	public void login(String host,final String uid,final String eid,final String pass, final String token) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		//传送给服务器
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("eid",eid);
		params.addBodyParameter("pass",pass);
		if (host.startsWith("http")) {
			Urlhost = host;
		}else {
			Urlhost = "http://"+host;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Urlhost+"/app/login/a/login.php?", params, new RequestCallBack<String>() {

			//Http成功获取到登录提交
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for( int i=0;i<cookies.size();i++ ){
					if( "PHPSESSID".equals(cookies.get(i).getName() )){
						// This session cookie is saved under "session", separate from the first
						// request's "loginsession".
						Cfg.saveStr(getApplicationContext(), "session", cookies.get(i).getValue());
						break;
					}
				}
				LogUtil.i("Log", response.result);
				// 解析数据
				JSONObject checknewjson;
				try {
					checknewjson = new JSONObject(response.result);
					// Only state "1" counts as success. Any other state shows the generic upload
					// error, not a server message.
					if( checknewjson.getString("state").equals("1")){
						Cfg.saveBool(getApplicationContext(), "login", true);
						
						Cfg.saveStr(getApplicationContext(), "uid", uid);
						Cfg.saveStr(getApplicationContext(), "eid", eid);
						Cfg.saveStr(getApplicationContext(), "pass", pass);
						Cfg.saveStr(getApplicationContext(), "host", Urlhost);
						Cfg.saveStr(getApplicationContext(), "name", checknewjson.getString("name"));
						Cfg.saveStr(getApplicationContext(), "ename", checknewjson.getString("ename"));
						Cfg.saveStr(getApplicationContext(), "pid", checknewjson.getString("pid"));
						Cfg.saveStr(getApplicationContext(), "did", checknewjson.getString("did"));
						Cfg.saveStr(getApplicationContext(), "avatar", checknewjson.getString("avatar"));
						Cfg.saveStr(getApplicationContext(), "is_admin", checknewjson.getString("is_admin"));
						Cfg.saveStr(getApplicationContext(), "sign", checknewjson.getString("sign"));
						// The client's cookie store is published in the static Info.cookieStore
						// field.
						Info.cookieStore = mCookieStore;
						// fastjson maps the whole second response onto LoginBean, which is cached
						// under "userBean". Any cached "appBean" is dropped.
						LoginBean userBean = JSON.parseObject(checknewjson.toString(), LoginBean.class);
						ACache.get(getApplicationContext()).put("userBean", userBean);
						ACache.get(getApplicationContext()).remove("appBean");
						// The MiPush alias is set to the uid.
						MiPushClient.setAlias(getApplicationContext(), uid, null);
						dialog.closeProgressDialog();
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						// 开启MainTabActivity
						LoginActivity.this.startActivity(intent);
						// This screen is closed through AppManager once the main screen has been
						// started.
						AppManager.getAppManager().finishActivity(LoginActivity.this);
					}else {
						dialog.closeProgressDialog();
						handler.obtainMessage(1,
								getString(R.string.err_msg_upload))
								.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.closeProgressDialog();
					handler.obtainMessage(1,
							getString(R.string.err_msg_upload))
							.sendToTarget();
				}

			}

			//Http失败获取不到登录信息
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				handler.obtainMessage(1,
						getString(R.string.err_msg_upload))
						.sendToTarget();
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * 按键监听事件，两次返回键退出应用
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Take a hint at time t. A second press at t+1500 ms exits the app. A press at t+2500
			// ms shows the hint again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.text_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return false;
			} else {
				// The second press within 2000 ms exits through AppManager and reports the key as
				// handled.
				AppManager.getAppManager().AppExit(LoginActivity.this);
				return true;
			}
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * What is kept of a password under "password": PBKDF2 over it, salted with the phone, so the
	 * password itself can't be read back from the app's storage. MoreChangePWActivity checks the old
	 * password against it.
	 */
	public static String passwordDigest(String phone, String password) {
		try {
			// The salt is the phone's UTF-8 bytes, with 10000 iterations of HMAC-SHA1 and a
			// 256-bit output. The 32 key bytes become a 44-character Base64 string with no line
			// breaks.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), phone.getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any exception, such as a missing algorithm, yields an empty string instead of
			// throwing.
			return "";
		}
	}
}
