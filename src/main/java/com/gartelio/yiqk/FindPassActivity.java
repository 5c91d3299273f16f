/*
 * Password recovery screen: the user enters a phone number and a verification code, and both steps
 * post to one server script through getJson, told apart by the "flag" body parameter. The retry
 * TimeButton sends flag "1" to ask for a code, and callBack turns the server's state into a toast.
 * The send button validates the input, stores the code in a field and sends flag "2". callBack2
 * then either opens FindNewpassActivity with the phone number or shows an error. The fields code
 * and usermobile carry values from the click handler to getJson and callBack2.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.gartelio.yiqk.view.TimeButton;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPassActivity extends Activity {
	private TextView toptext;// 标题
	private TimeButton restart;  // 60秒后重试
	private EditText usermodile; // 手机号码
	private EditText captcha; // 验证码
	private Button buttonsend;
	private MyProgressDialog dialog;  // 等待框
	private String code = "";  // 验证码
	private String  usermobile = "";  // 手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		AppManager.getAppManager().addActivity(this);
		
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("找回密码");

		usermodile = (EditText) findViewById(R.id.et_find_modile);
		
		captcha = (EditText) findViewById(R.id.et_find_captcha);
		
		restart = (TimeButton) findViewById(R.id.btn_find_restart);
		// The saved state is handed to the TimeButton here, and onDestroy later calls the button's
		// onDestroy to match.
		restart.onCreate(savedInstanceState);
		
		// 60 * 1000 is 60000, passed as the button's length, in line with the 60-second retry
		// noted on the field.
		restart.setLenght(60 * 1000);
		restart.setOnClickListener(listener);
		
		buttonsend = (Button) findViewById(R.id.btn_find_buttonSend);
		buttonsend.setOnClickListener(listener);
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	 View.OnClickListener listener = new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.btn_find_restart: { // 点击重试后的操作
					// A local variable is read here, so the usermobile field keeps its earlier
					// value, and the number is sent without the format checks of the send branch.
					String usermobile = usermodile.getText().toString().trim();
					getJson(usermobile, "1", callBack);
					break;
				}
					
				case R.id.btn_find_buttonSend:
					usermobile = usermodile.getText().toString().trim();
					String mCode = captcha.getText().toString().trim();
					
					// The checks run in order, and the first failure shows its message and
					// returns; for example "1380013800" (10 digits) passes the empty check and
					// stops at the length check with err_msg2.
					if (TextUtils.isEmpty(usermobile)) {
						Toast.makeText(FindPassActivity.this, getString(R.string.err_msg1), Toast.LENGTH_LONG).show();
						return;
					}
					
					if(usermobile.length() != 11){
						Toast.makeText(FindPassActivity.this, getString(R.string.err_msg2), Toast.LENGTH_LONG).show();
						return;
					}
					
					// Empty input has to be rejected above, because the digits pattern also
					// matches an empty string.
					if(!isUsermobile(usermobile)){
						Toast.makeText(FindPassActivity.this, getString(R.string.err_msg3), Toast.LENGTH_LONG).show();
						return;
					}
					if(TextUtils.isEmpty(mCode)){
						Toast.makeText(FindPassActivity.this, getString(R.string.err_msg10), Toast.LENGTH_LONG).show();
						return;
					}
					code = mCode; // The server checks it; a wrong code gets err_msg11 in callBack2.
					// The dialog opened here is closed by callBack2 on both success and failure.
					dialog.showProgressDialog();
					getJson(usermobile,"2",callBack2);
					break;

					}
			}
		};

	/** 
	 * 验证手机格式
	 */
	public boolean isUsermobile(String usermobile) {
		 // matches() needs the whole string to be digits, so "13800138000" passes and
		 // "1380013800a" fails.
		 String num = "[0-9]*";
		
		  Pattern p = Pattern.compile(num);
		  Matcher m = p.matcher(usermobile);
		  return m.matches();
	}
	
	/**
	 * 获取手机验证码
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String state = JSON.parseObject(responseInfo.result).getString("state");
			// Only the states "0", "1" and "2" show a toast; any other value gives the user no
			// feedback.
			if (state.equals("0")) {
				Toast.makeText(FindPassActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				
			}else if(state.equals("1")){
				
				Toast.makeText(FindPassActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
			}else if(state.equals("2")){
				Toast.makeText(FindPassActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(FindPassActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 回调接口2
	 */
	RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			String state = JSON.parseObject(responseInfo.result).getString("state");
			
			// The phone extra is the usermobile field set in the send branch before this request.
			// The dialog is closed after any state, including ones other than "1" and "2".
			if(state.equals("1")){
				Intent intent = new Intent(FindPassActivity.this,FindNewpassActivity.class);
				intent.putExtra("phone", usermobile);
				startActivity(intent);
			}else if(state.equals("2")){
				Toast.makeText(FindPassActivity.this, getString(R.string.err_msg11), Toast.LENGTH_SHORT).show();
			}
			dialog.closeProgressDialog();
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {

			dialog.closeProgressDialog();
			Toast.makeText(FindPassActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 验证码请求
	 */
	private void getJson(String mobile, String flag , RequestCallBack<String> callBack) {

		BaseService httpUtils = new BaseService(this);
		RequestParams mParams = new RequestParams();
		// Flag "2" also adds the code field, so the send branch must set code before calling; flag
		// "1" sends only the flag and phone.
		mParams.addBodyParameter("flag",flag);
		mParams.addBodyParameter("phone", mobile);
		if(flag.equals("2")){
			mParams.addBodyParameter("code",code );
		}
		// A new BaseService is built on each call, and the callback passed in decides how the
		// answer is shown.
		httpUtils.registerRequest("/app/user/findpass.php", mParams, callBack);
	}

	@Override
	protected void onDestroy() {
		// The button's onDestroy runs before the activity's own teardown.
		restart.onDestroy();		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the activity is also removed from the AppManager that
		// onCreate added it to.
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Takes a View so it fits the click-handler signature, and removes this activity through
	 * AppManager without the default back handling.
	 */
	public void back(View v){
		AppManager.getAppManager().finishActivity(this);
	}
	
}
