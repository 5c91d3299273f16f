/*
 * Shows a month calendar and the check-in records for one day, loading today's records on start
 * and another day's records whenever a single day is tapped. Each load posts flag 1 and the date
 * to the attendance endpoint. The reply fills two lists: attendance check-ins and field check-ins,
 * each with its own adapter. The month arrows only move the calendar and its header and fetch
 * nothing. The shared field mRequestDate ties each reply to the latest request, so an older reply
 * that arrives late is ignored.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AttendAdapter;
import com.gartelio.yiqk.adapter.AttendOutAdapter;
import com.gartelio.yiqk.model.AttendBean;
import com.gartelio.yiqk.model.AttendOutBean;
import com.gartelio.yiqk.model.AttendRecordBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.CalendarView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendRecordActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnItemClickListener {
private static final String TAG = AttendRecordActivity.class.getSimpleName();	
private TextView mTitle;
private CalendarView calendar;
private TextView calendarCenter;
private ImageButton calendarLeft;
private ImageButton calendarRight;
private SimpleDateFormat format;
private TextView mTimeRecode;//01月14日打卡记录
private ListView lv;//考勤打卡，外勤打卡
private ListView lv_out;
private AttendAdapter adapter;
private AttendOutAdapter outAdapter;
private ArrayList<AttendRecordBean> mList;
private ArrayList<AttendOutBean> mList_out;
/**
 * Date of the most recent SignIn call; the success callback compares against it to drop replies
 * for dates no longer shown.
 */
private String mRequestDate;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_attend_record);
	initView();//实例化组件
	initData();
	// The lists and adapters are built after initData has already sent the first request, and the
	// success callback needs them, so the callback must run after onCreate finishes.
	mList = new ArrayList<AttendRecordBean>();
	mList_out = new ArrayList<AttendOutBean>();
	adapter = new AttendAdapter(this, mList);
	outAdapter = new AttendOutAdapter(this, mList_out);
	lv.setAdapter(adapter);
	lv_out.setAdapter(outAdapter);
	calendarLeft.setOnClickListener(this);//上一月
	calendarRight.setOnClickListener(this);//下一月
	calendar.setOnItemClickListener(this);
}

@SuppressLint("SimpleDateFormat")
private void initView() {
	// The "yyyy-MM-dd" pattern is used to parse today, to format tapped days and to build the
	// request date; the split("-") indexing below assumes these three parts.
	format = new SimpleDateFormat("yyyy-MM-dd");
	mTitle = (TextView) findViewById(R.id.textTitleName);
	mTitle.setText("我的签到");
	calendar = (CalendarView) findViewById(R.id.mysignin_calendar);
	//设置默认单选功能,false
	calendar.setSelectMore(false);	
	calendarCenter = (TextView) findViewById(R.id.mysignin_calendarCenter);
	calendarLeft = (ImageButton) findViewById(R.id.mysignin_calendarLeft);
	calendarRight = (ImageButton) findViewById(R.id.mysignin_calendarRight);
	mTimeRecode = (TextView) findViewById(R.id.mysignin_timerecode);
	lv = (ListView) findViewById(R.id.mysignin_lv);
	lv_out = (ListView) findViewById(R.id.mysignin_lv_out);
}

private void initData() {
	Date date = null;
	try {
		// Today's date is formatted and then parsed back. If parsing fails, the calendar is not
		// reset, but the header below still reads whatever month the calendar holds.
		date = format.parse(DateUtils.getNowDate("yyyy-MM-dd"));
		//设置日历类要显示年月
		calendar.setCalendarData(date);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	// The header is built from the first two "-"-separated parts of getYearAndmonth, read as year
	// and month.
	String[] split = calendar.getYearAndmonth().split("-");
	calendarCenter.setText(split[0] + "年" + split[1] + "月");
	mTimeRecode.setText(DateUtils.getNowDate("yyyy年MM月dd日")+"打卡记录");
	
	SignIn(DateUtils.getNowDate("yyyy-MM-dd"));
}

private void SignIn(final String adate) {//日期
	// This is recorded before the request goes out, so only the reply for this date passes the
	// check in onSuccess.
	mRequestDate = adate;
	BaseService service = new BaseService(this);
	RequestParams params = new RequestParams();
	params.addBodyParameter("flag", "1");
	params.addBodyParameter("adate", adate);
	service.executePostRequest("/app/attend/a/data.php", params, new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> data) {
			LogUtil.e(TAG,"----" + data.result);
			// Example: the user taps day A and then day B, and A's reply arrives last. Its adate
			// is A but mRequestDate is B, so the reply is discarded and B's records stay on
			// screen.
			if (!adate.equals(mRequestDate)) {
				return;
			}
			AttendBean mAttendBean = JSON.parseObject(data.result, AttendBean.class);
			// With no attendance records, the attendance list is emptied and the field list shows
			// only the field records the response may still carry.
			if(mAttendBean.getAttend()==null||mAttendBean.getAttend().size()==0){
				mList.clear();
				mList_out.clear();
				if(mAttendBean.getWaiqin()!=null){
					mList_out.addAll(mAttendBean.getWaiqin());
				}
				adapter.notifyDataSetChanged();
				outAdapter.notifyDataSetChanged();
			}else{
				// Both lists are cleared and refilled in place so that the adapters, which hold
				// these same list objects, pick up the new data.
				mList.clear();
				mList.addAll(mAttendBean.getAttend());
				adapter.notifyDataSetChanged();
				mList_out.clear();
				mList_out.addAll(mAttendBean.getWaiqin());
				outAdapter.notifyDataSetChanged();
				
			}	
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			Toast.makeText(AttendRecordActivity.this, "连接服务器失败，请稍后重试!",
					Toast.LENGTH_SHORT).show();
		}
	});
}

@Override
public void onClick(View v) {
	// Changing month leaves the selected day's records and the record label unchanged, because no
	// request is made here.
	switch (v.getId()) {
	case R.id.mysignin_calendarLeft://上一月
		String[] clickLeftMonth = calendar.clickLeftMonth().split("-");
		calendarCenter.setText(clickLeftMonth[0] + "年" + clickLeftMonth[1] + "月");
		break;
	case R.id.mysignin_calendarRight://下一月
		String[] clickRightMonth = calendar.clickRightMonth().split("-");
		calendarCenter.setText(clickRightMonth[0] + "年" + clickRightMonth[1] + "月");
		break;
	default:
		break;
	}
}

//点击响应事件
@Override
public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
	// 是否开启多选,默认false
		if (calendar.isSelectMore()) {
			Toast.makeText(getApplicationContext(),format.format(selectedStartDate) + 
					"到" +format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
		} else {
			// The tapped day becomes year, month and day parts for the label, and then that day's
			// records are requested.
			String[] split = format.format(downDate).split("-");
			//01月14日打卡记录
			mTimeRecode.setText(split[0] + "年" + split[1] + "月" + split[2] + "日" + "打卡记录");
			SignIn(format.format(downDate));
		}
}
	
}
