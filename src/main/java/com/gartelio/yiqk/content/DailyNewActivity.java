/*
 * Builds the form for creating or editing a work log entry and posts it to the server. onCreate
 * looks up the views, registers listeners, then setData reads the launching intent's "flag": with
 * "4" it fills the form from a passed DailyBean, otherwise the form starts with the current time.
 * The radio group keeps dtype in step with the chosen type, and the share chooser fills nameStr
 * and uidStr. Saving checks the title, then upLoadData sends the fields with flag and closes the
 * screen when the reply's state is "ok".
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.DailyBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyNewActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mContext;
	private TextView mTitleTV;
	private TextView mSave;
	private EditText mTitle;
	private EditText mMessage;
	private TextView mDate;
	private TextView mShare;
	
	private RadioGroup mDailyType;

	/**
	 * Log type sent as dtype: "0" for the work button and "1" for the self button. It stays "0"
	 * until the radio group reports a change.
	 */
	private String dtype = "0";
	/**
	 * Mode marker taken from the intent in setData. "4" means editing an existing entry, which
	 * adds its did to the request and updates the detail screen's bean after a successful save.
	 */
	private String flag = "1";
	
	/**
	 * Recipients last returned by the chooser. They are passed back to it so earlier picks can be
	 * shown again.
	 */
	private List<UserBean> mList = new ArrayList<UserBean>();
	
	/**
	 * Comma-joined names shown in the share view and comma-joined uids sent as uid_str, built in
	 * the same order.
	 */
	private String nameStr = "";
	private String uidStr = "";
	
	/**
	 * Entry being edited, set only when flag is "4".
	 */
	private DailyBean mBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_daily);

		mContext = this;
		
		// initView must run before setData, because setData writes into the views that initView
		// looks up.
		initView();
		setListener();
		
		setData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2, the share chooser, is handled. A null data intent leaves the
		// previous selection untouched.
		if(requestCode == 2 && data != null){
			mList = (List<UserBean>) data.getSerializableExtra("user");
			if(mList.size() != 0){
				StringBuilder sb = new StringBuilder();
				StringBuilder sb1 = new StringBuilder();
				// Each name and uid gets a trailing comma, so users A (uid 7) and B (uid 9) give
				// "A,B," and "7,9,". The substrings below drop the last comma to leave "A,B" and
				// "7,9".
				for(int i = 0 ; i < mList.size(); i ++){
					sb.append(mList.get(i).getName() + ",");
					sb1.append(mList.get(i).getUid() + ",");
				}
				nameStr = sb.substring(0, sb.length() - 1).toString();
				uidStr = sb1.substring(0, sb1.length() - 1).toString();
				
				mShare.setText(nameStr);
			}else{
				// The hint text is restored and the previous selection is cleared.
				nameStr = "";
				uidStr = "";
				mShare.setText("选择要分享给的人(可不选)");
			}
		}
	}
	
	private void initView() {
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mSave = (TextView) findViewById(R.id.textTitleRight);
		mTitle = (EditText) findViewById(R.id.new_daily_title);
		mMessage = (EditText) findViewById(R.id.new_daily_message);
		mDate = (TextView) findViewById(R.id.new_daily_date);
		mShare = (TextView) findViewById(R.id.new_daily_share);
		mDailyType = (RadioGroup) findViewById(R.id.rg_newdaily_type);
		
		mTitleTV.setText("新建工作日志");
		mSave.setText("保存");
		
		// Prefills the date with the current time so a new entry always has one to send. Edit mode
		// overwrites it in setData.
		mDate.setText(DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss"));
	}
	
	private void setListener() {
		mSave.setOnClickListener(this);
		mDate.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		mDailyType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves dtype unchanged.
				if(checkedId == R.id.rb_newdaily_work){
					dtype = "0";
				}else if(checkedId == R.id.rb_newdaily_self){
					dtype = "1";
				}
			}
		});
	}
	

	private void setData() {
		flag = getIntent().getStringExtra("flag");
		
		if(flag.equals("4"))
		{
			mBean = (DailyBean) getIntent().getSerializableExtra("data");
			
			mTitle.setText(mBean.getMtitle());
			// Checking the self button also fires the listener above, so dtype becomes "1" to
			// match the loaded entry.
			if(mBean.getDtype().equals("1"))
				((RadioButton)findViewById(R.id.rb_newdaily_self)).setChecked(true);
			mMessage.setText(mBean.getMessage());
			mDate.setText(mBean.getTime());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textTitleRight:
				// An empty title is rejected first. A title made only of spaces is then rejected
				// with a separate message, so only a title with some non-space character is
				// uploaded.
				if(mTitle.getText().toString().equals("")){
					Toast.makeText(mContext, "亲~您还没有写标题哦", Toast.LENGTH_SHORT).show();
				}else{
					if(mTitle.getText().toString().replace(" ", "").equals("")){
						Toast.makeText(mContext, "请检查内容是否含有非法字符！", Toast.LENGTH_SHORT).show();
					}else{
						upLoadData();
					}
				}
				break;
			case R.id.new_daily_date:
				SelectTime mTime = new SelectTime(this);
				// The picker writes the chosen time back into mDate, which upLoadData later reads
				// as the date.
				mTime.showTimerPicker(R.layout.dialog_timepicker, mDate);
				
				break;
			case R.id.new_daily_share:
				Intent intent = new Intent(this, ChoosePeoActivity.class);
				intent.putExtra("request", 1);
				intent.putExtra("userBeanPeo", (Serializable) mList);
				// Request code 2 is the one onActivityResult checks for.
				startActivityForResult(intent, 2);
				
				break;
		}
	}
	
	private void upLoadData() {
		BaseService httpUtils = new BaseService(mContext);
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("mtitle", mTitle.getText().toString());
		params.addBodyParameter("date", mDate.getText().toString());
		// did is sent only in edit mode, so the server knows which entry to update.
		if(flag.equals("4"))
			params.addBodyParameter("did", mBean.getDid());
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("message", mMessage.getText().toString());
		params.addBodyParameter("dtype", dtype);
		params.addBodyParameter("uid_str", uidStr);
		
		httpUtils.executePostRequest("/app/daily/a/data.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// Each failure path below closes this dialog. On success the screen is finished
				// instead.
				dialog.showProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.i("dxf", "--state--" + arg0.result);
				try {
					// A reply that is not JSON or has no state key throws and is reported as a
					// failed save.
					JSONObject jso = new JSONObject(arg0.result);
					
					if(jso.getString("state").equals("ok")){
						if(flag.equals("4"))
						{
							// The detail screen's static bean is updated only once the server
							// confirms the save.
							DailyDetailActivity.mBean.setMtitle(mTitle.getText().toString());
							DailyDetailActivity.mBean.setDtype(dtype);
							DailyDetailActivity.mBean.setTime(mDate.getText().toString());
							DailyDetailActivity.mBean.setMessage(mMessage.getText().toString());
						}
						Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
						AppManager.getAppManager().finishActivity(DailyNewActivity.this);
					}else{
						dialog.closeProgressDialog();
						Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.closeProgressDialog();
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
