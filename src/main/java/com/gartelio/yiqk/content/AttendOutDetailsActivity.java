/*
 * Shows one field sign-in record, received as the "bean" extra: its remark, time, address label,
 * attached pictures and a map marker. setData splits the stored address into coordinates and a
 * label. When coordinates are present, setMapMarker draws the marker at once. Otherwise a
 * LocationHelper lookup starts, and its callback marks the device's current position and stores
 * that position and address in the fields setMapMarker reads. Pictures appear as a single
 * ImageView for one file or as a 2- or 3-column grid, and tapping either opens ImageActivity with
 * a comma-joined list of paths.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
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
import com.gartelio.yiqk.model.AttendOutBean;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LocationHelper;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.ImageActivity;

/**
 * @Description: 签到详情
 */
public class AttendOutDetailsActivity extends BaseActivity {
    private Context mContext;
    private TextView mTitle, mRemark, mTime, mAddress;
    private GridView mGridView;
    /**
     * Rebuilt from scratch on every picture tap.
     */
    private StringBuffer pathStr;
    private ImageView mPicture;

    /**
     * Nothing in this class assigns this field, so it stays 0 when the single picture is tapped.
     */
    private int position;
    private String time, address, remark;
    private AttendOutBean mBean;

    /**
     * Holds coordinates as "lng,lat", taken from the saved address or from the location callback.
     */
    private String mGps_LauLog;
    /**
     * 地图相关
     */
    private MapView mMapView;
    private LocationHelper mLocationHelper;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_out_details);

        mContext = this;
        // initView has to come first, because setListener and setData both use the views and aMap
        // that it assigns.
        initView(savedInstanceState);
        setListener();

        setData();

    }

    private void setData() {
        // AttendOutActivity builds this bean with only the picture list, address, remark and time
        // filled in.
        mBean = (AttendOutBean) getIntent().getSerializableExtra("bean");
        time = mBean.getAtime_out();
        address = mBean.getAddress_out();
        remark = mBean.getRemark_out();

        mRemark.setText(remark);
        mTime.setText(time);

        // The address is "lng,lat,label" when coordinates were saved. Otherwise the whole string
        // is shown as the address.
        String[] str = address.split(",", 3);
        // The limit of 3 keeps commas inside the label: "113.26,23.13,Main Road, Gate 2" gives
        // str[2] = "Main Road, Gate 2". An address such as "Road, Building" fails isNumber on its
        // first part, so it is shown whole.
        boolean hasCoords = str.length >= 3 && isNumber(str[0]) && isNumber(str[1]);
        if (hasCoords) {
            mAddress.setText(str[2]);
        } else {
            mAddress.setText(address);
        }

        // A null or empty picture list hides both the single image and the grid.
        if (mBean.getPic() == null || mBean.getPic().size() == 0) {
            mGridView.setVisibility(View.GONE);
            mPicture.setVisibility(View.GONE);

        } else {
            int size = mBean.getPic().size();
            // This is the width of one grid cell, 80dp, converted to pixels.
            int width = DensityUtil.dip2px(mContext, 80);
            if (size == 1) {
                mPicture.setVisibility(View.VISIBLE);
                UtilsTool.imageload(mContext, mPicture, mBean.getPic().get(0)
                        .getFile_real_path());
                mGridView.setVisibility(View.GONE);
            } else {
                mPicture.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                // Exactly four pictures form a 2x2 grid that is two cells plus 2dp wide. Any other
                // count from two upward uses three columns at three cells plus 4dp, so five
                // pictures become two rows of three and two.
                if (size == 4) {
                    mGridView.setNumColumns(2);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (width * 2 + DensityUtil
                                    .dip2px(mContext, 2)),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mGridView.setLayoutParams(params);
                } else {
                    mGridView.setNumColumns(3);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (width * 3 + DensityUtil
                                    .dip2px(mContext, 4)),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mGridView.setLayoutParams(params);
                }

                NineGridVeiwAdapter mGridVeiwAdapter = new NineGridVeiwAdapter(mBean.getPic(), mContext, 2);
                mGridView.setAdapter(mGridVeiwAdapter);
            }
        }
        if (hasCoords) {
            // Rebuilds "lng,lat" from the first two parts, for example "113.26,23.13".
            mGps_LauLog = str[0].concat(",").concat(str[1]);
            setMapMarker();
        } else {
            // The lookup is asynchronous, so this setMapMarker call draws only if mGps_LauLog is
            // already set; otherwise the callback places the marker itself.
            getLocation();
            setMapMarker();
        }
    }

    /**
     * Returns true for any string Double.parseDouble accepts, which includes forms such as "1e3"
     * and "NaN".
     */
    static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void setMapMarker() {
        // Both values must be non-null. address holds either the bean's address or the string the
        // location callback stored.
        if (address != null && mGps_LauLog != null) {
            MarkerOptions markerOption = new MarkerOptions();
            // Index 1 is latitude and index 0 is longitude: "113.26,23.13" puts the marker at lat
            // 23.13, lng 113.26, with the camera at zoom 15.
            double lat = Double.parseDouble(mGps_LauLog.split(",")[1]);
            double lng = Double.parseDouble(mGps_LauLog.split(",")[0]);
            LatLng lanlon = new LatLng(lat, lng);
            markerOption.position(lanlon);
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.map_annotation));

            aMap.addMarker(markerOption);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
            aMap.moveCamera(cu);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        // Consuming ACTION_MOVE stops the grid from scrolling by itself, while down and up events
        // still pass through, so item clicks keep working.
        mGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                }
                return false;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Joins every picture path with a trailing comma, for example "a.jpg,b.jpg,", and
                // sends the clicked index as "position" along with flag "1".
                pathStr = new StringBuffer();
                pathStr.delete(0, pathStr.length());
                for (int i = 0; i < mBean.getPic().size(); i++) {
                    pathStr.append(mBean.getPic().get(i).getFile_real_path())
                            .append(",");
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
            public void onClick(View arg0) {
                pathStr = new StringBuffer();
                pathStr.delete(0, pathStr.length());
                // The single picture sends one path followed by a comma, together with the
                // position field.
                pathStr.append(
                        mBean.getPic().get(0).getFile_real_path())
                        .append(",");
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("picurl", pathStr.toString());
                intent.putExtra("position", position);
                intent.putExtra("flag", "1");
                mContext.startActivity(intent);
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
        mTitle = (TextView) this.findViewById(R.id.textTitleName);
        mTitle.setText("签到详情");
        mRemark = (TextView) this.findViewById(R.id.remark_details);
        mTime = (TextView) this.findViewById(R.id.time);
        mAddress = (TextView) this.findViewById(R.id.address);
        mGridView = (GridView) this.findViewById(R.id.attendout_img_gridView);
        mPicture = (ImageView) this.findViewById(R.id.attendout_img);
        mMapView = (MapView) this.findViewById(R.id.map_out_details);
        // onCreate must receive the saved state before getMap. Unlike the sign-in screen, this one
        // does not enable the own-location layer.
        mMapView.onCreate(savedInstanceState);
        if (mMapView != null) {
            aMap = mMapView.getMap();
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    private void getLocation() {
        mLocationHelper = new LocationHelper(this, new LocationHelper.GDLocationListener() {
            @Override
            public void onLocation(PoiItem address, String gps_LauLog) {
                if (address != null && gps_LauLog != null) {
                    MarkerOptions markerOption = new MarkerOptions();
                    double lat = Double.parseDouble(gps_LauLog.split(",")[1]);
                    double lng = Double.parseDouble(gps_LauLog.split(",")[0]);
                    LatLng lanlon = new LatLng(lat, lng);
                    markerOption.position(lanlon);
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_annotation));

                    aMap.addMarker(markerOption);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lanlon, 15);
                    aMap.moveCamera(cu);
                }
                // Both fields are stored even when null, so after a failed lookup setMapMarker
                // draws nothing.
                AttendOutDetailsActivity.this.mGps_LauLog = gps_LauLog;
                AttendOutDetailsActivity.this.address = address != null ? address.toString() : null;
            }
        });
    }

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
