/*
 * Obtains one high-accuracy position with the AMap location SDK, reverse-geocodes it, and hands
 * the nearest point of interest to a caller's listener. Construction starts the fix at once
 * through init; onLocationChanged turns a successful fix into a LatLonPoint and passes it to
 * getAddress, whose asynchronous answer arrives in onRegeocodeSearched. That callback builds a
 * "longitude,latitude" string from the first POI, notifies the listener and destroys the location
 * client.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

public class LocationHelper implements AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener {
	
	private AMapLocationClient mlocationClient;// 声明mlocationClient对象
	private AMapLocationClientOption mLocationOption;// 声明mLocationOption对象
	
	private GeocodeSearch geocoderSearch;// 逆地理编码查询
	
	private String gps_LauLog;//经纬度
	private LatLonPoint latLonPoint;//经纬度

	private Context mContext;
	private GDLocationListener mListener;
	
	/**
	 * City name of the latest successful fix; null until one arrives.
	 */
	public String city;


	/**
	 * Location starts inside the constructor, so the listener may be called any time after this
	 * returns.
	 */
	public LocationHelper(Context context,GDLocationListener listener) {
		this.mContext = context;
		this.mListener = listener;
		init();
	}

	/**
	 * Creates a fresh geocoder and client on each call, both reporting back to this object; the
	 * client is set to a single fix, so it stops on its own after one result.
	 */
	public void init() {
		geocoderSearch = new GeocodeSearch(mContext);
		geocoderSearch.setOnGeocodeSearchListener(this);
		mlocationClient = new AMapLocationClient(mContext);// 初始化mlocationClient对象
		mLocationOption = new AMapLocationClientOption();// 初始化mLocationOption对象
		mlocationClient.setLocationListener(this);// 设置定位回调监听
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 定位模式为高精度优先模式(同时使用网络定位和GPS定位,优先返回最高精度的定位结果,以及对应的地址描述信息.)
		mLocationOption.setOnceLocation(true); // 只定位一次
		mlocationClient.setLocationOption(mLocationOption);// 给定位客户端对象设置定位参数
		mlocationClient.startLocation();// 启动定位
	}
	
	/**
	 * Receives the first POI and its coordinates as "longitude,latitude"; called only when reverse
	 * geocoding succeeds with at least one POI.
	 */
	public interface GDLocationListener{
		public void onLocation(PoiItem loc,String gps_LauLog);
	}
	
	/**
	 * Error code 0 means a valid fix; only then is reverse geocoding started, so any other code
	 * ends the chain with a log line.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			city = amapLocation.getCity();
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			latLonPoint = new LatLonPoint(geoLat, geoLng);
			getAddress(latLonPoint);
			Log.e("AmapErr","Location ERR:" + amapLocation.getAddress());  
		} else {
			Log.e("AmapErr","Location ERR:" + amapLocation.getErrorCode());
		}
	}
	
	
    /** 
     * 重新启动定位 
     */ 
	public void restartLocation(){
		// The old client is destroyed before init builds a new one, so two clients are not left
		// running.
		stopLocation();
		init();
	}
	
    /** 
     * 停止定位 
     */  
	public void stopLocation(){
		if(mlocationClient!=null){
			  mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁  
			  mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。  
		}
		// Nulling the field makes a repeated stopLocation a no-op; the geocoder is kept, so a
		// reverse-geocode already in flight still completes.
		mlocationClient=null;
	}

	/**
	 * A non-zero rCode shows a short toast; a zero code with no address or no POIs only logs, and
	 * the listener is not called in either case.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null&&result.getRegeocodeAddress()!=null && result.getRegeocodeAddress().getFormatAddress() != null
					&& result.getRegeocodeAddress().getPois() != null && !result.getRegeocodeAddress().getPois().isEmpty()) {
				List<PoiItem> arrayList = result.getRegeocodeAddress().getPois();
				PoiItem poiItem = arrayList.get(0);
				// Coordinates come from the POI, not from the device fix, so they can differ from
				// it. Longitude 116.4 and latitude 39.9 give "116.4,39.9", longitude first.
				double longitude = poiItem.getLatLonPoint().getLongitude();
				double latitude = poiItem.getLatLonPoint().getLatitude();
				gps_LauLog=String.valueOf(longitude)+","+String.valueOf(latitude);
				mListener.onLocation(poiItem,gps_LauLog);
				// Stopping after delivery ends the session; a new lookup needs restartLocation.
				stopLocation();
			} else {
				Log.e("AmapErr","Location ERR:" + "定位数据为空!");
			}
		} else {
			Log.e("AmapErr","Location ERR:" + rCode);
			Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forward geocoding is never requested here, so this interface callback is left empty.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	/**
	 * Searches within 200 metres of the point using AMap coordinates; the answer comes back
	 * through onRegeocodeSearched, not as a return value.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
}
