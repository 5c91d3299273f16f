/*
 * Shows one notice: header text from a NoticeBean passed in the launching intent, the body as a
 * page from the configured host loaded in a WebView, and any attachments in a grid. Before the
 * first load, and before each same-host link or resource, the stored session is written as a
 * PHPSESSID cookie so the server sees the logged-in user. Tapping an attachment opens a bottom
 * popup. Preview sends the file to an outside viewer, to the image gallery, or to a download into
 * the reader folder, depending on its mimetype. Download checks for a local copy first and asks
 * before fetching a renamed one.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDetailActivity extends BaseActivity implements
		OnItemClickListener {

	private TextView nTitle;
	private TextView nCode;
	private TextView nFname;
	private TextView nStime;
	private GridView gridView;
	private List<FileBean> fileBeans;
	private NoticeBean noticeBean;
	/**
	 * Full page address of the notice body; isHostUrl uses its host and port to decide which later
	 * URLs get the session cookie.
	 */
	private String webUrl;
	private TextView toptext;
	private WebView webView1;
	/**
	 * Grid index of the last tapped attachment, set in onItemClick and turned into an image-only
	 * index by ShowPic.
	 */
	private int position;
	/**
	 * One map per attachment, keyed fileName, filePath and fileSize, in the same order as
	 * fileBeans so grid positions index both lists alike.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	/**
	 * Session id read from Cfg; an empty string if none was stored.
	 */
	private String mSession;
	private PopupWindow mPopupWindow;
	private Button button1, button2,button3;

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		Intent innit = getIntent();
		noticeBean = (NoticeBean) innit.getSerializableExtra("noticebean");
		// May be null when the notice has no attachments; setListener then leaves the grid without
		// an adapter.
		fileBeans = (List<FileBean>) innit.getSerializableExtra("noticeinfo");
		mSession = Cfg.loadStr(getApplicationContext(), "session", "");
		initView();
		setListener();
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.notice_detail));

		nTitle = (TextView) findViewById(R.id.tv_notice_ntitle);
		nCode = (TextView) findViewById(R.id.tv_notice_code);
		nFname = (TextView) findViewById(R.id.tv_notice_fname);
		nStime = (TextView) findViewById(R.id.tv_notice_stime);
		gridView = (GridView) findViewById(R.id.gv_notice);
		webView1 = (WebView) findViewById(R.id.tv_notice_cont);
	}

	/**
	 * Fills the header, configures the WebView and builds the attachment grid; it relies on
	 * initView having already found the views.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	void setListener() {

		nTitle.setText(noticeBean.getMtitle());
		nCode.setText(noticeBean.getType_name());
		nFname.setText(noticeBean.getFname());
		nStime.setText(noticeBean.getStime());
		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.setWebChromeClient(new MyWebChromeClient());
		String url = Cfg.loadStr(getApplicationContext(), "host", null);
		// Query carries the notice id plus the stored token, uid and eid; a missing token, uid or
		// eid becomes an empty value, not a missing parameter.
		webUrl = url + "/app/notice/a/message.php?" + "nid="
				+ noticeBean.getNid() + "&token="
				+ Cfg.loadStr(getApplicationContext(), "tokens", "") + "&uid="
				+ Cfg.loadStr(getApplicationContext(), "uid", "") + "&eid="
				+ Cfg.loadStr(getApplicationContext(), "eid", "");
		// The cookie is set before loadUrl so the very first request already carries the session.
		synCookies(NoticeDetailActivity.this, webUrl, mSession);
		webView1.loadUrl(webUrl);
		webView1.setWebViewClient(new MyWebViewClient());
		if (fileBeans != null) {
			for (int i = 0; i < fileBeans.size(); i++) {
				Map<String, String> attachMap;
				attachMap = new HashMap<String, String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileSize", fileBeans.get(i).getFile_size());
				attachList.add(attachMap);
			}
			gridView.setAdapter(new MyAttachAdapter( this ,attachList,null,false));
			gridView.setOnItemClickListener(this);
		}
	}

	/**
	 * webView监听
	 * */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only URLs on the same host and port as webUrl get the session cookie, so it is not
			// written for other sites.
			if (isHostUrl(url)) {
				synCookies(NoticeDetailActivity.this, url, mSession);
			}
			// 这里要添加上Cookie
			view.loadUrl(url);
			// Returning true after loading the URL ourselves keeps every link inside this WebView
			// instead of handing it to another app.
			return true;
		}

		/*
		 * 证书错误监听https
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of any page whose certificate fails, so such a page never
			// shows.
			handler.cancel(); // Android默认的处理方式
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// 加载每个资源前同步Cookie
		@Override
		public void onLoadResource(WebView view, String url) {
			// Pages can pull extra resources from the host, so the cookie is rewritten before each
			// one; other hosts are left untouched.
			if (isHostUrl(url)) {
				synCookies(NoticeDetailActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The alert is confirmed at once without showing any dialog, so the page's script goes
			// on running.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 设置进度值
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			// Window progress runs 0 to 10000, so the 0 to 100 value is scaled by 100; for example
			// 45 percent becomes 4500.
			super.onProgressChanged(view, newProgress);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored for ShowPic, which needs the grid index to pick the starting picture.
		this.position = position;
		showpop(fileBeans.get(position));
	}

	// 弹出菜单
	private void showpop(final FileBean fileBean) {

		View view = View.inflate(NoticeDetailActivity.this,
				R.layout.pop_email_file, null);
		// Created fresh on every tap; the last argument makes it focusable so a touch outside or
		// back dismisses it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);

		// 设置动画效果
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		// Dims the activity behind the popup; poponDismissListener and each button restore full
		// opacity.
		backgroundAlpha(0.5f);
		// 设置背景透明
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 显示在父控件的底部

		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 绑定id
		button1 = (Button) view.findViewById(R.id.button1);
		button2 = (Button) view.findViewById(R.id.button2);
		button3 = (Button) view.findViewById(R.id.button3);
		// Preview is offered only when is_image is exactly "1"; otherwise its button and the
		// divider line above it are hidden.
		if (!fileBean.getIs_image().equals("1")) {//如果类型不是图片，则不显示预览按钮
			view.findViewById(R.id.line1).setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
		}
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showfile(fileBean);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download always targets the "down" folder, while preview of other file types
				// uses "reader".
				attachshow(fileBean, "down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so 0.5 shows the screen behind the popup
		// at half strength.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Covers dismissals from outside touches or back, which do not go through the button
			// handlers.
			backgroundAlpha(1f);
		}
	}

	/**
	 * 附件点击事件监听
	 */
	private void showfile(FileBean bean) {
		// Checks run in order on substrings of the mimetype, so a type holding both "mp3" and
		// "png" goes to the outside viewer.
		if (bean.getFile_mimetype().contains("mp3")
				|| bean.getFile_mimetype().contains("exe")
				|| bean.getFile_mimetype().contains("swf")) {
			Uri uri = Uri.parse(bean.getFile_real_path());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this type; nothing is opened.
			}
		} else if (bean.getFile_mimetype().contains("png")
				|| bean.getFile_mimetype().contains("jpg")
				|| bean.getFile_mimetype().contains("jpeg")) {
			// Opens the gallery over every image attachment, starting at the tapped one, instead
			// of just this file.
			ShowPic();
		} else {
				attachshow(bean, "reader");
		}
	}

	public void ShowPic() {
		Intent intent = new Intent(NoticeDetailActivity.this,
				ImageActivity.class);
		// Paths and names of image attachments are joined with commas; a separator follows each
		// image unless it is the last attachment of the whole list.
		String picUrl = "";
		String fileName = "";
		int fixSize = 0;
		for (int i = 0; i < fileBeans.size(); i++) {
			if (fileBeans.get(i).getIs_image().equals("1")) {// 取出图片
				picUrl = picUrl + fileBeans.get(i).getFile_real_path();
				if (i < fileBeans.size() - 1) {
					picUrl = picUrl + ",";
				}
				fileName = fileName + fileBeans.get(i).getFile_name();
				if (i < fileBeans.size() - 1) {
					fileName = fileName + ",";
				}
			}
		}
		// fixSize counts the non-image attachments before the clicked position. For
		// example, with 5 attachments where only the last two are images, fixSize is 3,
		// and clicked position 4 becomes image index 1.
		for (int i = 0; i < position; i++) {
			if (!fileBeans.get(i).getIs_image().equals("1")) {
				fixSize++;
			}
		}
		// Overwrites the field with the image index; the next grid tap sets it again before use.
		position = position - fixSize;
		intent.putExtra("picurl", picUrl);
		intent.putExtra("filename", fileName);
		intent.putExtra("type", "view");
		intent.putExtra("flag", "0");
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * 下载检查
	 */
	public void attachshow(FileBean fileInfo, String locationFolder) {

		// Looks for a file of the same name in the Download folder; if there is none, the download
		// starts without asking.
		if (!ImageTools.findPhotoFromSDCard(Info.PATH + "Download", fileInfo.getFile_name())) {
			Intent intent = new Intent(NoticeDetailActivity.this,
					DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			intent.putExtra("filename", fileInfo.getFile_name());
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", locationFolder);
			startActivity(intent);

		} else {
			// A local copy exists, so the user must confirm; confirming downloads under a new name
			// through callBack.
			MyDialogTool.showCustomDialog(NoticeDetailActivity.this,
					getString(R.string.pictures_saved), "继续", "取消",
					new callBack(fileInfo));
		}

	}

	/**
	 * Keeps the attachment so the dialog's confirm action can start a download of it later.
	 */
	class callBack implements MyDialogTool.DialogCallBack {
		FileBean fileInfo;

		public callBack(FileBean fileBean) {
			fileInfo = fileBean;
		}

		@Override
		public void setOnConfrimListener() {
			Intent intent = new Intent(NoticeDetailActivity.this, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			// The last extension is stripped; a name without a dot stays whole.
			String filename = fileInfo.getFile_name().replaceFirst("\\.[^.]*$", "");
			// Rebuilds the full target path so ImageTools can choose a name that does not clash
			// with files already there.
			filename = Info.PATH + File.separator + "Download"+ File.separator + filename;
			// The mimetype string is used as the extension, for example base "report" with
			// mimetype "pdf" gives a name ending in ".pdf".
			filename = ImageTools.ChooseUniqueFilename(filename, "." + fileInfo.getFile_mimetype());
			// DownloadActivity gets only the part after the last slash, not the full path.
			intent.putExtra("filename", filename.substring(filename.lastIndexOf("/") + 1, filename.length()));
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", "down");
			startActivity(intent);
		}

		@Override
		public void setOnCancelListener() {
		}

	}

	// 判断url是否属于配置的服务器
	private boolean isHostUrl(String url) {
		// A null page or target address counts as foreign, so no cookie is written.
		if (webUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(webUrl);
		Uri target = Uri.parse(url);
		String baseHost = base.getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	// 同步一下cookie
	public void synCookies(Context context, String url, String session) {
		// CookieSyncManager must exist before getInstance is called, so it is created on every
		// call.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "PHPSESSID=" + session);
		// Pushes the new cookie to the cookie store before the WebView makes its request.
		CookieSyncManager.getInstance().sync();
	}

}
