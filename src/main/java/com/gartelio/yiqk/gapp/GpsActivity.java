/*
 * Lets the user pick a place on an AMap map and returns it in a form chosen by the integer "state"
 * extra. A one-shot location fix, a "LanLon" extra or a finished camera move calls getAddress,
 * whose reverse-geocode answer in onRegeocodeSearched fills mList with nearby POIs; a keyword
 * search fills it through onPoiSearched instead. mList and mBooleans are parallel lists of equal
 * length with at most one true entry, and ListAdapter draws them and moves that selection. Tapping
 * the title-bar button turns the selected entry into an activity result or, in state 3, a chat
 * location message, then finishes.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.MyApplication;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.ClearEditText;

import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

public class GpsActivity extends BaseActivity implements
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private TextView mTitle;
    private TextView mOK;
    private PoiSearch.Query query;
    private ListView lv;
    private ListAdapter adapter;
    /**
     * Candidate places shown in the list; each index matches the same index in mBooleans, which
     * marks the selected row.
     */
    private ArrayList<PoiItem> mList;
    private ArrayList<Boolean> mBooleans;
    private ClearEditText clearEditText;
    /**
     * City used by keyword searches; it starts at a fixed default and is replaced by the city code
     * of each successful fix in onLocationChanged.
     */
    private String cityCode = "010";
    private ImageView iv;

    //定位需要的声明
    private AMapLocationClient mlocationClient;//定位发起端
    private AMapLocationClientOption mLocationOption;//定位参数


    private String col_id;
    /**
     * Read in initView with default 1: 1 returns "lng,lat|text" plus col_id, 2 hides a layout and
     * skips camera-driven lookups, 3 sends a LocationMessage through MyApplication.mCallback, 4
     * returns "lng,lat,text" with a search hint.
     */
    private int state = 0;
    /**
     * Cleared whenever the code itself moves the camera or refreshes the list, so the next
     * onCameraChangeFinish skips its reverse geocode; that listener sets it back to true each
     * time.
     */
    private boolean touchFlag = true;
    private LinearLayout ll;
    /**
     * Lets only the first reverse-geocode result recenter the map, so later lookups from drags do
     * not snap the view.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        // Must run before the listeners below because it binds the views they use and reads state.
        initView(savedInstanceState);
        mList = new ArrayList<>();
        mBooleans = new ArrayList<>();
        adapter = new ListAdapter();
        lv.setAdapter(adapter);

        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Two characters or fewer are rejected, e.g. "ab" shows a toast while "abc"
                    // starts a search.
                    if (clearEditText.length() <= 2) {
                        Toast.makeText(GpsActivity.this, "请输入大于两个字符，进行搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        // Results are limited to cityCode, so they follow the last located city,
                        // and arrive in onPoiSearched.
                        query = new PoiSearch.Query(clearEditText.getText().toString(), "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                        PoiSearch poiSearch = new PoiSearch(GpsActivity.this, query);
                        poiSearch.setOnPoiSearchListener(GpsActivity.this);
                        poiSearch.searchPOIAsyn();// 异步搜索

                        // peekDecorView returns null before the window has a decor view, hence the
                        // check.
                        View view = getWindow().peekDecorView();//隐藏键盘
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    // Consumes the search or Enter action whether or not a search started, so the
                    // default editor action does not also run.
                    return true;
                }
                return false;
            }
        });

        mOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first true entry is used; with nothing selected, e.g. an empty list,
                // the click does nothing and the activity stays open.
                for (int i = 0; i < mBooleans.size(); i++) {
                    if (mBooleans.get(i)) {
                        Intent data = new Intent();
                        if (state == 1) {
                            // Example: a POI at longitude 116.4, latitude 39.9 gives "116.4,39.9|"
                            // followed by the item's toString() text, with col_id echoed back.
                            data.putExtra("data", mList.get(i).getLatLonPoint().getLongitude() + "," + mList.get(i).getLatLonPoint().getLatitude() + "|" + mList.get(i).toString());
                            data.putExtra("col_id", col_id);
                            setResult(RESULT_OK, data);
                        } else if (state == 2) {
                            data.putExtra("data", mList.get(i).getLatLonPoint().getLongitude() + "," + mList.get(i).getLatLonPoint().getLatitude() + "," + mList.get(i).toString());
                            setResult(RESULT_OK, data);
                        } else if (state == 3) {
                            double longitude = mList.get(i).getLatLonPoint().getLongitude();
                            double latitude = mList.get(i).getLatLonPoint().getLatitude();
                            // Static-map image URL centred and marked on the chosen point, used as
                            // the message's thumbnail.
                            Uri uri = Uri.parse("http://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude + "&zoom=10&size=200*240&markers=mid,0xFF0000,A:" + longitude + "," + latitude + "&key=YOUR_AMAP_KEY");
                            Log.d("uri", uri.toString());
                            // obtain takes latitude before longitude, the reverse of the
                            // longitude-first strings in the other states.
                            LocationMessage locationMessage = LocationMessage.obtain(latitude, longitude,mList.get(i).toString(), uri);
                            MyApplication.mCallback.onSuccess(locationMessage);

                        } else if (state == 4) {
                            data.putExtra("data", mList.get(i).getLatLonPoint().getLongitude() + "," + mList.get(i).getLatLonPoint().getLatitude() + "," + mList.get(i).toString());
                            setResult(RESULT_OK, data);
                        }

                        // Finishes after the first selected entry; the return stops the loop from
                        // looking further.
                        AppManager.getAppManager().finishActivity(GpsActivity.this);
                        return;
                    }
                }

            }
        });
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt here because deactivate() in onPause destroys and nulls the client; the
                // settings match location(): high accuracy, one fix per start.
                if (mlocationClient == null) {
                    mlocationClient = new AMapLocationClient(GpsActivity.this);
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位监听
                    mlocationClient.setLocationListener(GpsActivity.this);
                    //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置单次定位
                    mLocationOption.setOnceLocation(true);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                }
                // Unlike location(), this starts a new fix on every tap even when the client
                // already exists, if a network is available.
                if (CheckNetwork.isOpenNetwork(GpsActivity.this)) {
                    mlocationClient.startLocation();
                } else {
                    Toast.makeText(GpsActivity.this, "无网络连接,请设置网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        init();
    }

    private void initView(Bundle savedInstanceState) {
        // col_id is read only for state 1, the only state that echoes it back.
        state = getIntent().getIntExtra("state", 1);
        if (state == 1) {
            col_id = getIntent().getStringExtra("col_id");
        }
        iv = (ImageView) findViewById(R.id.gps_iv);
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mTitle.setText("选取位置");
        mOK = (TextView) findViewById(R.id.textTitleRight);
        mOK.setText("完成");
        lv = (ListView) findViewById(R.id.gps_lv);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView lifecycle starts here, before init() calls getMap; the overrides below
        // forward the remaining lifecycle calls.
        mapView.onCreate(savedInstanceState);
        clearEditText = (ClearEditText) findViewById(R.id.gps_et);
        if (state == 2) {
            ll = (LinearLayout) findViewById(R.id.gps_vis_ll);
            ll.setVisibility(View.GONE);
        }
        if (state == 4) {
            clearEditText.setHint("搜索地点或地址");
        }
    }

    private void init() {
        // Guard keeps the map and its listeners from being set up twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        // Created before activate() because activate can call getAddress at once.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // In state 2 no camera listener is registered, so dragging the map never refreshes the
        // list.
        if (state != 2) {
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    Log.e("dxf", "=455==");
                    // Reverse-geocodes the new map centre unless a programmatic move or refresh
                    // cleared touchFlag; either way the flag is re-armed.
                    if (touchFlag) {
                        LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        getAddress(latLonPoint);
                    }
                    touchFlag = true;
                }

                @Override
                public void onCameraChange(CameraPosition arg0) {

                }
            });
        }

        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(1);
        activate();
    }


    /**
     * For state 1, "LanLon" holds "lng,lat", so split[1] is latitude and split[0] longitude, e.g.
     * "116.4,39.9" looks up latitude 39.9, longitude 116.4; an empty or one-part value falls back
     * to a live fix, as do all other states.
     */
    public void activate() {
        if (state == 1) {
            String LanLon = getIntent().getStringExtra("LanLon");
            String[] split = TextUtils.isEmpty(LanLon) ? new String[0] : LanLon.split(",");
            if (!TextUtils.isEmpty(LanLon) && split.length > 1) {
                LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
                getAddress(latLonPoint);
            } else {
                location();
            }
        } else {
            location();
        }

    }


    /**
     * Acts only when no client exists, so a call while one is alive starts no new fix; the fix
     * arrives in onLocationChanged.
     */
    private void location() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // The client is kept even when no fix starts, so later calls do nothing until
            // deactivate clears it.
            if (CheckNetwork.isOpenNetwork(this)) {
                mlocationClient.startLocation();
            } else {
                Toast.makeText(this, "无网络连接,请设置网络", Toast.LENGTH_SHORT).show();
            }
        }

    }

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
        // The location client is stopped and destroyed on every pause, so a fix never continues in
        // the background.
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


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 is treated as a fix; any other code is just logged and the list
            // stays unchanged.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                getAddress(latLonPoint);
                // Set after the lookup is sent, so it affects later keyword searches rather than
                // this lookup.
                cityCode = amapLocation.getCityCode();
            } else {
                Log.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Nearby POIs replace the list and the first is preselected, matching how
                // onPoiSearched fills it.
                List<PoiItem> list = result.getRegeocodeAddress().getPois();
                mList.clear();
                mList.addAll(list);

                mBooleans.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        mBooleans.add(true);
                    } else {
                        mBooleans.add(false);
                    }
                }

                adapter.notifyDataSetChanged();

                // The empty check guards mList.get(0) when the point has no POIs nearby.
                if (isFirst && !mList.isEmpty()) {
                    CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mList.get(0).getLatLonPoint().getLatitude(), mList.get(0).getLatLonPoint().getLongitude()), 15);
                    aMap.moveCamera(changeLatLng);
                    isFirst = false;
                }

                // Cleared on each successful result, so the next finished camera move skips its
                // lookup and only re-arms the flag.
                touchFlag = false;
            } else {
                Toast.makeText(this, "没有结果集", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "连接错误,请重新定位", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an asynchronous reverse geocode for POIs within 200 metres of the point; nothing is
     * returned here, and the answer reaches onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Set to null so location() and the locate button know to build a new client.
        mlocationClient = null;
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A failure, null or empty result shows a toast and keeps the old list, which also ensures
        // mList.get(0) below exists.
        if (rCode != 0 || result == null || result.getPois() == null || result.getPois().isEmpty()) {
            Toast.makeText(this, "没有结果集", Toast.LENGTH_SHORT).show();
            return;
        }
        List<PoiItem> list = result.getPois();
        LogUtil.e("dxf", "搜索数据---" + list);
        mList.clear();
        mList.addAll(list);
        mBooleans.clear();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                mBooleans.add(true);
            } else {
                mBooleans.add(false);
            }
        }
        // Search results always recenter on the first hit at zoom 15, while reverse-geocode
        // results do so only the first time.
        CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
                new LatLng(mList.get(0).getLatLonPoint().getLatitude(), mList.get(0).getLatLonPoint().getLongitude()), 15);
        aMap.moveCamera(changeLatLng);

        adapter.notifyDataSetChanged();

        touchFlag = false;
    }

    //list adapter
    class ListAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder hold;
            // Reuses recycled rows through the ViewHolder tag so findViewById runs once per row
            // view.
            if (convertView == null) {
                hold = new ViewHolder();
                convertView = View.inflate(GpsActivity.this, R.layout.item_checkleft_list, null);
                hold.name = (TextView) convertView.findViewById(R.id.tv_chooseitem_name);
                hold.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            hold.name.setText(mList.get(position).toString());
            hold.checkBox.setChecked(mBooleans.get(position));

            // A new listener is set on each bind so it captures this row's position; a tap makes
            // it the only selected row and centres the map on it without a new lookup.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mBooleans.size(); i++) {
                        if (i == position) {
                            mBooleans.set(i, true);
                        } else {
                            mBooleans.set(i, false);
                        }
                    }
                    CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(mList.get(position).getLatLonPoint().getLatitude(), mList.get(position).getLatLonPoint().getLongitude()), 15);
                    aMap.moveCamera(changeLatLng);
                    touchFlag = false;

                    adapter.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView name;
            CheckBox checkBox;
        }

    }

}
