/*
 * Shows a map for one stored position. onCreate reads the LanLon extra and, when it splits into at
 * least two comma-separated parts, adds a marker and centres the camera there. The remaining
 * overrides pass each activity lifecycle call on to the MapView.
 */
package com.gartelio.yiqk.gapp;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;

/**
 * 查看表单里的位置：LanLon 为“经度,纬度”，在地图上标出；为空时不标
 */
public class LookGpsActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_gps);
		((TextView) findViewById(R.id.textTitleName)).setText("查看位置");
		mapView = (MapView) findViewById(R.id.lookgps_map);
		// The MapView must get onCreate with the saved state before getMap is called.
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		// An empty string splits into one element, so no marker is added. Parts beyond the second
		// are ignored.
		String[] split = getIntent().getStringExtra("LanLon").split(",");
		// 没有位置的记录只显示地图
		if (split.length >= 2) {
			// LatLng takes latitude first, so the second part comes first: "116.4,39.9" puts the
			// marker at latitude 39.9, longitude 116.4. A part that is not a number throws
			// NumberFormatException.
			LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
			aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_annotation)));
			// moveCamera jumps straight to zoom level 15 without animation.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		}
	}

	/** 地图要随页面的生命周期绘制和释放 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
