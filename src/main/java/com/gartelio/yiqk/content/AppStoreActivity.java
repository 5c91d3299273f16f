/*
 * Shows the app store home screen: a header, an image banner with dot indicators, three tabs and a
 * grid of categories loaded over HTTP. onCreate binds the views first and then starts the request,
 * because the success callback fills gridView. The recommended tab and each grid item open
 * AppStoreCategoryActivity, with an int "name" extra that picks that screen's mode; the other tabs
 * and the header's right text only show a toast. The banner pager, its page listener and its
 * adapter all share the views built in initBannerPager, and the page count there sets how many
 * indicator dots the listener toggles.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AppStoreAdapter;
import com.gartelio.yiqk.model.NavBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.LineGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用商店
 * @class AppStoreActivity.java
 * @extends BaseActivity
 */
public class AppStoreActivity extends BaseActivity implements View.OnClickListener{
	private TextView title,bt_recommend,bt_installed,bt_vip,topText;
	private int[] drawableArray;
	private ViewPager banner;
	private LinearLayout banner_cursor,liner_recommend,liner_installed,liner_vip;
	private LineGridView gridView;
	private TextView mTitleRight;
	/**
	 * Assigned only in the request's success callback; the same list is handed to AppStoreAdapter,
	 * so grid positions index into it.
	 */
	private List<NavBean> beans;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store);
		initView();
		getJson();
	}
	
	private void initView() {
		title=(TextView) findViewById(R.id.textTitleName);
		title.setText("应用商店");
		mTitleRight=(TextView) findViewById(R.id.textTitleRight);
		mTitleRight.setText("订单中心");
		banner = (ViewPager)findViewById(R.id.appStore_nav_banner);
		banner_cursor= (LinearLayout)findViewById(R.id.as_banner_Cursor);
		liner_recommend=(LinearLayout) findViewById(R.id.liner_recommend);
		liner_installed=(LinearLayout) findViewById(R.id.liner_installed);
		liner_vip=(LinearLayout) findViewById(R.id.liner_vip);
		
		// A single banner image; initBannerPager hides the cursor row when there is exactly one
		// entry, and ViewPagerTask wraps its index modulo this length.
		drawableArray=new int[]{
				R.drawable.appstore_banner
		};
		bt_recommend=(TextView) findViewById(R.id.txt_recommend);
		bt_installed=(TextView) findViewById(R.id.txt_installed);
		bt_vip=(TextView) findViewById(R.id.txt_vip);
		gridView=(LineGridView) findViewById(R.id.appStoreGridView);
		
		// Must come after drawableArray, banner and banner_cursor are assigned, because
		// initBannerPager reads all three.
		initBannerPager(drawableArray);
		// Only this tab is routed through the activity's onClick; the other two tabs have their
		// own toast listeners.
		liner_recommend.setOnClickListener(this);
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AppStoreActivity.this, "尚未上线", Toast.LENGTH_SHORT).show();
			}
		});
		liner_installed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AppStoreActivity.this, "尚未上线", Toast.LENGTH_SHORT).show();
			}
		});
		liner_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AppStoreActivity.this, "尚未上线", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// The "name" extra becomes AppStoreCategoryActivity's mode: 0 gives the recommended texts,
		// 1 the installed texts, and 2 (sent from the grid) a title taken from "Tname".
		Intent intent = new Intent(AppStoreActivity.this, AppStoreCategoryActivity.class);
		switch (v.getId()) {
		case R.id.liner_recommend:
			intent.putExtra("name", 0);
			break;
		case R.id.liner_installed:
			intent.putExtra("name", 1);
			break;
		}
		// An id that matches no case starts the intent with no "name" extra, and the target then
		// falls back to its default of 0.
		startActivity(intent);
	}

	/**
	 * 获取网络请求
	 */
	void getJson(){
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		// Sends an empty parameter set; the body is expected to be a JSON array of category
		// objects.
		httpUtils.registerRequest("/app/app_store/a/get_pic.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AppStoreActivity.this, getString(R.string.err_msg_upload),Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				 LogUtil.e("mwq", "----" + data.result);
				 JSONArray jsonArray;
				try {
					// org.json parses the body first, so malformed text throws JSONException and
					// reaches the toast below. fastjson then maps the re-serialized array onto
					// NavBean objects.
					jsonArray = new JSONArray(data.result);
					beans=JSON.parseArray(jsonArray.toString(), NavBean.class);
					// The listener, selector, three columns and adapter are set only after a
					// successful parse; on a parse error the grid stays empty.
					gridView.setOnItemClickListener(clickListener);
					gridView.setSelector(R.drawable.select_item);
					gridView.setNumColumns(3); 
					AppStoreAdapter appStoreAdapter =new AppStoreAdapter(AppStoreActivity.this,beans);
					gridView.setAdapter(appStoreAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AppStoreActivity.this, getString(R.string.err_msg_upload),Toast.LENGTH_SHORT).show();
				}
				// Reached on both the parsed path and the JSON-error path; onFailure does not call
				// it.
				dialog.closeProgressDialog();
			}
		});
	}
	
	/**
	 * 点击事件
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter(); 
			// The cast relies on AppStoreAdapter.getItem returning the NavBean at that position in
			// beans.
			NavBean navBean=(NavBean) adapter.getItem(position);
			Intent intent = new Intent(AppStoreActivity.this, AppStoreCategoryActivity.class);
			intent.putExtra("tid", navBean.getTid());
			intent.putExtra("Tname", navBean.getTname());
			// Mode 2 makes the category screen use the "Tname" extra as its title instead of fixed
			// text.
			intent.putExtra("name", 2);
			AppStoreActivity.this.startActivity(intent);
		}
	};
		
	Handler mHandler=new Handler();
	/**
	 * Index of the banner page last shown by ViewPagerTask; it starts at 0, matching the page set
	 * in initBannerPager.
	 */
	int index;
	ViewPagerTask viewPagerTask=new ViewPagerTask();
	/**
	 * 轮播：切到下一页并在一秒后再次执行
	 */
	class ViewPagerTask extends Thread{
		public void run() {
			// Wraps around the banner: with 3 images the index goes 0→1→2→0, and with the current
			// single image (0+1)%1 keeps it at 0.
			index=(index+1)%drawableArray.length;
			banner.setCurrentItem(index, true);
			// Re-posting itself with a 1000 ms delay on mHandler repeats the step until its
			// callbacks are removed from that handler.
			mHandler.postDelayed(viewPagerTask, 1000);
		}
	}
	
	/**
	 * The page count comes from avg, but each page's image is read from drawableArray, so both
	 * arrays must be at least as long as avg.
	 */
	void initBannerPager(int[] avg){
		if(avg!=null){
			if(avg.length==1){
				banner_cursor.setVisibility(View.GONE);
			}
			List<View> list = new ArrayList<View>();
			for(int k=0,len=avg.length;k<len;k++){
				ImageView imageView=new ImageView(this);
				imageView.setBackgroundResource(drawableArray[k]);
				list.add(imageView);
			}
			// Viewpager自动轮播相关-----开始-----
			banner.setOffscreenPageLimit(avg.length);
			// Every page view is kept in the list and the offscreen limit equals the page count,
			// so the adapter re-adds the same ImageView objects instead of building new ones.
			banner.setAdapter(new MyViewPagerAdapter(list));
			banner.setCurrentItem(0, true);
			banner.setOnPageChangeListener(new GuidePageChangeListener(avg.length,banner_cursor));
			// Viewpager自动轮播相关-----结束-----
			// banner控制点
			banner_cursor.removeAllViews();
			// One dot per page, all unfocused at first, with 10 px side margins and 20 px top and
			// bottom margins.
			for (int i = 0; i < avg.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.drawable.page_indicator_unfocused);// 初始化图标都为normal
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 20, 10, 20);//控制他们之间的间隔
				iv.setLayoutParams(params);
				banner_cursor.addView(iv);
			}
			// Marks dot 0 to match page 0; an empty array would leave no child 0 here, so avg
			// needs at least one entry.
			banner_cursor.getChildAt(0).setBackgroundResource(R.drawable.page_indicator_focused);
		}else{
			// A null array hides both the banner and its dots instead of building an empty pager.
			banner.setVisibility(View.GONE);
			banner_cursor.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置可滑动界面可滑动事件改变控制点的icon变化
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Number of dots to reset on each page change; it equals the page count passed from
		 * initBannerPager.
		 */
		int lenght;
		LinearLayout layout;//控制点的父类
		public GuidePageChangeListener(int lenght,LinearLayout layout) {
			this.lenght=lenght;
			this.layout=layout;
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Resets every dot to unfocused, then focuses the one at the selected index, which must be
		 * below the number of dots in layout.
		 */
		public void onPageSelected(int arg0) {
			for(int i=0;i<this.lenght;i++){
				layout.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			layout.getChildAt(arg0).setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}
	/**
	 * ViewPager的适配
	 */
	class MyViewPagerAdapter extends PagerAdapter{
		List<View> list;
		public MyViewPagerAdapter(List<View> list){
			this.list=list;
		}
		/**
		 * Each page object is the View itself, as returned by instantiateItem, so an identity
		 * check is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		public int getCount() {
			return list.size();
		}
		/**
		 * Attaches the prebuilt view for this position; destroyItem detaches it, so the same view
		 * can be attached again later.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}

}
