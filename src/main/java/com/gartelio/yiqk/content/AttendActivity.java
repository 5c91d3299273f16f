/*
 * Shows the attendance home screen with today's date, the user's sign-in type and one button per
 * enabled sign-in slot, all built from settings fetched from the server each time the screen
 * resumes. onResume clears the flow grid and calls getSettingsData; its success callback parses
 * the JSON into an AttendSettingBean and hands it to setDisplayedButtons, which adds the slot
 * buttons. The location and distance from that response are kept in fields and sent on to
 * AttendSignInActivity when a slot button is tapped. Title-bar buttons open the user's records
 * and, for admins only, the settings screen.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AttendSettingBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.FixGridLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 考勤首页
 * */
public class AttendActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTitle,mMySignIn,mType;
	private static final String TAG = AttendActivity.class.getSimpleName();
	private ImageView mAttend1,mAttend2,mAttend3,mAttend4,mAttend5,mAttend6,mAttend_out;
	private FixGridLayout mFixGridLayout;//流式布局对象
	
	private TextView mSeting,mTime;//设置按钮
	/**
	 * Taken from the latest settings response and passed unchanged to the sign-in screen; both
	 * stay null until a response has parsed far enough to set them.
	 */
	private String signInLocation;
	private String distance; 
	private AttendSettingBean selfSettings;//签到设置实体
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend);
		initView();
		setListener();
		// Shows the current date in the given pattern, a tab, then the weekday text from
		// DateUtils.
		mTime.setText(DateUtils.getNowDate("yyyy年MM月dd日") + "\t " + DateUtils.getDayOfWeek());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// setDisplayedButtons only adds views, so the grid is emptied first; otherwise returning
		// from another screen would add each slot button a second time.
		mFixGridLayout.removeAllViews();
		getSettingsData();
	}
	private void initView() {
		mTitle=(TextView)findViewById(R.id.textTitleName);
		mMySignIn = (TextView) findViewById(R.id.textTitleRight);
		mSeting = (TextView) findViewById(R.id.textTitleRight2);
		mTitle.setText("手机签到");
		mMySignIn.setText("我的签到");
		// Only a stored "is_admin" value of exactly "1" reveals the settings button and attaches
		// its click handler; with any other value or no value it keeps its layout visibility and
		// stays inert.
		if (Cfg.loadStr(this, "is_admin", "").equals("1")) {
			mSeting.setVisibility(View.VISIBLE);
			mSeting.setText("设置");
			mSeting.setOnClickListener(this);
		}
		
		
		mTime = (TextView) findViewById(R.id.attend_time);
		mType = (TextView) findViewById(R.id.attend_type);
		
		mAttend1=(ImageView) findViewById(R.id.sign_in1);
		mAttend2=(ImageView) findViewById(R.id.sign_in2);
		mAttend3=(ImageView) findViewById(R.id.sign_in3);
		mAttend4=(ImageView) findViewById(R.id.sign_in4);
		mAttend5=(ImageView) findViewById(R.id.sign_in5);
		mAttend6=(ImageView) findViewById(R.id.sign_in6);
		mAttend_out = (ImageView) findViewById(R.id.attend_out);
		mFixGridLayout = (FixGridLayout) findViewById(R.id.attend_sign_fixgrid);
		
		// Each cell of the flow grid is 120 dp wide and 60 dp high, converted to pixels for the
		// current screen density.
		mFixGridLayout.setmCellHeight(DensityUtil.dip2px(this, 60));
		mFixGridLayout.setmCellWidth(DensityUtil.dip2px(this, 120));
	}
	private void setListener() {
		mMySignIn.setOnClickListener(this);
		mAttend1.setOnClickListener(this);
		mAttend2.setOnClickListener(this);
		mAttend3.setOnClickListener(this);
		mAttend4.setOnClickListener(this);
		mAttend5.setOnClickListener(this);
		mAttend6.setOnClickListener(this);
		mAttend_out.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageTitleBack:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.attend_out:
			startActivity(new Intent(this,AttendOutActivity.class));
			break;
		case R.id.textTitleRight:
			intent = new Intent(this, AttendRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.textTitleRight2:
			startActivity(new Intent(this, AttendSettingsActivity.class));
			break;
		}
	} 
	
	/**
	 * 获取签到设置
	 * */
	private void getSettingsData() {
		BaseService service = new BaseService(AttendActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "8");  
		service.executePostRequest("/app/attend/a/data.php", params,
		
		new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, "---"+data.result);
				try {
					// The bean exposes the switch group through getSwitchx, so the first
					// occurrence of the text "switch" anywhere in the response is renamed to
					// "switchx" before fastjson maps it.
					String str = data.result.replaceFirst("switch", "switchx");
					selfSettings = JSON.parseObject(str, AttendSettingBean.class);
					// Buttons are built before the type label and fields are set, so if a missing
					// value throws partway, the catch leaves any buttons already added, while the
					// label, location and distance keep their previous values.
					setDisplayedButtons(selfSettings);
					mType.setText("您的签到类型："+selfSettings.getTitle());
					signInLocation = selfSettings.getLocation();
					distance = selfSettings.getRange();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Any network or HTTP failure only shows a toast; the grid stays empty because
				// onResume cleared it.
				Toast.makeText(AttendActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setDisplayedButtons(AttendSettingBean settings) {
		// The out-of-office button shows only when is_out is exactly "1" and is hidden in every
		// other case.
		if (settings.getIs_out().equals("1")) {
			mAttend_out.setVisibility(View.VISIBLE);
		}else {
			mAttend_out.setVisibility(View.GONE);
		}
		// Index i of each array holds the values for slot i+1, so index 0 reads swi_1, atime1 and
		// commute_1.
		String[] swi = new String[6];
		String[] time = new String[6];
		String[] commute = new String[6];
		swi[0] = settings.getSwitchx().getSwi_1();
		time[0] = settings.getTime().getAtime1();
		commute[0] = settings.getWork().getCommute_1();

		swi[1] = settings.getSwitchx().getSwi_2();
		time[1] = settings.getTime().getAtime2();
		commute[1] = settings.getWork().getCommute_2();

		swi[2] = settings.getSwitchx().getSwi_3();
		time[2] = settings.getTime().getAtime3();
		commute[2] = settings.getWork().getCommute_3();

		swi[3] = settings.getSwitchx().getSwi_4();
		time[3] = settings.getTime().getAtime4();
		commute[3] = settings.getWork().getCommute_4();

		swi[4] = settings.getSwitchx().getSwi_5();
		time[4] = settings.getTime().getAtime5();
		commute[4] = settings.getWork().getCommute_5();

		swi[5] = settings.getSwitchx().getSwi_6();
		time[5] = settings.getTime().getAtime6();
		commute[5] = settings.getWork().getCommute_6();
		
		for (int i = 0; i < swi.length; i++) {
			
			// A slot gets a button only when its switch is "1"; a commute value of "1" picks the
			// attendance1 background and any other value attendance2. For example, switches
			// 1,0,1,0,0,0 produce two buttons tagged 1 and 3.
			if (swi[i].equals("1")) {
				TextView attend = new TextView(this);
				// The tag stores the 1-based slot number as an Integer; the click listener reads
				// it back through toString.
				attend.setTag(i+1);
				attend.setBackgroundResource(commute[i].equals("1") ? R.drawable.attendance1 : R.drawable.attendance2);
				attend.setOnClickListener(clickListener);
				mFixGridLayout.addView(attend);
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tags "1" to "6" fall through to opening the sign-in screen; any other tag returns
			// without starting anything.
			switch (v.getTag().toString()) {
			case "1":
				break;
			case "2":
				break;
			case "3":
				break;
			case "4":
				break;
			case "5":
				break;
			case "6":
				break;
			default:
				return;
			}
			// The slot number is sent as "aflag", together with the location and distance from the
			// last settings response.
			startActivity(new Intent(AttendActivity.this,AttendSignInActivity.class)
			.putExtra("aflag", v.getTag().toString())
			.putExtra("signInLocation", signInLocation)
			.putExtra("distance", distance));
		}
	};

}
