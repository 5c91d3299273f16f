/*
 * Shows a map with the sign-in area and the device's current location, and lets the user sign in
 * when the device is close enough to that area. The area comes from the launching intent as a
 * marker plus a circle, and LocationHelper supplies the device position. Each location fix moves
 * the camera, places a marker and updates the tip text and button images from isInRange. On
 * creation today's records are loaded from the server with flag 1. Tapping sign-in posts flag 3
 * and rebuilds the list from the reply, and the remark screen's result replaces the list the same
 * way.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AttendAdapter;
import com.gartelio.yiqk.model.AttendBean;
import com.gartelio.yiqk.model.AttendRecordBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.LocationHelper;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttendSignInActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;
	private TextView mRecordListTitle;
	private TextView mLocation;// 定位
	private TextView mSignIn;// 打卡
	private TextView mTip;// 提示是否可以签到提示
	private ListView lv;// 签到记录
	private ImageView addRemark;// 添加备注
	private AMap aMap;
	private MapView mMapView;// 地图
	/**
	 * Taken from the launching intent and only passed on, in the sign-in request and to the remark
	 * screen.
	 */
	private String aflag;
	/**
	 * After a fix, holds longitude, latitude and place text joined by commas; it is sent as the
	 * sign-in address and handed to the remark screen.
	 */
	private String address;
	/**
	 * Sign-in radius in metres, kept as a string and parsed with Integer.parseInt where used, so
	 * it must be a whole number whenever an area is drawn or both points exist in a range check.
	 */
	private String distance;
	/**
	 * Device position from the latest fix; null until the first usable fix arrives.
	 */
	private LatLng startPoint;
	/**
	 * Centre of the sign-in area; stays null when signInLocation is missing or has fewer than
	 * three parts, which makes every range check pass.
	 */
	private LatLng endPoint;
	private String signInLocation;
	private AttendBean mAttendBean;
	private ArrayList<AttendRecordBean> mList;
	private AttendAdapter adapter;
	private LocationHelper mLocationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_out);
		aflag = getIntent().getStringExtra("aflag");
		signInLocation = getIntent().getStringExtra("signInLocation");
		distance = getIntent().getStringExtra("distance");
		initView(savedInstanceState);
		setListener();
		setData();
		// Loading runs after setData because setData replaces the list and adapter; records loaded
		// with flag 1 must land in the list the screen now shows.
		SignIn("1");
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("签到");
		mRecordListTitle = (TextView) findViewById(R.id.record_list_title);
		mRecordListTitle.setText("上下班签到记录");
		mLocation = (TextView) findViewById(R.id.attend_out_location);
		mSignIn = (TextView) findViewById(R.id.out_sign);
		mTip = (TextView) findViewById(R.id.attend_out_tip);
		lv = (ListView) findViewById(R.id.out_sign_lv);
		addRemark = (ImageView) findViewById(R.id.bt_takephoto);
		mMapView = (MapView) findViewById(R.id.map_attend_out);
		// The map view receives the saved state before its map is fetched; the lifecycle callbacks
		// below forward to it as well.
		mMapView.onCreate(savedInstanceState);
		if (mMapView != null) {
			aMap = mMapView.getMap();
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
		mList = new ArrayList<AttendRecordBean>();
		adapter = new AttendAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	private void setListener() {
		mSignIn.setOnClickListener(this);
		addRemark.setOnClickListener(this);
	}

	private void setData() {
		// 显示签到区域
		if (signInLocation != null && signInLocation.split(",").length >= 3) {
			double latitude = Double.parseDouble(signInLocation.split(",")[1]);
			double longitude = Double.parseDouble(signInLocation.split(",")[0]);
			endPoint = new LatLng(latitude, longitude);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(endPoint);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.footflag));
			aMap.addMarker(markerOption);
			// circle
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(endPoint);
			// AMap circle radii are in metres, so the drawn circle matches the distance used by
			// isInRange.
			circleOptions.radius(Integer.parseInt(distance));
			circleOptions.fillColor(Color.argb(130, 147, 189, 240));
			circleOptions.strokeColor(Color.GRAY);
			circleOptions.strokeWidth(1);
			aMap.addCircle(circleOptions);
		}
		mLocationHelper = new LocationHelper(this,
				new LocationHelper.GDLocationListener() {
					@Override
					public void onLocation(PoiItem address, String gps_LauLog) {
						// Only a fix with both a place and coordinates is used; otherwise the
						// helper is initialised again to retry.
						if (address != null && gps_LauLog != null) {
							mLocation.setText(address.toString());
							// Putting the place after the coordinates gives the comma-separated
							// form that onActivityResult also reads, with the place text from the
							// third part on.
							AttendSignInActivity.this.address = gps_LauLog
									+ "," + address;
							MarkerOptions markerOption = new MarkerOptions();
							double latitude = Double.parseDouble(gps_LauLog
									.split(",")[1]);
							double longitude = Double.parseDouble(gps_LauLog
									.split(",")[0]);
							startPoint = new LatLng(latitude, longitude);
							markerOption.position(startPoint);
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.map_annotation));
							// Each fix adds another marker and centres the camera on it at zoom
							// 15.
							aMap.addMarker(markerOption);
							CameraUpdate changeLatLng = CameraUpdateFactory
									.newLatLngZoom(startPoint, 15);
							aMap.moveCamera(changeLatLng);
							// The tip and button images only show the state; taps are checked
							// again in onClick.
							if (!isInRange()) {
								mTip.setText("您不在签到范围内");
								mSignIn.setBackgroundResource(R.drawable.btn_signout_gray);
								addRemark
										.setImageResource(R.drawable.ic_action_edit_gray);
							} else {
								mTip.setText("您当前位置可以签到");
								mSignIn.setBackgroundResource(R.drawable.btn_signout_red);
								addRemark
										.setImageResource(R.drawable.ic_action_edit_red);
							}
						} else {
							mLocationHelper.init();
						}
					}
				});
		mList = new ArrayList<AttendRecordBean>();
		adapter = new AttendAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	/**
	 * Posts to the attendance endpoint with the flag and today's date as yyyy-MM-dd. Flag 1 loads
	 * today's records; flag 3 signs in and also sends aflag, the current address and the device id
	 * from TelephonyManager.
	 */
	private void SignIn(final String flag) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("time", DateUtils.getNowDate("yyyy-MM-dd"));
		if (flag.equals("3")) {
			params.addBodyParameter("aflag", aflag);
			params.addBodyParameter("address", address);
			params.addBodyParameter("phone_id", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
		}
		service.executePostRequest("/app/attend/a/data.php", params,
				new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AttendSignInActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("SignIn", data.result);
						try {
							// Flag 1 appends the returned records only when there are some; it is
							// called once, on creation, against an empty list.
							if (flag.equals("1")) {
								mAttendBean = JSON.parseObject(data.result, AttendBean.class);
								if(!(mAttendBean.getAttend() == null || mAttendBean.getAttend().size() == 0)){
									mList.addAll(mAttendBean.getAttend());
									adapter.notifyDataSetChanged();
								}
								
							} else if (flag.equals("3")) {
								JSONObject jsonObject = new JSONObject(data.result);
								// A state of repeat means the server already has this sign-in; any
								// other state counts as success and the list is rebuilt from the
								// records inside info.
								boolean is_repeat = jsonObject.getString("state")
										.equals("repeat");
								if (is_repeat) {
									Toast.makeText(AttendSignInActivity.this,
											"您已经签到了，请不要重复签到", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(AttendSignInActivity.this, "签到成功!",
											Toast.LENGTH_SHORT).show();
									mAttendBean = JSON.parseObject(jsonObject.getString("info"),
											AttendBean.class);
									mList.clear();
									if (mAttendBean.getAttend() != null) {
										mList.addAll(mAttendBean.getAttend());
									}
									adapter.notifyDataSetChanged();
								}
							}

						} catch (Exception e) {
							// Malformed JSON, a missing state or info key, or a null parse result
							// all end here with the data error toast.
							e.printStackTrace();
							Toast.makeText(AttendSignInActivity.this, "服务器返回数据异常，请稍后重试!", Toast.LENGTH_SHORT).show();
						}
					}
					
				});
	}

	/**
	 * Returns true while either point is missing, so signing is allowed before the first fix or
	 * without an area. Otherwise it compares the straight-line distance in metres with the radius:
	 * 250 m against 200 gives 50 > 0, out of range, while exactly 200 m still counts as in range.
	 */
	private boolean isInRange() {
		if (startPoint == null || endPoint == null) {
			return true;
		}
		float locatedRange = AMapUtils.calculateLineDistance(startPoint,
				endPoint);
		if (locatedRange - Integer.parseInt(distance) > 0)
			return false;
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out_sign:// 签到操作
			// While the location label still shows the locating text, no request is sent.
			if (mLocation.getText().equals("正在定位中....")) {
				Toast.makeText(this, "正在定位中,请稍等...", Toast.LENGTH_SHORT).show();
			} else {
				// Range is checked again at tap time against the latest fix.
				if (isInRange()) {
					SignIn("3");
				} else {
					Toast.makeText(this, "不在签到距离范围内！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.bt_takephoto:// 添加备注
			if (mLocation.getText().equals("正在定位中....")) {
				Toast.makeText(this, "正在定位中,请稍等...", Toast.LENGTH_SHORT).show();
			} else {
				if (isInRange()) {
					Intent addRemarkIntent = new Intent(this,
							AttendRemarkActivity.class);
					addRemarkIntent.putExtra("address", address);
					// The remark screen gets the address, aflag and isOut set to false; it starts
					// with request code 0, whose result replaces the record list in
					// onActivityResult.
					addRemarkIntent.putExtra("isOut", false);
					addRemarkIntent.putExtra("aflag", aflag);
					startActivityForResult(addRemarkIntent, 0);
				} else {
					Toast.makeText(this, "不在签到距离范围内！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 takes a location string and shows its third comma part, or the whole string
		// when it has fewer than three parts.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			address = data.getStringExtra("data");
			if (address.split(",").length >= 3)
				mLocation.setText(address.split(",")[2]);
			else
				mLocation.setText(address);
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			// Request 0 carries the updated AttendBean from the remark screen; its records replace
			// the list.
			mAttendBean = (AttendBean)data.getSerializableExtra("AttendBean");
			mList.clear();
			mList.addAll(mAttendBean.getAttend());
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			String add = data.getStringExtra("data");
			if (add.split(",").length >= 3) {
				mLocation.setText(add.split(",")[2]);
				MarkerOptions markerOption = new MarkerOptions();
				double latitude = Double.parseDouble(add.split(",")[1]);
				double longitude = Double.parseDouble(add.split(",")[0]);
				LatLng lanlon = new LatLng(latitude, longitude);
				// aMap.clear removes every overlay, including the area marker and circle, before
				// the chosen point is drawn.
				aMap.clear();
				markerOption.position(lanlon);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_annotation));
				aMap.addMarker(markerOption);
				CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
						lanlon, 15);
				aMap.moveCamera(changeLatLng);
				// From here on address holds only the place name, not the coordinates.
				this.address = add.split(",")[2];
			} else {
				mLocation.setText(add);
				address = add;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AMap's MapView needs the activity's lifecycle events forwarded so it can pause, resume
		// and release its rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
