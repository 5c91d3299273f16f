/*
 * Resolves each request path against saved settings and sends it with xUtils HttpUtils, attaching
 * the shared login cookie store when one exists.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;

import com.gartelio.yiqk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 服务器请求：接口路径接在保存的服务器地址后面，完整的 http 地址原样使用；
 * 登录后的会话（Info.cookieStore）随请求发送
 */
public class BaseService {
	private Context context;

	public BaseService(Context context) {
		// Holds the application context, so a passed Activity is not kept alive by pending
		// requests.
		this.context = context.getApplicationContext();
	}

	/** 企业服务器的请求：登录后用登录返回的 host，登录前用注册地址 regUrl */
	public void executePostRequest(String url, RequestParams params, RequestCallBack<String> callBack) {
		send(HttpRequest.HttpMethod.POST, getUrl(url), params, callBack);
	}

	/** 同上，并以 uid 指定所查询的用户 */
	public void executePostRequest(String url, RequestParams params, String uid, RequestCallBack<String> callBack) {
		// Adds uid to the caller's own params object before sending.
		params.addBodyParameter("uid", uid);
		executePostRequest(url, params, callBack);
	}

	public void executeGetRequest(String url, RequestCallBack<String> callBack) {
		send(HttpRequest.HttpMethod.GET, getUrl(url), null, callBack);
	}

	/** 注册、找回密码及平台公共服务（应用商店、企业社交、分享）的请求，发往注册地址 regUrl */
	public void registerRequest(String url, RequestParams params, RequestCallBack<String> callBack) {
		send(HttpRequest.HttpMethod.POST, getRegUrl(url), params, callBack);
	}

	String getUrl(String url) {
		if (isFullUrl(url)) {
			return url;
		}
		String host = Cfg.loadStr(context, "host", null);
		// A null or empty saved host falls back to regUrl, so "/x.php" is sent to the regUrl value
		// followed by "/x.php".
		return (host == null || host.length() == 0 ? regUrl() : host) + url;
	}

	String getRegUrl(String url) {
		return isFullUrl(url) ? url : regUrl() + url;
	}

	private String regUrl() {
		// The saved regUrl first, then the text_login_url string resource as default.
		return Cfg.loadStr(context, "regUrl", context.getString(R.string.text_login_url));
	}

	private static boolean isFullUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		// A fresh HttpUtils per call; only the cookie store is shared between requests.
		HttpUtils http = new HttpUtils();
		if (Info.cookieStore != null) {
			http.configCookieStore(Info.cookieStore);
		}
		http.send(method, url, params, callBack);
	}
}
