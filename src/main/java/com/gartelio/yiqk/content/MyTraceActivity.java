package com.gartelio.yiqk.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.LocationBean;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.model.TraceBean;
import com.gartelio.yiqk.service.LocationService;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.CircleView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTraceActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener,AMap.OnMarkerClickListener{
	private Context mContext;
	private ImageView mBack;
	private TextView mHand;
	private TextView mQuery;
	private TextView mTime;
	private TextView mTitle;
	private TextView mSet;
	private ToggleButton mCheckBox;
	private MapView mapView;
	private AMap aMap;
	private double  latitude;
	private double longitude;
	private String currSnippet;// 当前标记的snippet
	private Marker currMarker;// 当前标记
	private LoginBean userBean;
	private PolylineOptions polyline;
	/**
	 * Markers drawn so far, from history and live fixes together.
	 */
	private int count=0;
	private LatLng startLatlng;
	private LatLng endLatlng;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private AMapLocationClient mapLocationClient;
	private AlertDialog.Builder builder;
	private AlertDialog mAlertDialog;
	private String mFootid;
	/**
	 * One minute in milliseconds, multiplied by intervalTime.
	 */
	private long time = 60000;//60s
	/**
	 * True only when showing your own trace. It gates marker tracking and the hand-off to the
	 * service.
	 */
	private boolean locationFlag=true;
	private boolean isClose;
    /**
     * Minutes between fixes. Replaced by the server value and by the dialog.
     */
    private int intervalTime = 5;
	private float dimension;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrace);
		mContext = this;
		initView(savedInstanceState);
		setListener();
		initData();
	}

	private void initData() {
		// While this screen shows your own trace it does the periodic tracking itself; onDestroy
		// starts the background service again with the current state.
		if (!getIntent().hasExtra("data")) {
			stopService(new Intent(mContext,LocationService.class));
		}
		// One options object collects every point, and each addPolyline draws the whole path so
		// far as a new overlay.
		polyline=new PolylineOptions().color(Color.parseColor("#FF2AE3AD"));// 设置线条 颜色
		// The marker bubble is 20 dp converted to pixels, e.g. 40 px at density 2.
		dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20.0f, mContext.getResources().getDisplayMetrics());
		init();
        // The "data" extra means someone else's saved trace is shown. It is read-only: no live
        // tracking, no check-in, no interval fetch.
        if (getIntent().hasExtra("data")) {
    		locationFlag=false;
        	TraceBean bean=(TraceBean) getIntent().getSerializableExtra("data");
        	requestData(bean,false);
        	mTime.setVisibility(View.VISIBLE);
        	mTime.setText(bean.getTime());
        	mQuery.setVisibility(View.GONE);
        	mCheckBox.setVisibility(View.GONE);
        	mTitle.setText(bean.getName()+"足迹");
        	mTitle.setVisibility(View.VISIBLE);
        	findViewById(R.id.mytrace_ll).setVisibility(View.GONE);
		}else {
			// Without an extra, the logged-in user's trace for today is loaded.
			TraceBean bean=new TraceBean();
			String now = DateUtils.getNowDate("yyyy-MM-dd");
			bean.setTime(now);
			bean.setUid(userBean.getUid());
			bean.setDname(userBean.getDname());
			bean.setName(userBean.getName());
			requestData(bean,true);
		}

	}

	private void initView(Bundle savedInstanceState) {
		userBean = (LoginBean) ACache.get(getApplicationContext())
				.getAsObject("userBean");
		mTitle=(TextView) findViewById(R.id.mytrace_foot);
		mBack=(ImageView) findViewById(R.id.mytrace_back);
		mTime=(TextView) findViewById(R.id.mytrace_time);
		mHand=(TextView) findViewById(R.id.mytrace_hand);
		mSet=(TextView) findViewById(R.id.mytrace_set);
		mCheckBox=(ToggleButton) findViewById(R.id.mytrace_tog);
		mapView=(MapView) findViewById(R.id.mytrace_map);
		mapView.onCreate(savedInstanceState);
		mQuery=(TextView) findViewById(R.id.mytrace_query);
		// The "foot" setting stores the toggle. isClose mirrors it so questSetTime knows whether
		// to start tracking.
		boolean loadBool = Cfg.loadBool(mContext, "foot");
		if (!loadBool) {
			isClose=true;
		}
		mCheckBox.setChecked(loadBool);
		// The listener is attached after setChecked, so restoring the saved state does not save it
		// again or start location.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {// 选中
    				Log.e("dxf", "--选中--");
    				isClose=false;
    				Cfg.saveBool(mContext, "foot", true);
    				mHand.setTextColor(Color.parseColor("#FF0098FE"));
    				mHand.setClickable(true);
    				if (mlocationClient==null) {
						location();
					}else {
						mlocationClient.startLocation();
					}
				} else {// 不选中
					Log.e("dxf", "--不选中--");
					Cfg.saveBool(mContext, "foot", false);
					mHand.setTextColor(Color.parseColor("#FF808080"));
					mHand.setClickable(false);
					if (mlocationClient!=null) {
						mlocationClient.stopLocation();
					}
				}
			}
		});
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mQuery.setOnClickListener(this);
		mHand.setOnClickListener(this);
		mSet.setOnClickListener(this);
		if (!mCheckBox.isChecked()) {
			mHand.setTextColor(Color.parseColor("#FF808080"));
			mHand.setClickable(false);
		}
		// Non-admins cannot open the interval dialog.
		if (userBean.getIs_admin().equals("0")) {
			mSet.setTextColor(Color.parseColor("#FF808080"));
			mSet.setClickable(false);
		}
	
	}

	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 默认定位图标的显示
			aMap.getUiSettings().setCompassEnabled(true); // 显示指南针
			aMap.setOnMarkerClickListener(this);//添加标记点击事件
			aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					// Tapping empty map closes any open info window.
					List<Marker> markers = aMap.getMapScreenMarkers();
					for (int i = 0; i < markers.size(); i++) {
						if (markers.get(i).isInfoWindowShown()) {
							markers.get(i).hideInfoWindow();
						}
					}

				}
			});

		}
	}
	private void location() {
		 
    	 // The periodic client is built only once. While it exists, this method returns without
    	 // changing anything.
    	 if (mlocationClient==null) {
    		 mlocationClient = new AMapLocationClient(this);
    		 mLocationOption = new AMapLocationClientOption();
             //设置定位监听
    		 mlocationClient.setLocationListener(this);
             //设置为高精度定位模式
             mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
             //设置定位参数
             mLocationOption.setOnceLocation(false);
             // The interval is in milliseconds: one minute in ms times intervalTime minutes, so
             // the default 5 gives 60000 × 5 = 300000 ms, a fix every five minutes.
             mLocationOption.setInterval(time*intervalTime);
             mlocationClient.setLocationOption(mLocationOption);
             if (CheckNetwork.isOpenNetwork(this)) {
            	 // The client is built even with tracking off, but only starts when the toggle is
            	 // on. The toggle listener starts it later.
            	 if (mCheckBox.isChecked()) {
					mlocationClient.startLocation();
				}
			}else {
				Toast.makeText(this, "无网络连接,请设置网络", Toast.LENGTH_SHORT).show();
			}
             // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
             // 注意设置合适的定位时间的间隔，并且在合适的时间调用stopLocation()方法来取消定位请求
             // 在定位结束后，在合适的生命周期调用onDestroy()方法
             // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.mytrace_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.mytrace_query:
			intent=new Intent(this, QueryTraceInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.mytrace_hand:
			// The check-in uses its own one-shot client, built on the first tap. Later taps reuse
			// it and skip the network check.
			if (mapLocationClient==null) {
				mapLocationClient = new AMapLocationClient(this);
				AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
	            //设置定位监听
				mapLocationClient.setLocationListener(new AMapLocationListener() {
					@Override
					public void onLocationChanged(final AMapLocation amapLocation) {
	    				if (amapLocation != null) {
	    					if (amapLocation.getErrorCode() == 0) {
	    						// The marker and line are drawn only after the server returns
	    						// state "1". A failed upload leaves the map unchanged.
	    						upLoadLocation(String.valueOf(amapLocation.getLongitude()), String.valueOf(amapLocation.getLatitude()),amapLocation.getAddress(),new addMarkerCallBack() {
	    							@Override
	    							public void callBack() {
	    								addMarker(amapLocation, userBean.getName(),userBean.getPname());
										count ++;
										polyline.add(new LatLng(amapLocation
												.getLatitude(), amapLocation
												.getLongitude()));// 添加轨迹点坐标
										aMap.addPolyline(polyline);// 添加轨迹线
    									Toast.makeText(mContext, "踩了一脚!", Toast.LENGTH_SHORT).show();
										LogUtil.e("dxf", "-手签经度--"+amapLocation
												.getLongitude()+"-纬度-"+amapLocation
												.getLatitude());
	    							}
	    						});
							} else {
								LogUtil.e("AmapErr", "Location ERR:"+ amapLocation.getErrorCode());
							}
	    				}
					}
				});
	             //设置定位参数
	            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	            mLocationOption.setOnceLocation(true);
	            mapLocationClient.setLocationOption(mLocationOption);
	            if (CheckNetwork.isOpenNetwork(this)) {
					mapLocationClient.startLocation();
				}else {
					Toast.makeText(this, "无网络连接,请设置网络", Toast.LENGTH_SHORT).show();
				}
			}else {
				mapLocationClient.startLocation();
			}
			break; 
		case R.id.mytrace_set:
			showTimeDialog();
			break;
			
		default:
			break;
		}
	}
	

	@Override
	public void onLocationChanged(final AMapLocation amapLocation) {
		if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
            	//定位成功回调信息，设置相关消息
               latitude=amapLocation.getLatitude();
               longitude=amapLocation.getLongitude();
               float distance=0;
               // startLatlng is set only by live uploads, never by points loaded from history, so
               // the first fix after opening the screen is always uploaded.
               if (startLatlng!=null) {
            	   endLatlng=new LatLng(latitude, longitude);
            	   distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
			         // Fixes within 50 metres of the last uploaded point add no new point; they
			         // only extend the stay time of the point in mFootid. A move of more than 50 m
			         // uploads a new point.
			         if (distance>50) {
			        	 	// 将当前位置信息上传
			        	 	upLoadLocation(String.valueOf(longitude), String.valueOf(latitude),amapLocation.getAddress(),new addMarkerCallBack() {
	    							@Override
	    							public void callBack() {
	    	    						addMarker(amapLocation, userBean.getName(),userBean.getPname());
	    	    						count ++;
	    	    						polyline.add(new LatLng(latitude, longitude));// 添加轨迹点坐标
	    	    						aMap.addPolyline(polyline);// 添加轨迹线
	    								// startLatlng moves only after the server accepts the
	    								// point, so after a failed upload the next fix is still
	    								// measured from the older point.
	    								startLatlng=new LatLng(latitude, longitude);
	    							}
	    						});
					 } else {
						LogUtil.e("dxf", "--更新时间--");
						updateTime(mFootid);
					 }
			   }else {
				upLoadLocation(String.valueOf(longitude), String.valueOf(latitude),amapLocation.getAddress(),new addMarkerCallBack() {
					@Override
					public void callBack() {
	    						addMarker(amapLocation, userBean.getName(),userBean.getPname());
	    						count ++;
	    						polyline.add(new LatLng(latitude, longitude));// 添加轨迹点坐标
	    						aMap.addPolyline(polyline);// 添加轨迹线
	    						startLatlng=new LatLng(latitude, longitude);
					}
				});
			   }
               LogUtil.e("dxf","-经度-"+count+"-"+amapLocation.getLongitude()+"-纬度-"+amapLocation.getLatitude());

            } else {
                //显示错误信息ErrCode是错误码
                LogUtil.e("AmapErr","Location ERR:" +  amapLocation.getErrorCode());
            }
        }
	}
	// 显示标记信息窗口
	public void addMarker(AMapLocation location,String name,String pName) {
		MarkerOptions markerOption = new MarkerOptions();
		LatLng lanlon = new LatLng(location.getLatitude(), location.getLongitude());
		markerOption.position(lanlon);
		markerOption.title(name)
				.snippet(pName+"\n"+location.getAddress()+"\n时间:"+ DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss"));
		markerOption.draggable(true);
		// count is the number of markers drawn before this one, so the first point gets the flag
		// icon and later ones show their 1-based position, e.g. count 4 gives label "5".
		if (count==0) {
			markerOption
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.footflag));
		}else {
			CircleView view=new CircleView(mContext);
			// From label 100 upward the three digits no longer fit the fixed 20 dp square, so the
			// bubble wraps its content.
			if (count>=99) {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						 ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			}else {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						(int)dimension, (int)dimension));
			}
			view.setPadding(1, 1, 1, 1);
			view.setText(String.valueOf(count+1));
			view.setGravity(Gravity.CENTER);
			view.setBackgroundColor(Color.parseColor("#fff62355"));
			view.setTextColor(Color.WHITE);
			markerOption
			.icon(BitmapDescriptorFactory.fromView(view));
		}
	
		aMap.addMarker(markerOption);
		CameraUpdate changeLatLng = CameraUpdateFactory
				.newLatLngZoom(lanlon, 15);
		aMap.moveCamera(changeLatLng);
		// Only on your own trace is the newest marker remembered, so updateTime can add the stay
		// time to its snippet and recolour it. The newest marker is taken as the last entry of the
		// on-screen marker list.
		if (locationFlag) {
			currSnippet = markerOption.getSnippet();
			currMarker = aMap.getMapScreenMarkers().get(aMap.getMapScreenMarkers().size()-1);
		}
	}
	// 显示标记信息窗口
	public void addMarker(LocationBean locationBean,TraceBean traceBean) {
		MarkerOptions markerOption = new MarkerOptions();
		LatLng lanlon = new LatLng(Double.parseDouble(locationBean.getLat()), Double.parseDouble(locationBean.getLng()));
		markerOption.position(lanlon);
		String msg=traceBean.getDname() + "\n"
				+locationBean.getLocation() + "\n"+"时间:" + locationBean.getTime();
		if (!TextUtils.isEmpty(locationBean.getResidence_time())) {
			// residence_time is in minutes. 60 and above is shown as hours and minutes, e.g. 135
			// gives 2时15分. Zero adds no stay line.
			if (Integer.parseInt(locationBean.getResidence_time())>59) {
				int hour=Integer.parseInt(locationBean.getResidence_time())/60;
				int min=Integer.parseInt(locationBean.getResidence_time())%60;
				markerOption.title(traceBean.getName())
				.snippet(msg+"\n"+"驻留时间:"+hour+"时"+min+"分");
			}else if (Integer.parseInt(locationBean.getResidence_time())>0) {
				markerOption.title(traceBean.getName())
				.snippet(msg+"\n"+"驻留时间:"+locationBean.getResidence_time()+"分");
			}else {
				markerOption.title(traceBean.getName())
				.snippet(msg);
			}
			
		}
		if (TextUtils.isEmpty(locationBean.getResidence_time())) {
			markerOption.title(traceBean.getName())
			.snippet(msg);
		}
		markerOption.draggable(true);
		if (count==0) {
			markerOption
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.footflag));
		}else {
			CircleView view=new CircleView(mContext);
			if (count>=99) {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						 ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			}else {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						(int)dimension, (int)dimension));
			}
			view.setPadding(1, 1, 1, 1);
			view.setGravity(Gravity.CENTER);
			view.setText(String.valueOf(count+1));
			if (!TextUtils.isEmpty(locationBean.getResidence_time())
					&&Integer.parseInt(locationBean.getResidence_time())>0) {
				// Orange marks a point where time was spent, red a point just passed.
				view.setBackgroundColor(Color.parseColor("#ffff9146"));
			}else {
				view.setBackgroundColor(Color.parseColor("#fff62355"));
			}
			view.setTextColor(Color.WHITE);
			markerOption
			.icon(BitmapDescriptorFactory.fromView(view));

		}
		aMap.addMarker(markerOption);
		CameraUpdate changeLatLng = CameraUpdateFactory
				.newLatLngZoom(lanlon, 15);
		aMap.moveCamera(changeLatLng);
		
	}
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
		deactivate();
		if (mapLocationClient != null) {
			mapLocationClient.stopLocation();
			mapLocationClient.onDestroy();
			mapLocationClient = null;
		}
		// Only your own trace with tracking on is passed to the background service: the interval
		// in minutes, and once a point was uploaded, its coordinates and id so the service can
		// keep measuring distance and stay time from it.
		if (mCheckBox.isChecked()&&locationFlag) {
			/* 后台开启定位 */
			Intent intent=new Intent(this,LocationService.class);
			intent.putExtra("time", intervalTime);
			if (startLatlng!=null) {
				intent.putExtra("lat", startLatlng.latitude);
				intent.putExtra("lon", startLatlng.longitude);
				intent.putExtra("id", mFootid);
			}
			startService(intent);
		}
	}
	
	/**
	 * Stops and releases only the periodic client. Setting it to null lets location() build a new
	 * one.
	 */
	public void deactivate() {

        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
		mlocationClient = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default handling, which shows the info
		// window.
		return false;
	}
	private void upLoadLocation(String lng,String lat,String location,final addMarkerCallBack callBack) {
		BaseService baseService = new BaseService(this);
		RequestParams params=new RequestParams();
		// The flag picks the server operation. This code uses 1 to add a point, 3 for a day's
		// points, 5 to refresh stay time, 6 to read the interval and 7 to save it.
		params.addBodyParameter("flag", "1");
		// Unix seconds. A new point has equal create and update times.
		long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("create_time", String.valueOf(time));
		params.addBodyParameter("update_time", String.valueOf(time));
		params.addBodyParameter("lng", lng);
		params.addBodyParameter("lat",lat);
		params.addBodyParameter("location",location);
		baseService.executePostRequest("/app/foot/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
					Log.e("dxf", "--后台返回--"+data.result);
				JSONObject object=new JSONObject(data.result); 
				if (object.getString("state").equals("1")) {
					LogUtil.e("dxf", "-上传成功-");
					// The id of the last accepted point is used by updateTime and handed to the
					// background service.
					mFootid = object.getString("id");
					callBack.callBack();
				} else {
					LogUtil.e("dxf", "-上传失败-");
					Toast.makeText(mContext, "服务器开小差了~ ~", Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e) {
				e.printStackTrace();
				}
				}
				@Override
			public void onFailure(HttpException error, String msg) {
					Toast.makeText(mContext, "服务器开小差了~ ~", Toast.LENGTH_SHORT).show();
				}
		});
	}

	private void requestData( final TraceBean bean,final boolean isLocation) {
		BaseService baseService = new BaseService(this);
		RequestParams params=new RequestParams();
	   	params.addBodyParameter("flag", "3");
		params.addBodyParameter("day", bean.getTime());
		// The day is fetched under the trace owner's uid, which may not be the logged-in user.
		baseService.executePostRequest("/app/foot/a/data.php", params,bean.getUid(), new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("dxf", "--数据--"+data.result);
				 try {
					dialog.closeProgressDialog();
					// The response is a JSON array of points in order. Each point is drawn and
					// count grows, so live points continue the numbering. A bad coordinate throws,
					// and the broad catch stops drawing at that point.
					List<LocationBean> mList=JSONArray.parseArray(data.result, LocationBean.class);
					if (mList!=null) {
						for (int i = 0; i < mList.size(); i++) {
		    					addMarker(mList.get(i),bean);
		    					count ++;
		    					polyline.add(new LatLng(Double.parseDouble(mList.get(i).getLat()), 
		    							Double.parseDouble(mList.get(i).getLng())));// 添加轨迹点坐标
		    					aMap.addPolyline(polyline);// 添加轨迹线
		    					}	
					}
					// Both branches fetch the interval with flag 6. When tracking is off, the user
					// is also prompted to turn it on.
					if (isLocation&&mCheckBox.isChecked()) {
						questSetTime("6");	
					}else if(isLocation&&!mCheckBox.isChecked()){
						questSetTime("6");	
						Toast.makeText(mContext, "开启定位,留下足迹", Toast.LENGTH_SHORT).show();
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(mContext, "服务器开小差了~ ~", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void updateTime(String id) {
		BaseService baseService = new BaseService(this);
		RequestParams params=new RequestParams();
	   	params.addBodyParameter("flag", "5");
	   	params.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis()/1000));
	   	params.addBodyParameter("id", id);
		baseService.executePostRequest("/app/foot/a/data.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("dxf","--更新时间--"+ data.result);
				JSONObject object;
				try {
					object = new JSONObject(data.result);
					if (object.getString("state").equals("1")) {
						LogUtil.e("dxf", "-更新成功-");
						String residence_time = object.getString("residence_time");
						if (!TextUtils.isEmpty(residence_time)) {
							// Same minutes-to-hours split as in addMarker, e.g. 75 gives 1时15分.
							if (Integer.parseInt(residence_time) > 59) {
								int hour = Integer.parseInt(residence_time) / 60;
								int minute = Integer.parseInt(residence_time) % 60;
								currMarker.setSnippet(currSnippet + "\n" + "驻留时间:"+ hour + "时" + minute + "分");
							} else {
								currMarker.setSnippet(currSnippet + "\n" + "驻留时间:"+ residence_time + "分");
							}
							CircleView view=new CircleView(mContext);
                            // By now count has already been increased past the current marker, so
                            // the label is count itself and the width threshold is 100. This
                            // matches count + 1 and 99 in addMarker, so labels of 100 and up get a
                            // wrap-content bubble.
                            if (count>=100) {
                                view.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
                            }else {
                                view.setLayoutParams(new ViewGroup.LayoutParams(
                                        (int)dimension, (int)dimension));
                            }
                            view.setPadding(1, 1, 1, 1);
                            view.setGravity(Gravity.CENTER);
                            // Same number the current marker showed when it was drawn, because
                            // count was increased right after it.
                            view.setText(String.valueOf(count));
                            view.setBackgroundColor(Color.parseColor("#ffff9146"));
                            view.setTextColor(Color.WHITE);
                            currMarker.setIcon(BitmapDescriptorFactory.fromView(view));
						}

					} else {
						LogUtil.e("dxf", "-更新失败-");	
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	private void questSetTime(final String flag) {
		BaseService baseService = new BaseService(this);
		RequestParams params=new RequestParams();
	   	params.addBodyParameter("flag", flag);
	   	// Only saving (flag 7) sends the interval. Flag 6 reads it back.
	   	if (flag.equals("7")) {
	   	params.addBodyParameter("time", String.valueOf(intervalTime));	
		}
	   	
		baseService.executePostRequest("/app/foot/a/data.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("dxf", "--上传设置时间--"+data.result);
				JSONObject object;
				try {
					object = new JSONObject(data.result);
					if (flag.equals("7")) {
						if (object.getString("state").equals("1")) {
							LogUtil.e("dxf", "--intervalTime--"+intervalTime);
							Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
						}else {
							LogUtil.e("dxf", "--intervalTime--"+intervalTime);
							Toast.makeText(mContext, "设置时间和上次一样,请重新设置", Toast.LENGTH_SHORT).show();
						}	
					}else {
                        // The server interval is in minutes. A value that is not a number falls
                        // back to 5. Location starts only when the toggle is on.
                        String time = object.getString("time");
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                intervalTime = Integer.parseInt(time);
                                if (!isClose) {
                                    location();
                                }
                            } catch (Exception e) {
                                intervalTime =5;
                                if (!isClose) {
                                    location();
                                }
                            }

                        }
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "服务器开小差了~ ~", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private interface addMarkerCallBack{
		public void callBack();
	}
	
	/**
	 * The builder and dialog are created once, so the preselected item reflects intervalTime at
	 * first opening.
	 */
	private void showTimeDialog(){
		  if (builder==null) {
		   builder=new AlertDialog.Builder(this);
		   builder.setTitle("设置时间间隔");
		   final CharSequence[] items={"1分钟", "3分钟", "5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "60分钟",
		                               "90分钟", "120分钟", "180分钟", "300分钟", "600分钟"};
		   // 找到当前间隔对应的选项
		  int i;
		  final int[] picked={-1};
			// Finds the item whose minute count equals intervalTime, e.g. 5 gives index 2.
			for (i = 0; i < items.length; i++) {
				String string = items[i].toString().replace("分钟", "");
				if (string.equals(String.valueOf(intervalTime))) {
					break;
				}
			}
		   builder.setSingleChoiceItems(items, i , new  DialogInterface.OnClickListener() {   
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Picking an item only records the choice. OK applies it to intervalTime and sends
		    	// it to the server; cancel only closes the dialog.
		    	picked[0]=which;
		       }
		         });  
		    builder.setPositiveButton("确定", new  DialogInterface.OnClickListener() {  
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	if (picked[0]>=0) {
		    		intervalTime=Integer.parseInt(items[picked[0]].toString().replace("分钟", ""));
		    	}
		    	 questSetTime("7");	
		      }  
		    });  
		        builder.setNegativeButton("取消",  new  DialogInterface.OnClickListener() {  
		          @Override
		          public void onClick(DialogInterface dialog, int which) {  
		           dialog.dismiss();  
		          }  
		         });
		  mAlertDialog=builder.create();
		  }
		  mAlertDialog.show();
	}

	
}
