/*
 * Lets the user create or edit one sign-in type: a name, six switchable sign-in slots each with a
 * time and a start- or end-of-work choice, four before/after limits around work start and end, an
 * optional location with a range, and an out-of-office flag. onCreate binds the views, puts hint
 * text in every picker and, when a "sid" extra is given, posts flag "4" to load the saved values
 * into the views. Pickers, a map screen and a number dialog edit the views in place. The save
 * button reads the views back and posts everything with flag "2" to the same endpoint.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.GpsActivity;
import com.gartelio.yiqk.model.AttendSettingsDetailBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到类型设置界面
 */
public class AttendSettingsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/** 侧滑按钮（签到开关） */
	private ToggleButton switch1, switch2, switch3, switch4, switch5, switch6;
	/**
	 * The array is built while switch1 to switch6 are still null, so every slot stays null until
	 * initViews assigns it by index; the rest of the class reaches the toggles only through this
	 * array.
	 */
	private ToggleButton[] switches = { switch1, switch2, switch3, switch4,
			switch5, switch6 };
	/** 签到时间 */
	private TextView time1, time2, time3, time4, time5, time6;
	/**
	 * Like the switch array, these slots are null until initViews fills them; index i here pairs
	 * with switches[i] in onClick and submitChanges.
	 */
	private TextView[] timePickers = { time1, time2, time3, time4, time5, time6 };
	/**
	 * isAttend_diatance gates the location and range pickers and decides whether location and
	 * range are sent; isAttendOut is sent as "is_out".
	 */
	private ToggleButton isAttendOut, isAttend_diatance;

	/**
	 * For slot n, startWorkn checked means a start-of-work sign-in (commute "1") and endWorkn
	 * checked means end-of-work (commute "2").
	 */
	private RadioButton startWork1, startWork2, startWork3, startWork4,
			startWork5, startWork6, endWork1, endWork2, endWork3, endWork4,
			endWork5, endWork6;
	private TextView beforeWorkStart, afterWorkStart, beforeWorkEnd,
			afterWorkEnd, changeLocation, distance;
	/**
	 * Placeholder shown in every unset time view. submitChanges compares view text against it to
	 * tell "not chosen" from a real time, so it must stay the same text that setListeners and
	 * refreshViews write.
	 */
	private String timeHint = "请选择时间";
	/**
	 * time is scratch space for refreshViews; mLocation holds only the place name of the chosen
	 * location, without coordinates.
	 */
	private String time,mLocation;
	private EditText name;

	private Context mContext;
	/**
	 * Null when the screen is opened without a "sid" extra; then nothing is loaded and no sid is
	 * posted on save.
	 */
	private String mSid;
	/**
	 * timeLimit is scratch space for refreshViews. gps_LauLog holds the "coord1,coord2" prefix of
	 * the location and stays null until a location with at least three comma parts is loaded or
	 * picked.
	 */
	private String timeLimit, gps_LauLog;
	/**
	 * Reused for each of the six slots in refreshViews; its value after that call reflects only
	 * slot 6.
	 */
	private boolean isStartWork = true;

	private TextView title, submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_settings_details);
		mContext = this;

		// initViews must run before setListeners, which dereferences the array slots it fills.
		initViews();
		setListeners();

		Intent intent = getIntent();
		mSid = intent.getStringExtra("sid");
		if (mSid != null) {
			// The request is asynchronous, so the hints set by setListeners show until the
			// response arrives and refreshViews overwrites them.
			getRecords(mSid);
		}
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("编辑签到类型");
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);

		submit = (TextView) findViewById(R.id.textTitleRight);
		submit.setText("保存");

		name = (EditText) findViewById(R.id.group_name);

		timePickers[0] = (TextView) findViewById(R.id.time1);
		timePickers[1] = (TextView) findViewById(R.id.time2);
		timePickers[2] = (TextView) findViewById(R.id.time3);
		timePickers[3] = (TextView) findViewById(R.id.time4);
		timePickers[4] = (TextView) findViewById(R.id.time5);
		timePickers[5] = (TextView) findViewById(R.id.time6);

		switches[0] = (ToggleButton) findViewById(R.id.switch1);
		switches[1] = (ToggleButton) findViewById(R.id.switch2);
		switches[2] = (ToggleButton) findViewById(R.id.switch3);
		switches[3] = (ToggleButton) findViewById(R.id.switch4);
		switches[4] = (ToggleButton) findViewById(R.id.switch5);
		switches[5] = (ToggleButton) findViewById(R.id.switch6);

		beforeWorkStart = (TextView) findViewById(R.id.before_work_start);
		afterWorkStart = (TextView) findViewById(R.id.after_work_start);
		beforeWorkEnd = (TextView) findViewById(R.id.before_work_end);
		afterWorkEnd = (TextView) findViewById(R.id.after_work_end);

		changeLocation = (TextView) findViewById(R.id.change_location);
		distance = (TextView) findViewById(R.id.distance);
		isAttend_diatance = (ToggleButton) findViewById(R.id.isAttend_distance);
		isAttendOut = (ToggleButton) findViewById(R.id.isAttendOut);

		startWork1 = (RadioButton) findViewById(R.id.check_in_radio_btn1);
		startWork2 = (RadioButton) findViewById(R.id.check_in_radio_btn2);
		startWork3 = (RadioButton) findViewById(R.id.check_in_radio_btn3);
		startWork4 = (RadioButton) findViewById(R.id.check_in_radio_btn4);
		startWork5 = (RadioButton) findViewById(R.id.check_in_radio_btn5);
		startWork6 = (RadioButton) findViewById(R.id.check_in_radio_btn6);

		endWork1 = (RadioButton) findViewById(R.id.check_out_radio_btn1);
		endWork2 = (RadioButton) findViewById(R.id.check_out_radio_btn2);
		endWork3 = (RadioButton) findViewById(R.id.check_out_radio_btn3);
		endWork4 = (RadioButton) findViewById(R.id.check_out_radio_btn4);
		endWork5 = (RadioButton) findViewById(R.id.check_out_radio_btn5);
		endWork6 = (RadioButton) findViewById(R.id.check_out_radio_btn6);

	}

	/**
	 * Besides attaching this activity as click handler, it writes the placeholder texts that mark
	 * every field as unset.
	 */
	private void setListeners() {
		for (int i = 0; i < timePickers.length; i++) {
			timePickers[i].setText(timeHint);
			timePickers[i].setOnClickListener(this);
		}

		submit.setOnClickListener(this);

		beforeWorkStart.setOnClickListener(this);
		beforeWorkStart.setText(timeHint);

		afterWorkStart.setOnClickListener(this);
		afterWorkStart.setText(timeHint);

		beforeWorkEnd.setOnClickListener(this);
		beforeWorkEnd.setText(timeHint);

		afterWorkEnd.setOnClickListener(this);
		afterWorkEnd.setText(timeHint);

		changeLocation.setOnClickListener(this);
		changeLocation.setText("请选择位置");

		distance.setOnClickListener(this);
		distance.setText("请选择范围");

	}

	/**
	 * 从服务器获取相关的签到设置的信息
	 * 
	 * @param sid
	 */
	private void getRecords(String sid) {
		// Flag "4" is the load request; submitChanges posts flag "2" to the same path.
		BaseService baseService = new BaseService(mContext);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("flag", "4");
		requestParams.addBodyParameter("sid", sid);
		baseService.executePostRequest("/app/attend/a/data.php", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e("Attend", responseInfo.result);
						// fastjson maps the response fields onto the bean; refreshViews then calls
						// isEmpty or equals on most of them without a null check, while commute,
						// location and is_out are null-checked.
						AttendSettingsDetailBean bean = JSON.parseObject(
								responseInfo.result,
								AttendSettingsDetailBean.class);
						refreshViews(bean);
						dialog.closeProgressDialog();
					}
				});
	}

	private void refreshViews(AttendSettingsDetailBean bean) {
		name.setText(bean.getTitle());

		// A slot time that is empty or "0" counts as unset and shows the placeholder, so
		// submitChanges will skip that slot unless a time is picked.
		time = (bean.getAtime1().isEmpty() || bean.getAtime1().equals("0")) ? timeHint
				: bean.getAtime1();
		timePickers[0].setText(time);
		time = (bean.getAtime2().isEmpty() || bean.getAtime2().equals("0")) ? timeHint
				: bean.getAtime2();
		timePickers[1].setText(time);
		time = (bean.getAtime3().isEmpty() || bean.getAtime3().equals("0")) ? timeHint
				: bean.getAtime3();
		timePickers[2].setText(time);
		time = (bean.getAtime4().isEmpty() || bean.getAtime4().equals("0")) ? timeHint
				: bean.getAtime4();
		timePickers[3].setText(time);
		time = (bean.getAtime5().isEmpty() || bean.getAtime5().equals("0")) ? timeHint
				: bean.getAtime5();
		timePickers[4].setText(time);
		time = (bean.getAtime6().isEmpty() || bean.getAtime6().equals("0")) ? timeHint
				: bean.getAtime6();
		timePickers[5].setText(time);

		// A switch is on only for the exact string "1"; "0" or any other value leaves it off.
		switches[0].setChecked(bean.getSwi_1().equals("1") ? true : false);
		switches[1].setChecked(bean.getSwi_2().equals("1") ? true : false);
		switches[2].setChecked(bean.getSwi_3().equals("1") ? true : false);
		switches[3].setChecked(bean.getSwi_4().equals("1") ? true : false);
		switches[4].setChecked(bean.getSwi_5().equals("1") ? true : false);
		switches[5].setChecked(bean.getSwi_6().equals("1") ? true : false);
		
		// These four limits only treat an empty string as unset; unlike the slot times, "0" is
		// shown as is.
		timeLimit = bean.getWorktime_f().isEmpty() ? timeHint :bean.getWorktime_f(); 
		beforeWorkStart.setText(timeLimit);
		timeLimit=bean.getWorktime_b().isEmpty() ? timeHint :bean.getWorktime_b();
		afterWorkStart.setText(timeLimit);
		timeLimit=  bean.getWorkafter_f().isEmpty() ? timeHint :bean.getWorkafter_f(); 
		beforeWorkEnd.setText(timeLimit);
		timeLimit= bean.getWorkafter_b().isEmpty() ? timeHint :bean.getWorkafter_b();
		afterWorkEnd.setText(timeLimit);
		
		// A missing commute value counts as start-of-work; only a present value other than "1"
		// selects the end-of-work button.
		isStartWork = ((bean.getCommute_1() == null) || bean.getCommute_1()
				.equals("1")) ? true : false;
		startWork1.setChecked(isStartWork);
		endWork1.setChecked(!isStartWork);
		isStartWork = ((bean.getCommute_2() == null) || bean.getCommute_2()
				.equals("1")) ? true : false;
		startWork2.setChecked(isStartWork);
		endWork2.setChecked(!isStartWork);
		isStartWork = ((bean.getCommute_3() == null) || bean.getCommute_3()
				.equals("1")) ? true : false;
		startWork3.setChecked(isStartWork);
		endWork3.setChecked(!isStartWork);
		isStartWork = ((bean.getCommute_4() == null) || bean.getCommute_4()
				.equals("1")) ? true : false;
		startWork4.setChecked(isStartWork);
		endWork4.setChecked(!isStartWork);
		isStartWork = ((bean.getCommute_5() == null) || bean.getCommute_5()
				.equals("1")) ? true : false;
		startWork5.setChecked(isStartWork);
		endWork5.setChecked(!isStartWork);
		isStartWork = ((bean.getCommute_6() == null) || bean.getCommute_6()
				.equals("1")) ? true : false;
		startWork6.setChecked(isStartWork);
		endWork6.setChecked(!isStartWork);
		
		// Three or more comma parts are read as coordinates plus name, for example
		// "30.1,120.2,Office" gives gps_LauLog "30.1,120.2" and name "Office"; parts after the
		// third are ignored. Any non-empty location, with or without coordinates, turns the
		// location toggle on.
		if(bean.getLocation()!=null && bean.getLocation().split(",").length>=3){
			String[] strings=bean.getLocation().split(",");
			changeLocation.setText(strings[2]);
			gps_LauLog = strings[0]+","+strings[1];
			mLocation=strings[2];
			isAttend_diatance.setChecked(true);
		}else if (bean.getLocation()!=null && !bean.getLocation().isEmpty()) {	
			changeLocation.setText(bean.getLocation());
			mLocation=bean.getLocation();
			isAttend_diatance.setChecked(true);
		} else {
			changeLocation.setText("请选择位置");
			isAttend_diatance.setChecked(false);
		}

		// A range of "300" shows "300m" and sets distanceValue to 300; empty or "0" leaves the
		// placeholder and distanceValue at its current value.
		if (!bean.getRange().isEmpty() && !bean.getRange().equals("0")) {
			distance.setText(bean.getRange() + "m");
			distanceValue = Integer.parseInt(bean.getRange());
		} else {
			distance.setText("请选择范围");
		}
		// The out flag is on only when is_out is exactly "1"; null, empty or anything else turns
		// it off.
		isAttendOut
				.setChecked((bean.getIs_out() == null || bean.getIs_out()
						.isEmpty()) || !bean.getIs_out().equals("1") ? false
						: true);
		
	}

	@Override
	public void onClick(View v) {
		// A slot time opens its picker only while the matching switch is on; a tap on the time of
		// a switched-off slot does nothing. The loop stops at the first match because each time
		// view matches one index.
		for (int i = 0; i < switches.length; i++) {
			if (switches[i].isChecked() && v.getId() == timePickers[i].getId()) {
				createTimePicker(timePickers[i]);
				break;
			}
		}
		// Slot time views have no case here, so after the loop they fall through the switch
		// untouched.
		switch (v.getId()) {
		case R.id.textTitleRight:
			// The name is trimmed only for this check; submitChanges posts the untrimmed text.
			if (!name.getText().toString().trim().isEmpty()) {
				submitChanges();
			} else {
				Toast.makeText(mContext, "类型名称不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.before_work_start:
			createTimePicker((TextView) v);
			break;
		case R.id.after_work_start:
			createTimePicker((TextView) v);
			break;
		case R.id.before_work_end:
			createTimePicker((TextView) v);
			break;
		case R.id.after_work_end:
			createTimePicker((TextView) v);
			break;
		case R.id.change_location:
			// Location and range can only be changed while the location toggle is on.
			if (isAttend_diatance.isChecked()) {
				Intent intentMap = new Intent(mContext, GpsActivity.class);
				// Request code 0 is what onActivityResult checks for; state 4 is passed to the map
				// screen unchanged.
				intentMap.putExtra("state", 4);
				startActivityForResult(intentMap, 0);
			}
			break;
		case R.id.distance:
			if (isAttend_diatance.isChecked()) {
				createNumberPicker();
			}
			break;
		}
	}

	// 位置选择的回调：带坐标时为 "坐标1,坐标2,地点名称"，否则只有地点名称
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 0 that the map screen returned with RESULT_OK is read; a
		// cancelled pick keeps the earlier location.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String sresult = data.getStringExtra("data");
			// When the result has no coordinates, gps_LauLog keeps whatever value it had before,
			// so an earlier coordinate pair will be sent with the new name.
			if (sresult.split(",").length >= 3) {
				gps_LauLog = sresult.split(",")[0] + ","
						+ sresult.split(",")[1];
				changeLocation.setText(sresult.split(",")[2]);
				mLocation=sresult.split(",")[2];
			} else {
				changeLocation.setText(sresult);
				mLocation=sresult;
			}
		}
	}

	/**
	 * Range in metres posted as "range"; stays 0 until refreshViews or the number picker sets it.
	 */
	private int distanceValue = 0;

	@SuppressLint("InflateParams")
	private void createNumberPicker() {
		// The picker works on indexes 0 to 9 and shows these strings; for example index 2 shows
		// "300" and, when confirmed, sets "300m" and distanceValue 300.
		final String[] num = { "100", "200", "300", "400", "500", "600", "700",
				"800", "900", "1000" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_distance_numpicker, null);
		final NumberPicker units = (NumberPicker) view
				.findViewById(R.id.dialog_distance_picker);
		units.setDisplayedValues(num);
		units.setMinValue(0);
		units.setMaxValue(num.length - 1);
		// Blocking descendant focus stops the picker's inner text field from taking focus, so
		// values can only be scrolled, not typed.
		units.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		builder.setView(view);
		builder.setPositiveButton(R.string.text_right,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						distance.setText(num[units.getValue()] + "m");
						distanceValue = Integer.parseInt(num[units.getValue()]);
					}
				}).setNegativeButton(R.string.text_cancel, null).show();
	}

	/**
	 * The dialog opens at the time already in the view. The placeholder has no colon, so an unset
	 * field opens at 00:00.
	 */
	public void createTimePicker(final TextView v) {
		String time[];
		if (v.getText().toString().contains(":")) {
			time = v.getText().toString().split(":");
		} else
			time = "00:00".split(":");
		int hour = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Together these branches zero-pad each part to two digits in all four
						// cases: 7:05 becomes "07:05", 14:5 becomes "14:05", 8:30 becomes "08:30"
						// and 14:30 stays "14:30".
						if (hourOfDay <= 9 && minute > 9) {
							v.setText("0" + hourOfDay + ":" + minute);
						} else {
							if (minute <= 9 && hourOfDay > 9) {
								v.setText(hourOfDay + ":" + "0" + minute);
							} else {
								if (minute <= 9 && hourOfDay <= 9) {
									v.setText("0" + hourOfDay + ":0" + minute);
								} else {
									v.setText(hourOfDay + ":" + minute);
								}
							}
						}
					}
				}, hour, minute, true);
		dialog.show();
	}

	private void submitChanges() {
		BaseService baseService = new BaseService(mContext);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("flag", "2");
		requestParams.addBodyParameter("title", name.getText().toString());

		// A slot's commute and time are sent only when its switch is on and a real time is shown.
		// Otherwise only its swi value, posted later, describes it.
		if (switches[0].isChecked()
				&& !timePickers[0].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_1",
					startWork1.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime1", timePickers[0].getText()
					.toString());
		}
		if (switches[1].isChecked()
				&& !timePickers[1].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_2",
					startWork2.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime2", timePickers[1].getText()
					.toString());
		}
		if (switches[2].isChecked()
				&& !timePickers[2].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_3",
					startWork3.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime3", timePickers[2].getText()
					.toString());
		}
		if (switches[3].isChecked()
				&& !timePickers[3].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_4",
					startWork4.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime4", timePickers[3].getText()
					.toString());
		}
		if (switches[4].isChecked()
				&& !timePickers[4].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_5",
					startWork5.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime5", timePickers[4].getText()
					.toString());
		}
		if (switches[5].isChecked()
				&& !timePickers[5].getText().toString().equals(timeHint)) {
			requestParams.addBodyParameter("commute_6",
					startWork6.isChecked() ? "1" : "2");
			requestParams.addBodyParameter("atime6", timePickers[5].getText()
					.toString());
		}
		// Without a sid the post carries no id, so the save targets a new type rather than an
		// existing one.
		if (mSid != null) {
			requestParams.addBodyParameter("sid", mSid);
		}
		if (isAttend_diatance.isChecked()) {
			// This is the same "coord1,coord2,name" form that refreshViews parses, or the name
			// alone when there are no coordinates. Range is sent whenever the toggle is on.
			if (mLocation != null) {
				requestParams.addBodyParameter("location", gps_LauLog != null
						? gps_LauLog + "," + mLocation : mLocation);
			}
			requestParams.addBodyParameter("range", distanceValue + "");
		}

		// All six switch states are posted every time as "1" or "0", whether or not the slot's
		// time was sent.
		requestParams.addBodyParameter("swi_1", switches[0].isChecked() ? "1"
				: "0");
		requestParams.addBodyParameter("swi_2", switches[1].isChecked() ? "1"
				: "0");
		requestParams.addBodyParameter("swi_3", switches[2].isChecked() ? "1"
				: "0");
		requestParams.addBodyParameter("swi_4", switches[3].isChecked() ? "1"
				: "0");
		requestParams.addBodyParameter("swi_5", switches[4].isChecked() ? "1"
				: "0");
		requestParams.addBodyParameter("swi_6", switches[5].isChecked() ? "1"
				: "0");

		requestParams.addBodyParameter("is_out", isAttendOut.isChecked() ? "1"
				: "0");
		// Each limit is sent only if its view no longer shows the placeholder.
		if (!beforeWorkStart.getText().toString().trim().equals(timeHint)) {
			requestParams.addBodyParameter("worktime_f", beforeWorkStart
					.getText().toString().trim());
		}
		if (!afterWorkStart.getText().toString().trim().equals(timeHint)) {
			requestParams.addBodyParameter("worktime_b", afterWorkStart
					.getText().toString().trim());
		}
		if (!beforeWorkEnd.getText().toString().trim().equals(timeHint)) {
			requestParams.addBodyParameter("workafter_f", beforeWorkEnd
					.getText().toString().trim());
		}
		if (!afterWorkEnd.getText().toString().trim().equals(timeHint)) {
			requestParams.addBodyParameter("workafter_b", afterWorkEnd
					.getText().toString().trim());
		}

		baseService.executePostRequest("/app/attend/a/data.php",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						Toast.makeText(mContext, getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						LogUtil.e("Attend", resultInfo.result);
						try {
							// Only a "state" field equal to "ok" counts as saved and closes the
							// screen; any other state, a missing field or unparsable JSON shows
							// the failure toast and keeps the screen open.
							if (new JSONObject(resultInfo.result)
									.getString("state").equals("ok")) {
								Toast.makeText(mContext, "保存成功！",
										Toast.LENGTH_SHORT).show();
								AppManager.getAppManager().finishActivity(activity);
							} else {
								Toast.makeText(mContext, "保存失败！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "保存失败！",
									Toast.LENGTH_SHORT).show();
						}
						// Reached on every path of onSuccess, including the JSON error, so the
						// progress dialog is always closed once a response arrives.
						dialog.closeProgressDialog();
					}
				});
	}

}
