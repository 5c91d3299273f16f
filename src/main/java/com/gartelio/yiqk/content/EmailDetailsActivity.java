/*
 * Shows one email passed in through the launching intent: header fields in text views, the body as
 * a server page in a WebView, and attachments in a grid. The body URL is built from saved settings
 * plus the message id. Before that page, and before any link or resource on the configured host
 * loads, synCookies writes the saved session as a PHPSESSID cookie; isConfiguredHost does the host
 * check. Tapping an attachment stores its index in position and opens a bottom popup whose buttons
 * view, download or close it, and ShowPic later reads position. The reply, reply-all, forward and
 * new buttons each open EmailWriteActivity with a different chooseintent code.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.model.EmailBean;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the click listener for the four action buttons, so every one of them
 * arrives in onClick.
 */
public class EmailDetailsActivity extends BaseActivity implements OnClickListener {
	private TextView toptext,senderText,recipient_text,send_timeText,title_text,copy_text;
	private WebView webView1;
	private EmailBean emailBean;
	private GridView gridView;
	private LinearLayout reply,forward,replyAll,create;
	/**
	 * Compared against "smail" in onCreate to turn the reply button off.
	 */
	private String mtype="";
	private RelativeLayout relativelayout5;
	/**
	 * Holds one map per FileBean under the keys fileName, filePath and fileSize, in the same order
	 * as fileBeans, so a grid index is also an index into fileBeans.
	 */
	private java.util.ArrayList<Map<String,String>> attachList=new java.util.ArrayList<Map<String,String>>();
	private List<FileBean> fileBeans;
	private PopupWindow mPopupWindow;
	private Button button1,button2,button3;
	private String webviewUrl,mSession;
	/**
	 * Grid index of the last tapped attachment; ShowPic overwrites it with that attachment's index
	 * among image attachments only.
	 */
	private int position;
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_details);
		// The "emailbean" extra must be present, since its getters are called below without a null
		// check; if "emailinfo" is absent, no grid adapter is set.
		emailBean = (EmailBean) getIntent().getSerializableExtra("emailbean");
		fileBeans = (List<FileBean>) getIntent().getSerializableExtra("emailinfo");
		mtype=getIntent().getStringExtra("mtype");	
		// Loaded once here and reused by every synCookies call, including those made from
		// MyWebViewClient.
		mSession=Cfg.loadStr(getApplicationContext(),"session","");
		
		toptext=((TextView)findViewById(R.id.textTitleName));
    	senderText=(TextView)findViewById(R.id.senderText);
    	recipient_text=(TextView)findViewById(R.id.recipient_text);
    	copy_text=(TextView)findViewById(R.id.copy_text);
    	title_text=(TextView)findViewById(R.id.title_text);
    	send_timeText=(TextView)findViewById(R.id.send_timeText);
    	webView1=(WebView)findViewById(R.id.webView1);
    	gridView=(GridView)findViewById(R.id.gv_email_files);
    	relativelayout5=(RelativeLayout)findViewById(R.id.relativelayout5);
    	
    	reply=(LinearLayout)findViewById(R.id.btn_email_reply);
    	forward=(LinearLayout)findViewById(R.id.btn_email_forward);
    	replyAll=(LinearLayout)findViewById(R.id.btn_email_replyAll);
    	create=(LinearLayout)findViewById(R.id.btn_email_create);
    	
    	reply.setOnClickListener(this);
    	forward.setOnClickListener(this);
    	replyAll.setOnClickListener(this);
    	create.setOnClickListener(this);
    	
    	
    	toptext.setText(R.string.email_text_detail);
    	senderText.setText(emailBean.getFrom_name());
    	recipient_text.setText(emailBean.getTname_str());

    	// An empty copy-to string hides the whole copy row instead of showing a blank field.
    	if(!emailBean.getCname_str().isEmpty()){
    		copy_text.setText(emailBean.getCname_str());    		
    	}else{
    		relativelayout5.setVisibility(View.GONE);
    	}
    	
    	title_text.setText(emailBean.getMtitle());
    	send_timeText.setText(emailBean.getStime());
    	
		// setClickable(false) has to come after setOnClickListener, because setting a listener
		// makes the view clickable again; the label in the reply layout's second child is greyed
		// to match.
		if(mtype.equals("smail")){
			reply.setClickable(false);
			((TextView)((LinearLayout)reply).getChildAt(1)).setTextColor(Color.GRAY);
		}
        // A null or empty message hides the WebView and skips loading, so neither web client is
        // installed and the grid keeps its layout visibility.
        if( null==emailBean.getMessage() || "".equals(emailBean.getMessage())){
           	webView1.setVisibility(View.GONE);
        }else{
        	webView1.getSettings().setSupportZoom(true);
    		webView1.getSettings().setBuiltInZoomControls(true);
            webView1.getSettings().setJavaScriptEnabled(true);
            
            webView1.setWebChromeClient(new MyWebChromeClient());     
            String url = Cfg.loadStr(getApplicationContext(),"host",null);
        	webviewUrl =url+"/app/mail/a/message.php?"+"token="+Cfg.loadStr(getApplicationContext(),"tokens","")+"&uid="
        			+Cfg.loadStr(getApplicationContext(),"uid","")+"&eid="+Cfg.loadStr(getApplicationContext(),"eid","")+"&mid="+emailBean.getMid();
        	
        	// The logged URL leaves out the token, uid and eid parameters.
        	LogUtil.e("url", url+"/app/mail/a/message.php?mid="+emailBean.getMid());
            // The cookie is written before loadUrl so that the first request already carries the
            // session.
            synCookies(this,webviewUrl,mSession);
            webView1.loadUrl(webviewUrl);
            webView1.setWebViewClient(new MyWebViewClient());        
        }
		if(fileBeans!=null){		
			// Each FileBean becomes one map, appended in list order.
			for(int i=0;i<fileBeans.size();i++){
				Map<String,String> attachMap=new HashMap<String,String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileSize", fileBeans.get(i).getFile_size());
				attachList.add(attachMap);
			}
			gridView.setAdapter(new MyAttachAdapter(EmailDetailsActivity.this, attachList,null,false));
			gridView.setOnItemClickListener(clickListener);				
		}	
	}
	@Override
	public void onClick(View v) {
		// chooseintent is 1 for reply, 6 for reply all and 3 for forward, each with the bean under
		// a matching extra key; a new mail is started with no extras.
		switch (v.getId()) {
		case R.id.btn_email_reply: //回复
			Intent i = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
			i.putExtra("chooseintent", 1);
			i.putExtra("reply", emailBean);
			startActivity(i);  
			break;
		case R.id.btn_email_replyAll: //回复全部
			Intent i2 = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
			i2.putExtra("chooseintent", 6);
			i2.putExtra("replyAll", emailBean);
			startActivity(i2);  
			break;
		case R.id.btn_email_forward: //转发
			Intent i3 = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
			i3.putExtra("chooseintent", 3);
			i3.putExtra("forward", emailBean);
			startActivity(i3);  
			break;
		case R.id.btn_email_create:  //新建
			startActivity(new Intent(EmailDetailsActivity.this, EmailWriteActivity.class));  
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-width popup for one attachment at the bottom of the screen and dims the window
	 * to half while it is open. Because it is focusable and touchable outside, touches outside it
	 * can dismiss it, and poponDismissListener then restores full brightness.
	 */
	private void showpop(final FileBean fileBean){
		View popupview = View.inflate(this, R.layout.pop_email_file, null);
		//step2：创建PopupWindow对象，指定宽度和高度
		mPopupWindow = new PopupWindow(popupview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		//step3：设置动画
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		backgroundAlpha(0.5f);	
		//step4：设置背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		//step5:设置位置
		mPopupWindow.showAtLocation(popupview,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);   
		//step6:设置监听等
		button1 = (Button) popupview.findViewById(R.id.button1);
		button2 = (Button) popupview.findViewById(R.id.button2);
		button3 = (Button) popupview.findViewById(R.id.button3);
		// Only images (is_image "1") keep the view button and its divider line1; other files get
		// just download and cancel.
		if(!fileBean.getIs_image().equals("1")){
			popupview.findViewById(R.id.line1).setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
		}
		// Each button also restores the alpha itself, and the dismiss listener does the same again
		// after dismiss.
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showfile(fileBean);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				attachshow(fileBean,"down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * arg2 indexes fileBeans directly because attachList was built in the same order.
	 */
	OnItemClickListener clickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			position=arg2;
			showpop(fileBeans.get(arg2));	
		}
	};
	
	/**
	 * Sets the alpha of the whole activity window: 0.5f dims it behind the popup and 1f restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	class poponDismissListener implements OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	} 
	/**
	 * Mimetypes containing mp3, exe or swf are handed to any app through ACTION_VIEW on the real
	 * path; if no app handles them, nothing opens. Other images go to ShowPic, and the rest go to
	 * attachshow with the "reader" folder.
	 */
	private void showfile(FileBean bean){
		if(bean.getFile_mimetype().contains("mp3") || bean.getFile_mimetype().contains("exe") || bean.getFile_mimetype().contains("swf")){
			Intent i=null;
			Uri uri=Uri.parse(bean.getFile_real_path());
			i=new Intent("android.intent.action.VIEW",uri);
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this type; nothing is opened.
			}
		}else{
			if(bean.getIs_image().equals("1")){
				ShowPic();
			}else{
				attachshow(bean,"reader");
			}
		}
	}
	
	/**
	 * Joins every image path and name into comma lists and converts position to an index within
	 * them. For example, with [doc, imgA, imgB] and position 2: i=0 is not an image and 0<2, so
	 * skippedBefore=1; A and then B are appended, giving "A,B"; position becomes 2-1=1, which is
	 * B.
	 */
	public void ShowPic(){
		Intent intent=new Intent(this,ImageActivity.class);
		StringBuilder picurl=new StringBuilder();
		StringBuilder filename=new StringBuilder();
		// non-image attachments listed before the selected one
		int skippedBefore=0;
		for(int i=0;i<fileBeans.size();i++){
			if(fileBeans.get(i).getIs_image().equals("1")){
				picurl.append(fileBeans.get(i).getFile_real_path());
				if(i<fileBeans.size()-1){
					picurl.append(",");
				}
				filename.append(fileBeans.get(i).getFile_name());		
				if(i<fileBeans.size()-1){
					filename.append(",");
				}
			}else if(i<position){
				skippedBefore++;
			}
		}
		position-=skippedBefore;
		intent.putExtra("picurl",picurl.toString());
		intent.putExtra("filename",filename.toString());
		intent.putExtra("type","view");
		intent.putExtra("flag","0");
		intent.putExtra("position",position);
		startActivity(intent);
	}
	/**
	 * Looks in Info.PATH+"Download" for a file with the same name. If none is found,
	 * DownloadActivity starts with the url, name, mime and the given folder ("down" or "reader").
	 * Otherwise a dialog reports the saved file, and its confirm path in callBack downloads again
	 * under a unique name.
	 */
	public void attachshow(FileBean fileInfo,String locationFolder){
		String path=Info.PATH+"Download";
		boolean location=ImageTools.findPhotoFromSDCard(path,fileInfo.getFile_name());
		if (!location) {
			Intent i = new Intent(this,DownloadActivity.class);
			i.putExtra("url", fileInfo.getFile_url());
			i.putExtra("filename", fileInfo.getFile_name());
			i.putExtra("mime", fileInfo.getFile_mimetype());
			i.putExtra("location_folder", locationFolder);
			startActivity(i);
		} else {
			MyDialogTool.showCustomDialog(EmailDetailsActivity.this,getString(R.string.pictures_saved), "继续", "取消", new callBack(fileInfo));
		}
	}
	/**
	 * JavaScript alerts appear as short toasts rather than dialogs; confirm and prompt keep the
	 * default handling.
	 */
	public class MyWebChromeClient extends WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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
		public void onProgressChanged(WebView view, int newProgress) 
		{  
			// Window progress runs from 0 to 10000 while WebView progress runs from 0 to 100, so
			// the value is scaled by 100; 45 becomes 4500.
			EmailDetailsActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);  
		} 
	}

	public class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url) {
			// The session cookie is rewritten only for URLs on the configured host, but every link
			// is loaded in this same WebView, because the method returns true after loadUrl.
			if(isConfiguredHost(EmailDetailsActivity.this,"host",url)){
				synCookies(EmailDetailsActivity.this,url,mSession);
			}
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// While a page loads, both the body and the grid are hidden and the inherited progress
			// dialog is shown; onPageFinished reverses all three.
			webView1.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			dialog.showProgressDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);	
			dialog.closeProgressDialog();
			gridView.setVisibility(View.VISIBLE);
			webView1.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// The same host check is applied to each sub-resource the page requests.
			if(isConfiguredHost(EmailDetailsActivity.this,"host",url)){
				synCookies(EmailDetailsActivity.this,url,mSession);
			}
			super.onLoadResource(view, url);  
		} 
	}

	/**
	 * True only when url has the same host as the saved setting key ("host" here, also "regUrl" in
	 * WebActivity), compared ignoring case. A missing setting, a null url or a url without a host
	 * gives false, so the session cookie is never written for any other site.
	 */
	static boolean isConfiguredHost(Context context, String key, String url) {
		String base = Cfg.loadStr(context.getApplicationContext(),key,null);
		if (base == null || url == null) {
			return false;
		}
		String expected = Uri.parse(base).getHost();
		String actual = Uri.parse(url).getHost();
		return expected != null && expected.equalsIgnoreCase(actual);
	}
	/**
	 * 与 Webview 交互 ,Cookie同步
	 * */
	public void synCookies(Context context, String url,String session) {

		// createInstance must run before CookieSyncManager.getInstance() in the last line.
		// removeSessionCookie clears every session cookie, not just this URL's, before the new
		// PHPSESSID value is set and synced.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除 
		cookieManager.setCookie(url, "PHPSESSID="+session);
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * Handles the dialog shown when the attachment is already in the Download folder: confirm
	 * starts a fresh download under a unique name, and cancel does nothing.
	 */
	public class callBack implements MyDialogTool.DialogCallBack{
		FileBean fileInfo;
		public callBack(FileBean fileInfo) {
			this.fileInfo=fileInfo;
		}
		@Override
		public void setOnConfrimListener() {
			Intent i = new Intent(EmailDetailsActivity.this,DownloadActivity.class);
			i.putExtra("url", fileInfo.getFile_url());
			// The last extension is stripped; a name without a dot stays whole. For example,
			// "report.pdf" becomes "report", then ".../Download/report" plus
			// ".<mimetype>" is made unique, and only the part after the last "/" is sent on.
			String filename=fileInfo.getFile_name().replaceFirst("\\.[^.]*$", "");
			filename=Info.PATH+File.separator+"Download"+File.separator+filename;
			filename=ImageTools.ChooseUniqueFilename(filename,"."+fileInfo.getFile_mimetype());
			i.putExtra("filename", filename.substring(filename.lastIndexOf("/")+1, filename.length()));
			i.putExtra("mime", fileInfo.getFile_mimetype());
			i.putExtra("location_folder", "down");
			startActivity(i);
		}
		@Override
		public void setOnCancelListener() {
			
		}		
	}
}
