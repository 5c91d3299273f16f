/*
 * Runs the splash screen: fades the layout in, then checks the network, compares the server's app
 * version with the installed one, and sends the user to an update download, the guide, a quick
 * login or the login page. onCreate stores the screen metrics in static fields of Info, and the
 * animation's end starts getVersion. getVersion leads to loadMainUI, which leads to Quick_login,
 * whose success goes through saveInfos to MainTabActivity. The steps share state through Cfg
 * preferences, mainly "yqk_guide", "login", "tokens", "uid" and "host", and each exit path
 * finishes this activity through AppManager.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.model.AppBean;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.DownloadActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.math.BigDecimal;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity {
	private RelativeLayout rl_splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		AppManager.getAppManager().addActivity(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored statically so the sizes stay readable after this activity finishes; densityDpi is
		// the integer dpi, while the log below prints the scale factor dm.density.
		Info.widthPixels = dm.widthPixels;
		Info.heightPixels = dm.heightPixels;
		Info.density = dm.densityDpi;
		LogUtil.e("Pixels", dm.widthPixels + " " + dm.heightPixels + " " + dm.density);

		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (CheckNetwork.isNetworkConnected(LogoActivity.this)) {
					// 检测是否需要更新
					getVersion();
				} else {

					MyDialogTool.showSigleDialog(LogoActivity.this, getResources().getString(R.string.err_msg_upload), false, new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().AppExit(LogoActivity.this);

						}

						@Override
						public void setOnCancelListener() {

						}
					});
				}

			}
		});
		aa.setDuration(1000);
		rl_splash.startAnimation(aa);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 进入引导页、快速登录或登录页
	 */
	private void loadMainUI() {
		// 判断是否是第一次开启应用
		boolean isFirstOpen = Cfg.loadBool(this, "yqk_guide", false);
		// 如果是第一次启动，则先进入功能引导页
		if (!isFirstOpen) {
			// "yqk_guide" defaults to false, so a missing key counts as the first launch; the
			// return keeps the login branch from also running.
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			return;
		}

		// A saved "login" flag tries a token-based quick login, and otherwise the login page
		// opens; intentLogin resets this flag to false.
		if (Cfg.loadBool(getApplicationContext(), "login", false)) {
			Quick_login();
		} else {
			intentLogin();
		}
	}

	/**
	 * On network failure or unparsable JSON, the version check is skipped and the code goes
	 * straight to the guide or the login page, so quick login is not tried on those paths.
	 */
	private void getVersion() {
		BaseService service = new BaseService(this);
		String regUrl = getResources().getString(R.string.text_login_url);
		service.executeGetRequest(regUrl + "/app/login/a/version.php?flag=1", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				boolean isFirstOpen = Cfg.loadBool(LogoActivity.this, "yqk_guide", false);
				// 如果是第一次启动，则先进入功能引导页
				if (isFirstOpen) {
					intentLogin();
				} else {
					Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
					startActivity(intent);
					AppManager.getAppManager().finishActivity(LogoActivity.this);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					LogUtil.e("dxf", "-本版信息-" + responseInfo.result);
					// Joins the version and its date, e.g. "2.1" and "0315" give "2.1.0315"; only
					// an exact match with the installed version name skips the update prompt.
					String verstr = jsonObject.getString("version") + "." + jsonObject.getString("version_date");

					BigDecimal[] versionNum = parseMajorMinor(jsonObject.getString("version"));// 转化成对象

					// 转换之后的本地版本号
					BigDecimal[] appVerson = parseMajorMinor(UtilsTool.getVersionName(LogoActivity.this));// 转化成对象

					// 比较大小
					int cmp = versionNum[0].compareTo(appVerson[0]);
					if (cmp == 0) {
						cmp = versionNum[1].compareTo(appVerson[1]);
					}
					// A newer server major.minor shows the forced dialog (isDown true), where
					// cancelling exits the app; return stops the other checks.
					if (cmp > 0) {
						MyDialogTool.showCustomDialog(LogoActivity.this, getString(R.string.tip_upversion), new MyDialogCallBack(true));

						return;
					}

					// 比较两个版本号
					if (verstr.equals(UtilsTool.getVersionName(LogoActivity.this))) {
						loadMainUI();
					} else {
						String msg = String.format(getResources().getString(R.string.tip_version_update), verstr);
						MyDialogTool.showCustomDialog(LogoActivity.this, msg, new MyDialogCallBack(false));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					boolean isFirstOpen = Cfg.loadBool(LogoActivity.this, "yqk_guide", false);
					// 如果是第一次启动，则先进入功能引导页
					if (isFirstOpen) {
						intentLogin();
					} else {
						Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
						startActivity(intent);
						AppManager.getAppManager().finishActivity(LogoActivity.this);
					}

				}

			}
		});

	}

	/**
	 * Takes at most the first two dot-separated parts and cuts each from its first non-digit
	 * onward, e.g. "3.10b.7" gives [3, 10]. A part that starts with a non-digit, as in "v2",
	 * becomes empty and stays zero, and missing parts stay zero too.
	 */
	private static BigDecimal[] parseMajorMinor(String v) {
		BigDecimal[] result = { BigDecimal.ZERO, BigDecimal.ZERO };
		String[] parts = v.split("\\.");
		for (int i = 0; i < 2 && i < parts.length; i++) {
			String digits = parts[i].trim().replaceFirst("(?s)\\D.*$", "");
			if (digits.length() > 0) {
				result[i] = new BigDecimal(digits);
			}
		}
		return result;
	}

	/**
	 * isDown only decides what cancel does; confirm always opens the download screen.
	 */
	class MyDialogCallBack implements MyDialogTool.DialogCallBack {
		boolean isDown = true;

		public MyDialogCallBack(boolean isDown) {
			this.isDown = isDown;
		}

		@Override
		public void setOnConfrimListener() {
			// 跳转到更新页>>>
			Intent intent = new Intent(LogoActivity.this, DownloadActivity.class);
			// The saved "regUrl" wins over the login URL resource; this activity is not finished,
			// so it remains under the download screen.
			String registerUrl = Cfg.loadStr(LogoActivity.this, "regUrl", getString(R.string.text_login_url));
			intent.putExtra("url", registerUrl + "/app/get.php?type=apk");
			intent.putExtra("filename", getString(R.string.text_download_name));
			intent.putExtra("location_folder", "updata");
			startActivity(intent);

		}

		@Override
		public void setOnCancelListener() {
			if (isDown) {
				// 服务器端版本高于当前版本时，不更新就退出app

				AppManager.getAppManager().AppExit(getApplicationContext());

			} else {

				// 判断是否是第一次开启应用
				loadMainUI();

			}

		}
	}

	/**
	 * Posts the stored token and account fields to the saved "host"; every failure path ends in
	 * intentLogin.
	 */
	public void Quick_login() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Cfg.loadStr(getApplicationContext(), "tokens", null));
		params.addBodyParameter("uid", Cfg.loadStr(getApplicationContext(), "uid", null));
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("pass", Cfg.loadStr(getApplicationContext(), "pass", ""));
		params.addBodyParameter("ename", Cfg.loadStr(getApplicationContext(), "ename", ""));
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("device_type", "1");
		// Sends OS release, brand and model, e.g. "10_Brand Model".
		params.addBodyParameter("device", Build.VERSION.RELEASE + "_" + Build.BRAND + " " + Build.MODEL);
		params.addBodyParameter("android", UtilsTool.getVersionName(getApplicationContext()));
		String host = Cfg.loadStr(getApplicationContext(), "host", "");
		params.addBodyParameter("host", host);
		// The same HttpUtils instance is passed to saveInfos, because the session cookie from this
		// response lives in its client's cookie store.
		http.send(HttpRequest.HttpMethod.POST, host + "/app/login/a/quick_login.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String state = jsonObject.getString("state");
					// Only state "1" counts as success; any other state, a missing field
					// (JSONException) or a network failure falls back to the login page.
					if (state.equals("1")) {
						JSONObject userInfoObj = jsonObject.getJSONObject("userinfo");
						LoginBean user = JSON.parseObject(userInfoObj.toString(), LoginBean.class);
						Cfg.saveStr(getApplicationContext(), "name", user.getName());
						Cfg.saveStr(getApplicationContext(), "ename", user.getEname());
						Cfg.saveStr(getApplicationContext(), "pid", user.getPid());
						Cfg.saveStr(getApplicationContext(), "did", user.getDid());
						Cfg.saveStr(getApplicationContext(), "avatar", user.getAvatar());
						Cfg.saveStr(getApplicationContext(), "is_admin", user.getIs_admin());
						Cfg.saveStr(getApplicationContext(), "sign", user.getSign());
						// The response key is read as spelled, "frist_login", and its value is
						// saved under "first"; the returned token replaces the saved "tokens".
						Cfg.saveStr(getApplicationContext(), "first", jsonObject.getString("frist_login"));
						Cfg.saveStr(getApplicationContext(), "tokens", jsonObject.getString("token"));
						Cfg.saveStr(getApplicationContext(), "activety_img", jsonObject.getString("activety_img"));
						Cfg.saveStr(getApplicationContext(), "activety_url", jsonObject.getString("activety_url"));

						JSONObject homemenuObj = jsonObject.getJSONObject("homemenu");
						saveInfos(http, user, homemenuObj);
					} else {
						intentLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					intentLogin();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				intentLogin();
			}
		});

	}

	/**
	 * Clears the push alias for the saved uid and the "login" flag after leaving for
	 * LoginActivity, so the next launch will not try quick login.
	 */
	public void intentLogin() {
		Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
		startActivity(intent);
		AppManager.getAppManager().finishActivity(LogoActivity.this);

		MiPushClient.unsetAlias(getApplicationContext(), Cfg.loadStr(getApplicationContext(), "uid", ""), null);
		Cfg.saveBool(getApplicationContext(), "login", false);
	}

	/**
	 * 保存用户信息
	 */
	@SuppressWarnings("deprecation")
	private void saveInfos(HttpUtils http, LoginBean user, JSONObject jsonObject) {

		// The cast relies on xUtils backing HttpUtils with a DefaultHttpClient; the loop saves
		// only the first PHPSESSID cookie as "session".
		DefaultHttpClient object = (DefaultHttpClient) http.getHttpClient();
		CookieStore mCookieStore = object.getCookieStore();
		List<Cookie> cookies = mCookieStore.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			if ("PHPSESSID".equals(cookies.get(i).getName())) {
				// 保存名字和值到手机
				Cfg.saveStr(getApplicationContext(), "session", cookies.get(i).getValue());
				break;
			}
		}

		// The whole cookie store is shared through Info, and the "homemenu" object is parsed into
		// AppBean.
		Info.cookieStore = mCookieStore;
		AppBean appBean = JSON.parseObject(jsonObject.toString(), AppBean.class);
		// 每次登陆成功时保存访问信息
		ACache.get(getApplicationContext()).put("appBean", appBean);
		ACache.get(getApplicationContext()).put("userBean", user);
		// 推送alias
		MiPushClient.setAlias(getApplicationContext(), Cfg.loadStr(this, "uid", ""), null);
		Intent intent = new Intent(LogoActivity.this, MainTabActivity.class);
		startActivity(intent);
		AppManager.getAppManager().finishActivity(LogoActivity.this);
	}

	/**
	 * isLogin picks the confirm action: go to the login page, or exit the app and remove the push
	 * alias; cancel does nothing.
	 */
	class MyDialogCallBack2 implements MyDialogTool.DialogCallBack {
		boolean isLogin = true;

		public MyDialogCallBack2(boolean isLogin) {
			this.isLogin = isLogin;
		}

		@Override
		public void setOnConfrimListener() {
			if (isLogin) {
				intentLogin();
			} else {
				AppManager.getAppManager().AppExit(getApplicationContext());
				MiPushClient.unsetAlias(getApplicationContext(), Cfg.loadStr(getApplicationContext(), "uid", ""), null);
			}
		}

		@Override
		public void setOnCancelListener() {

		}
	}

}
