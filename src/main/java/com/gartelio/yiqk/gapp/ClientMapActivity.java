/*
 * Shows a map centred on the device's position and, below it, a list of clients that lie within a
 * chosen radius of the map centre. onCreate wires the views, sets up the map and asks for a single
 * location fix; the access request runs alongside it. A successful fix sets startLatlng, moves the
 * camera and sets touchFlag. From then on, every finished camera move re-centres startLatlng and
 * calls requestData. requestData posts the client kind (from state) to the server and hands the
 * parsed list to screenData, which filters by distance from startLatlng within num kilometres and
 * refreshes the adapter over the shared mList. requestPermission's reply decides whether the
 * title-bar toggle that flips state appears.
 */
package com.gartelio.yiqk.gapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ClientMapBean;
import com.gartelio.yiqk.model.ClientMapCompanyBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientMapActivity extends BaseActivity implements AMapLocationListener,LocationSource,OnClickListener{

	private MapView mapView;
	private AMap aMap;
	private PopupWindow mPopupWindow;
	private TextView mTitle,five,two,ten,empty,mClient;
	/**
	 * state is 0 or 1 and comes from the "state" intent extra; it picks the title wording and the
	 * "type" parameter sent to the server (0 sends "2", 1 sends "1"), and the title-right toggle
	 * flips it.
	 */
	private int state =0;
	/**
	 * Search radius in kilometres, one of 2, 5 or 10; screenData keeps clients whose distance is
	 * at most num*1000 metres. The default of 5 matches the initial title.
	 */
	private int num = 5;
	/**
	 * startLatlng is the reference point for all distances, set first by a location fix and then
	 * by each finished camera move; endLatlng is overwritten for every client checked.
	 */
	private LatLng startLatlng,endLatlng;
	private ListView lv;
	private ArrayList<ClientMapCompanyBean> mList;
	private ListAdapter adapter;
	/**
	 * Last parsed response; row clicks read its gappid and gappname, so rows do nothing while it
	 * is null.
	 */
	private ClientMapBean mapBean;
	/**
	 * Stays false until the first successful fix, so camera callbacks before then do not request
	 * data while startLatlng is still unset.
	 */
	private boolean touchFlag;
	private ProgressBar mBar;
	/**
	 * Makes the empty view attach only once, on the first response of any outcome, so the empty
	 * text does not show before anything has loaded.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_map);
		// Must run before the adapter is set because it assigns lv, and it calls mapView.onCreate,
		// which has to happen before init() asks the MapView for its map.
		initView(savedInstanceState);
		mList = new ArrayList<ClientMapCompanyBean>();
		adapter = new ListAdapter();
		lv.setAdapter(adapter);

		mTitle.setOnClickListener(this);
		init();
		// The access reply arrives independently of the location fix; until it does, mClient is
		// null and the title-right view has no click listener.
		requestPermission();
	}
	private void initView(Bundle savedInstanceState){
		state = getIntent().getIntExtra("state", 0);
		//进度条
		mBar = (ProgressBar) findViewById(R.id.client_map_pb);
		//textview 标题
		mTitle = (TextView) findViewById(R.id.textTitleName);
		if(state==0){
			mTitle.setText("附近五公里正式客户");
		}else {
			mTitle.setText("附近五公里潜在客户");
		}
		// The down arrow beside the title marks it as the trigger for the radius popup.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.navigationbar_arrow_down), null);
		//空数据显示
		empty = (TextView) findViewById(R.id.client_map_empty);
		//listview
		lv = (ListView) findViewById(R.id.client_map_lv);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.client_map_map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);

	}
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {//地图变化监听
			@Override
			public void onCameraChangeFinish(CameraPosition cp) {//地图变化完成
				// Requests go out only after a fix has set touchFlag; the new centre becomes the
				// distance origin for the next filtering.
				if(touchFlag){//首次定位完成后才按地图中心重新筛选
					Log.e("dxf", "=455==");
					startLatlng = new LatLng(cp.target.latitude, cp.target.longitude);
					requestData();
				}
			}
			@Override
			public void onCameraChange(CameraPosition arg0) {//地图位置变化
				
			}
		});
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(1);// 定位层类型
		location();
	}
	/**
	 * Builds the client only when none exists and asks for one high-accuracy fix. Without a
	 * network it only shows a toast, so touchFlag stays false and no client data is requested
	 * until a fix arrives.
	 */
	private void location(){
		//初始化定位
		if(mlocationClient==null){
			mlocationClient = new AMapLocationClient(this);
			//初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置定位一次
			mLocationOption.setOnceLocation(true);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			if(CheckNetwork.isOpenNetwork(this)){
				mlocationClient.startLocation();//启动定位
			}else{
				Toast.makeText(this, "无网络连接,请设置网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client while paused; onLocationChanged is then no longer
		// fed.
		deactivate();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	/**
	 * Set by the map through activate once the location layer is enabled; onLocationChanged passes
	 * each fix to it to draw the position marker.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {//aMapLocation 参数
		if (amapLocation != null) {
			// An error code of 0 marks a successful fix; any other code is only logged, leaving
			// startLatlng and touchFlag as they were.
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				startLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// Centres the camera on the fix at zoom level 15.
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(startLatlng, 15.0f);
				aMap.moveCamera(update);
				touchFlag = true;
			} else {
				// 输出错误码
				Log.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());
			}
		}
	}
	@Override
	public void activate(OnLocationChangedListener listener) {
		// A null listener is ignored, so an earlier listener stays in place.
		if (listener != null) {
			mListener = listener;
		}
	}
	@Override
	public void deactivate() {
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the client lets location() build a fresh one; in this code only setUpMap calls
		// location().
		mlocationClient = null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleName://标题
			showPop();
			break;
		// This case is reachable only after requestPermission registered mClient. Toggling resets
		// the radius to 5 km, swaps the labels and refilters around the current startLatlng.
		case R.id.textTitleRight://客户
			if(state==0){
				num = 5;
				state = 1;
				mClient.setText("正式客户");
				mTitle.setText("附近5公里潜在客户");
			}else {
				num = 5;
				state = 0;
				mClient.setText("潜在客户");
				mTitle.setText("附近5公里客户");
			}
			requestData();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the popup on first use only. Each call colours the current radius option red and the
	 * others white, and relabels the three options for the current client kind. The popup then
	 * appears under the title, 50dp plus the status-bar height from the top.
	 */
	private void showPop(){
		//init popup window
		if(mPopupWindow==null){
			View view = LayoutInflater.from(this).inflate(R.layout.pop_clientmap, null);
			five = (TextView) view.findViewById(R.id.pop_clientmap_five);
			ten = (TextView) view.findViewById(R.id.pop_clientmap_ten);
			two = (TextView) view.findViewById(R.id.pop_clientmap_two);
			
			mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			//控制所有触摸事件，设置焦点，获取焦点
			mPopupWindow.setFocusable(true);//让Popupwindow获取焦点，解决触摸事件
			//点击外部区域可关闭
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the window can dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//空白背景
			
			two.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					num = 2;
					// num is assigned before requestData runs, so the request already filters with
					// the new radius. A request is skipped only when the option text equals the
					// title. The initial title writes the number as a Chinese numeral rather than
					// the digit "5", so the first tap on the 5 km option still refilters.
					if(!((TextView) v).getText().equals(mTitle.getText())){
						requestData();
					}
					mTitle.setText(((TextView) v).getText());
					mPopupWindow.dismiss();
				}
			});
			five.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					num = 5;
					if(!((TextView) v).getText().equals(mTitle.getText())){
						requestData();
					}
					mTitle.setText(((TextView) v).getText());
					mPopupWindow.dismiss();
				}
			});
			ten.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					num = 10;
					if(!((TextView) v).getText().equals(mTitle.getText())){
						requestData();
					}
					mTitle.setText(((TextView) v).getText());
					mPopupWindow.dismiss();
				}
			});
		}
		// The else branch covers num == 10.
		if(num==5){
			five.setTextColor(Color.RED);
			ten.setTextColor(Color.WHITE);
			two.setTextColor(Color.WHITE);
		}else if(num==2){
			two.setTextColor(Color.RED);
			five.setTextColor(Color.WHITE);
			ten.setTextColor(Color.WHITE);
		}else {
			ten.setTextColor(Color.RED);
			five.setTextColor(Color.WHITE);
			two.setTextColor(Color.WHITE);
		}
		if(state==0){
			five.setText("附近5公里正式客户");
			ten.setText("附近10公里正式客户");
			two.setText("附近2公里正式客户");
		}else {
			five.setText("附近5公里潜在客户");
			ten.setText("附近10公里潜在客户");
			two.setText("附近2公里潜在客户");
		}
		// 显示在标题栏下方
		mPopupWindow.showAtLocation(mTitle, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())
				+ DensityUtil.getStatusBarHeight(this));
	}
	/**
	 * The server is sent only the client kind; the radius and centre are applied on the device by
	 * screenData, using the values of num and startLatlng at the moment the response arrives.
	 */
	private void requestData(){
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		if(state==0){
			params.addBodyParameter("type", "2");
		}else {
			params.addBodyParameter("type", "1");
		}
		service.executePostRequest("/gapp/gapp_auto/a/map.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				mBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("dxf", "--客户地图数据--"+data.result);
					try {
						mBar.setVisibility(View.GONE);
						mapBean = JSON.parseObject(data.result, ClientMapBean.class);
						// When data is missing, mList keeps its previous contents and nothing is
						// refreshed.
						if(mapBean!=null&&mapBean.getData()!=null){
							List<ClientMapCompanyBean> list = mapBean.getData();
							screenData(list);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mBar.setVisibility(View.GONE);
						// screenData clears mList before parsing each location, so a failure
						// part-way can leave a partial list; notifying keeps the ListView in step
						// with it.
						adapter.notifyDataSetChanged();
						if(isFirst){
							lv.setEmptyView(empty);
							isFirst = false;
						}
					}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mBar.setVisibility(View.GONE);
				if(isFirst){
					lv.setEmptyView(empty);
					isFirst = false;
				}
			}
		});
	}
	/**
	 * 客户地图权限
	 */
	private void requestPermission(){
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		service.executePostRequest("/gapp/gapp_auto/a/getCrmPriv.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("dxf", "请求客户地图权限成功");
				LogUtil.e("dxf", "--客户地图数据权限--"+data.result);
				try {
					JSONObject obj = new JSONObject(data.result);
					// State 0 shows the toggle only when "is_pcumtom" is "1", and state 1 only
					// when "is_cumtom" is "1". A missing key makes getString throw, which is
					// caught, and the toggle stays hidden.
					if(state==0&&obj.getString("is_pcumtom").equals("1")){
						mClient = (TextView) findViewById(R.id.textTitleRight);
						mClient.setText("潜在客户");
						mClient.setOnClickListener(ClientMapActivity.this);
					}else if(state==1&&obj.getString("is_cumtom").equals("1")){
						mClient = (TextView) findViewById(R.id.textTitleRight);
						mClient.setText("正式客户");
						mClient.setOnClickListener(ClientMapActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("dxf", "请求客户地图权限失败");
			}
		});
	}
	/**
	 * 筛选数据
	 */
	private void screenData(List<ClientMapCompanyBean> list){
		mList.clear();
		// The integer part uses only optional digits and the fraction is fixed at two places, e.g.
		// 850.456 m formats as "850.46" and 1234 m becomes 1.234, shown as "1.23" km.
		DecimalFormat df = new DecimalFormat("#####.00");
		for (int i = 0; i < list.size(); i++) {
			if(!TextUtils.isEmpty(list.get(i).getLocation())){
				// Location strings are "longitude,latitude", so index 1 is the latitude, e.g.
				// "116.40,39.90" gives LatLng(39.90, 116.40). A malformed string throws up to
				// onSuccess's catch.
				endLatlng = new LatLng(Double.parseDouble(list.get(i).getLocation().split(",")[1]), Double.parseDouble(list.get(i).getLocation().split(",")[0]));
				float range = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				LogUtil.e("dxf", "---"+range);
				// With num = 2 a client at 1999 m is kept and one at 2001 m is dropped; below 1000
				// m the range is shown in metres, otherwise in kilometres.
				if(range<=num*1000){
					if(range<1000){
						list.get(i).setRange(df.format(range)+"米");
					}else {
						list.get(i).setRange(df.format(range/1000)+"公里");
					}
					mList.add(list.get(i));
				}
			}
		}
		if(isFirst){
			lv.setEmptyView(empty);
			isFirst = false;
		}
		// The list is invalidated rather than just notified, even when mList ended up empty.
		adapter.notifyDataSetInvalidated();
	}
	/**
	 * listview 适配器
	 */
	class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Reuses recycled rows through the holder kept in the view's tag, so findViewById runs
			// only when a row is first inflated.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(ClientMapActivity.this, R.layout.item_client_map, null);
				holder.company = (TextView) convertView.findViewById(R.id.item_clientmap_company);
				holder.address = (TextView) convertView.findViewById(R.id.item_clientmap_address);
				holder.range = (TextView) convertView.findViewById(R.id.item_clientmap_range);
				convertView.setTag(holder);
			}else {
				holder =(ViewHolder) convertView.getTag();
			}
			holder.company.setText(mList.get(position).getName());
			holder.address.setText(mList.get(position).getAddress());
			holder.range.setText(mList.get(position).getRange());
			// A fresh listener is attached on each bind and captures that bind's position, so
			// recycled rows open the client now shown in them.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mapBean!=null){
						Intent intent = new Intent(ClientMapActivity.this, ClientDetailActivity.class);
						// The company-level ids come from the whole response, while "did"
						// identifies the clicked client; the edit, delete and new flags are always
						// "1".
						intent.putExtra("gapp_id", mapBean.getGappid());
						intent.putExtra("gapp_name", mapBean.getGappname());
						intent.putExtra("did", mList.get(position).getDid());
						intent.putExtra("is_edit", "1");
						intent.putExtra("is_delete", "1");
						intent.putExtra("is_new", "1");
						intent.putExtra("aflag", false);//正式客户，潜在客户详情判断标志 
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView company,address,range;
		}
	}
}
