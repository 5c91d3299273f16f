/*
 * Shows one attendance record passed in the starting intent: its time, remark, address text,
 * attached pictures and a map marker. setData reads the bean, lays out the pictures as one image
 * or a two- or three-column grid, and marks coordinates taken from the address text; without such
 * coordinates it asks LocationHelper for a position, whose callback adds its own marker. The
 * MapView must get onCreate with the saved state before its map is used, and the activity forwards
 * onResume, onPause, onSaveInstanceState and onDestroy to it. Tapping a picture opens
 * ImageActivity with the comma-joined picture paths.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.gartelio.yiqk.adapter.NineGridVeiwAdapter;
import com.gartelio.yiqk.model.AttendSelfBean;
import com.gartelio.yiqk.model.PicBean;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LocationHelper;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.ImageActivity;

/**
 * 签到详情界面
 * 
 * */
public class AttendDetailsActivity extends BaseActivity {

	private TextView mTitle, mTime, mAddress, mRemark;
	private GridView mGridView;
	private ImageView mPicture;
	private AMap aMap;
	private MapView mMapView;
	private Intent mIntent;
	private String mGps_LauLog,time,remark,address;
	private LocationHelper mLocationHelper;
	private int position;
	private Context mContext;
	private AttendSelfBean mBean;
	/**
	 * Rebuilt on every picture tap, so it holds only the paths for the latest tap.
	 */
	private StringBuffer pathStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_attend_out_details);
		mIntent = getIntent();
		// initView must run before setData, because setData writes to the views and to aMap, which
		// initView creates.
		initView(savedInstanceState);
		setListener();
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded from the activity so the map pauses,
		// resumes, saves its state and releases its resources along with the screen.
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

	/**
	 * 显示数据
	 * */
	private void setData() {
		
		// Requires the starting intent to carry an AttendSelfBean under "bean"; every field read
		// below comes from it.
		mBean = (AttendSelfBean) mIntent.getSerializableExtra("bean");
		time = mBean.getTime();
		address = mBean.getAddress();
		remark = mBean.getRemark();
		mRemark.setText(remark);
		mTime.setText(time);
		// An address "longitude,latitude,text" with numeric coordinates shows only the text, commas
		// included. For example, "116.40,39.90,X" displays "X". Any other
		// address is shown whole.
		String[] str = address.split(",", 3);
		boolean hasCoords = str.length >= 3 && AttendOutDetailsActivity.isNumber(str[0]) && AttendOutDetailsActivity.isNumber(str[1]);
		if (hasCoords) {
			mAddress.setText(str[2]);
		}else {
			mAddress.setText(address);
		}
		
		// A null or empty picture list hides both the single image and the grid.
		if (mBean.getImglist() == null || mBean.getImglist().size() == 0) {
			mGridView.setVisibility(View.GONE);
			mPicture.setVisibility(View.GONE);
		}else {
			final int size = mBean.getImglist().size();
			int width = DensityUtil.dip2px(mContext, 80);
			if (size == 1) {
				mPicture.setVisibility(View.VISIBLE);
				UtilsTool.imageload(mContext, mPicture, ((PicBean) mBean.getImglist().get(0)).getFile_real_path());
				mGridView.setVisibility(View.GONE);
			}else {
				mPicture.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// Exactly four pictures use two columns, 2 × 80 dp + 2 dp = 162 dp wide; two,
				// three or five or more use three columns, 3 × 80 dp + 4 dp = 244 dp. Height -2 is
				// WRAP_CONTENT.
				if (size == 4) {
					mGridView.setNumColumns(2);
					mGridView.setLayoutParams(new LinearLayout.LayoutParams(width * 2 + DensityUtil.dip2px(mContext, 2), -2));
				}else {
					mGridView.setNumColumns(3);
					mGridView.setLayoutParams(new LinearLayout.LayoutParams(width * 3 + DensityUtil.dip2px(mContext, 4), -2));
				}
				NineGridVeiwAdapter mGridVeiwAdapter = new NineGridVeiwAdapter(mBean.getImglist(), mContext, 2);
				mGridView.setAdapter(mGridVeiwAdapter);
			}
		}
		
		// With coordinates in the address the marker uses them directly; for "116.40,39.90,X"
		// mGps_LauLog becomes "116.40,39.90".
		if (hasCoords) {
			mGps_LauLog = str[0].concat(",").concat(str[1]);
			setMapMarker();
		}else {
			// setMapMarker adds a marker here only if mGps_LauLog already holds a value; the
			// location callback draws its own marker and stores the position.
			getLocation();
			setMapMarker();
		}
	}

	/**
	 * 定位一个点并显示
	 * */
	private void setMapMarker() {
		// mGps_LauLog is "longitude,latitude", so index 1 becomes the latitude and index 0 the
		// longitude; "116.40,39.90" gives LatLng(39.90, 116.40), shown at zoom level 15.
		if (address != null && mGps_LauLog != null) {
			MarkerOptions markerOption = new MarkerOptions();
			double t = Double.parseDouble(mGps_LauLog.split(",")[1]);
			double n = Double.parseDouble(mGps_LauLog.split(",")[0]);
			LatLng lanlon = new LatLng(t, n);
			markerOption.position(lanlon);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_annotation));
			aMap.addMarker(markerOption);
			CameraUpdate u = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
			aMap.moveCamera(u);
		}
	}

	private void setListener() {
		// Returning true for ACTION_MOVE consumes move events, so the grid does not scroll on its
		// own; taps still pass through.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every picture path is joined with a trailing comma after each, and the tapped
				// item's index is sent as "position"; this parameter shadows the field of the same
				// name.
				pathStr = new StringBuffer();
				pathStr.delete(0, pathStr.length());
				for (int i = 0; i < mBean.getImglist().size(); i++) {

					pathStr.append(((PicBean) mBean.getImglist().get(i)).getFile_real_path() + ",");
				}
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				mContext.startActivity(intent);
			}
		});
		mPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The single-image view sends only the first picture's path, followed by a comma,
				// together with the position field.
				pathStr = new StringBuffer();
				pathStr.delete(0, pathStr.length());
				pathStr.append(((PicBean) mBean.getImglist().get(0)).getFile_real_path() + ",");
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				mContext.startActivity(intent);
			}
		});
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("签到详情");
		mRemark = (TextView) findViewById(R.id.remark_details);
		mTime = (TextView) findViewById(R.id.time);
		mAddress = (TextView) findViewById(R.id.address);
		mGridView = (GridView) findViewById(R.id.attendout_img_gridView);
		mPicture = (ImageView) findViewById(R.id.attendout_img);
		mMapView = (MapView) findViewById(R.id.map_out_details);
		// The MapView needs onCreate with the saved state before getMap is called, or the map will
		// not load.
		mMapView.onCreate(savedInstanceState);// 此方法必须调用

		if (mMapView != null) {
			aMap = mMapView.getMap(); // 初始化地图对象，加载地图
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位模式，
		}
	}

	/**
	 * 定位
	 * */
	private void getLocation() {
		// The callback adds a marker only when both the place and the "longitude,latitude" string
		// are non-null, parsing them the same way as setMapMarker.
		mLocationHelper = new LocationHelper(this,
				new LocationHelper.GDLocationListener() {

					@Override
					public void onLocation(PoiItem address, String gps_LauLog) {
						if (address != null&&gps_LauLog != null) {
							MarkerOptions markerOption = new MarkerOptions();
							double t = Double.parseDouble(gps_LauLog.split(",")[1]);
							double n = Double.parseDouble(gps_LauLog.split(",")[0]);
							LatLng lanlon = new LatLng(t, n);
							markerOption.position(lanlon);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_annotation));
							aMap.addMarker(markerOption);
							CameraUpdate u = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
							aMap.moveCamera(u);
						}
						// The position string is stored even when null, while the address field is
						// replaced only when a place was returned.
						mGps_LauLog = gps_LauLog;
						if (address != null) {
							AttendDetailsActivity.this.address = address.toString();
						}
					}
				});
	}

}
