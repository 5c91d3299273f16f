/*
 * Runs the field sign-in screen: it locates the device, shows the position on an AMap map and in a
 * label, lists today's field sign-in records and posts new sign-ins. The location callback or a
 * manual pick from GpsActivity fills gps_LauLog and the label, and both the photo and sign buttons
 * check these before doing anything. Records reach the screen three ways: the initial load, the
 * remark screen's result and the sign-in response. All three land in mList, the list the adapter
 * shares, so each one changes that list in place and then notifies the adapter. Tapping a record
 * opens AttendOutDetailsActivity for it.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AttendOutAdapter;
import com.gartelio.yiqk.gapp.GpsActivity;
import com.gartelio.yiqk.model.AttendBean;
import com.gartelio.yiqk.model.AttendOutBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.LocationHelper;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendOutActivity extends BaseActivity implements
		View.OnClickListener {
	private Button out_sign;
	private ImageView take_photo;
	private ListView lv;

	private TextView mTitle,mLocation;
	/**
	 * This is the same list instance handed to the adapter in initView, so it is cleared and
	 * refilled in place rather than reassigned; a new list object would leave the adapter showing
	 * the old one.
	 */
	private List<AttendOutBean> mList;

	/**
	 * Holds coordinates as "lng,lat", since index 1 is parsed as latitude. It stays empty until a
	 * location arrives, and while it is empty both sign-in actions are blocked.
	 */
	private String gps_LauLog = "";
	
	private String mRemark;
	private AttendOutAdapter adapter;

	/**
	 * 地图相关
	 */
	private MapView mMapView;
	private LocationHelper mLocationHelper;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener and getLocation, because both use aMap, mLocation
		// and the list views that it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_out);
		initView(savedInstanceState);
		setListener();
		getLocation();
		getRecored();
	}

	private void setListener() {
		out_sign.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		// A map tap opens GpsActivity with state 2 under request code 1, and onActivityResult
		// turns the chosen point back into the label and marker.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				Intent intent = new Intent(AttendOutActivity.this,
						GpsActivity.class);
				intent.putExtra("state", 2);
				startActivityForResult(intent, 1);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AttendOutActivity.this,
						AttendOutDetailsActivity.class);
				// Only the four fields the details screen reads are copied into a fresh bean,
				// which is sent as the Serializable extra "bean".
				AttendOutBean attendOutBean = new AttendOutBean();
				attendOutBean.setPic(mList.get(arg2).getPic());
				attendOutBean.setAddress_out(mList.get(arg2).getAddress_out());
				attendOutBean.setRemark_out(mList.get(arg2).getRemark_out());
				attendOutBean.setAtime_out(mList.get(arg2).getAtime_out());
				intent.putExtra("bean",attendOutBean);
				startActivity(intent);
			}
		});
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) this.findViewById(R.id.textTitleName);
		mTitle.setText("外勤签到");
		out_sign = (Button) this.findViewById(R.id.out_sign);
		take_photo = (ImageView) this.findViewById(R.id.bt_takephoto);
		lv = (ListView) this.findViewById(R.id.out_sign_lv);
		mMapView = (MapView) this.findViewById(R.id.map_attend_out);
		// The MapView needs onCreate with the saved state before getMap is used; the lifecycle
		// overrides at the end forward the remaining calls.
		mMapView.onCreate(savedInstanceState);

		mLocation = (TextView) findViewById(R.id.attend_out_location);
		if (mMapView != null) {
			aMap = mMapView.getMap();
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}

		mList = new ArrayList<AttendOutBean>();
		adapter = new AttendOutAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_takephoto:
			// Blocks while the label reads the locating placeholder or the tap-to-relocate prompt.
			if(mLocation.getText().equals("正在定位中....")) {
				Toast.makeText(AttendOutActivity.this, "正在定位中,请稍等...", Toast.LENGTH_SHORT).show();
				break;
			}
			// The retry prompt is what the location callback writes when it gets no address or
			// coordinates, so the check treats it the same as having no coordinates.
			if(gps_LauLog.length() == 0 || mLocation.getText().equals("点击地图重新定位")) {
				Toast.makeText(AttendOutActivity.this, "点击地图重新定位", Toast.LENGTH_SHORT).show();
				break;
			}
			// The photo path goes through the remark screen, passing "lng,lat,label" and isOut.
			// Its result comes back under request code 0 with the updated records.
			Intent intent = new Intent(AttendOutActivity.this,
					AttendRemarkActivity.class);
			intent.putExtra("address", gps_LauLog + "," +mLocation.getText().toString());
			intent.putExtra("isOut", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.out_sign:
			if(mLocation.getText().equals("正在定位中....")) {
				Toast.makeText(AttendOutActivity.this, "正在定位中,请稍等...", Toast.LENGTH_SHORT).show();
				break;
			}
			if(gps_LauLog.length() == 0 || mLocation.getText().equals("点击地图重新定位")) {
				Toast.makeText(AttendOutActivity.this, "点击地图重新定位", Toast.LENGTH_SHORT).show();
				break;
			}
			// The plain sign button posts straight away, without going through the remark screen.
			SignIn();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String gps_address = data.getStringExtra("data");

			// The picked result is expected as "lng,lat,label". For example, "113.26,23.13,Main
			// Road" sets the label to "Main Road", sets gps_LauLog to "113.26,23.13" and puts the
			// marker at lat 23.13, lng 113.26. With fewer than three parts, the whole string
			// becomes the label and gps_LauLog keeps its previous value.
			String[] lat_lng = gps_address.split(",");
			if(lat_lng.length >= 3) {
				mLocation.setText(lat_lng[2]);
				gps_LauLog = lat_lng[0] + "," + lat_lng[1];

				MarkerOptions markerOption = new MarkerOptions();
				double lat = Double.parseDouble(lat_lng[1]);
				double lng = Double.parseDouble(lat_lng[0]);
				LatLng lanlon = new LatLng(lat, lng);
				// Clearing first removes earlier markers, so only the picked point stays on the
				// map.
				aMap.clear();
				markerOption.position(lanlon);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_annotation));

				aMap.addMarker(markerOption);
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
				aMap.moveCamera(cu);
			} else {
				mLocation.setText(gps_address);
			}

		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			// The remark screen returns an AttendBean, and its waiqin list replaces the records
			// currently shown.
			AttendBean bean = (AttendBean) data.getSerializableExtra("AttendBean");
			mList.clear();
			mList.addAll(bean.getWaiqin());
			adapter.notifyDataSetChanged();
		}
	}

	private void getLocation() {
		// The callback's gps_LauLog parameter shadows the field, which is why the assignment below
		// names AttendOutActivity.this explicitly.
		mLocationHelper = new LocationHelper(this, new LocationHelper.GDLocationListener() {
			@Override
			public void onLocation(PoiItem address, String gps_LauLog) {
				if (address != null && gps_LauLog != null) {
					AttendOutActivity.this.gps_LauLog = gps_LauLog;
					mLocation.setText(address.toString());
					MarkerOptions markerOption = new MarkerOptions();
					// The string is "lng,lat": index 1 is latitude and index 0 is longitude; the
					// camera then centres on the point at zoom 15.
					double lat = Double.parseDouble(gps_LauLog.split(",")[1]);
					double lng = Double.parseDouble(gps_LauLog.split(",")[0]);
					LatLng lanlon = new LatLng(lat, lng);
					markerOption.position(lanlon);
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_annotation));

					aMap.addMarker(markerOption);
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
					aMap.moveCamera(cu);
				} else {
					mLocation.setText("点击地图重新定位");
				}
			}
		});
	}

	/**
	 * Posts flag 1 with today's date as "yyyy-MM-dd" to fetch today's field records. It runs only
	 * from onCreate, when the list is still empty, so appending fills it from scratch.
	 */
	private void getRecored() {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("time", DateUtils.getNowDate("yyyy-MM-dd"));
		baseService.executePostRequest("/app/attend/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AttendOutActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.e("mwq", arg0.result);

						try {
							// fastjson maps the response body onto AttendBean. Only a non-empty
							// waiqin list is appended; an empty or missing one leaves the screen
							// as it was.
							AttendBean attendBean = JSON.parseObject(arg0.result,
									AttendBean.class);

							// Parse failures are logged and nothing else happens.
							if (!(attendBean.getWaiqin() == null || attendBean.getWaiqin().size() == 0)) {
								mList.addAll(attendBean.getWaiqin());
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							LogUtil.e(AttendOutActivity.class.toString(),
									e.getMessage());
						}

					}
				});
	}

	/**
	 * Posts flag 5 with today's date, the address as "lng,lat,label" (the format the details
	 * screen splits), the remark and the device ID from TelephonyManager.
	 */
	private void SignIn() {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();

		params.addBodyParameter("flag", "5");
		params.addBodyParameter("adate", DateUtils.getNowDate("yyyy-MM-dd"));
		params.addBodyParameter("address", gps_LauLog + "," + mLocation.getText().toString());
		params.addBodyParameter("remark", mRemark);
		params.addBodyParameter("phone_id", ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId());

		baseService.executePostRequest("/app/attend/a/data.php", params,
				new RequestCallBack<String>() {


					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AttendOutActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.e("mwq", arg0.result);
						JSONObject jObject;
						try {
							jObject = new JSONObject(arg0.result);

							// getString throws JSONException when "state" is absent. That case is
							// only printed below, so the user sees no toast. A state of "ok"
							// replaces the list with the returned waiqin array; any other state
							// shows the failure toast.
							if (jObject.getString("state").equals("ok")) {
								List<AttendOutBean> beans = JSON.parseArray(jObject.getJSONArray("waiqin")
												.toString(), AttendOutBean.class);
								mList.clear();
								mList.addAll(beans);
								adapter.notifyDataSetChanged();
								Toast.makeText(AttendOutActivity.this, "签到成功!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AttendOutActivity.this, "签到失败!", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * AMap's MapView must receive the activity lifecycle calls so that the map pauses, resumes,
	 * saves its state and releases its resources with the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
