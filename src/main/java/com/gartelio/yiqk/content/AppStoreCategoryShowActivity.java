/*
 * Shows one app's detail screen: a header, an icon, a company line, a rating and a two-page pager
 * (details and comments) filled from the launching intent's "name", "img" and "score" extras. The
 * order in onCreate matters: initView binds the views that initData writes to, and initData builds
 * the fragment list that the pager adapter reads in initPager. The "get" button posts flag "5"
 * with the intent's "aid" and shows a toast when the reply's "state" is "1". Tab clicks move the
 * pager, and the page listener restyles the two tabs.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.AppStoreCommentFragment;
import com.gartelio.yiqk.fragment.AppStoreParticularsFragment;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.AppStoreViewpager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用分类详情
 * @class AppStoreCategoryShowActivity.java
 * @extends BaseActivity
 */
public class AppStoreCategoryShowActivity extends BaseActivity implements View.OnClickListener{
	private AppPagerAdapter appPagerAdapter;
	private List<Fragment> list;
	private AppStoreViewpager viewPager;
	private TextView free,pay,title,name,company_name,get;
	private ImageView icon;
	private RatingBar ratingbar;
	/**
	 * Assigned in initData and read again in the get button's handler, which can only run after
	 * onCreate has finished.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store_category_show);
		initView();
		initData();
		// Has to follow initData, because AppPagerAdapter.getCount reads list, which initData
		// creates.
		initPager(0);
	}
	private void initView() {
		title = (TextView) findViewById(R.id.textTitleName);
		icon = (ImageView) findViewById(R.id.tv_category_icon);
		name = (TextView) findViewById(R.id.tv_category_name);
		company_name = (TextView) findViewById(R.id.tv_category_company_name);
		get = (TextView) findViewById(R.id.tv_category_get);
		free = (TextView) findViewById(R.id.tv_app_free);
		pay = (TextView) findViewById(R.id.tv_app_pay);
		ratingbar = (RatingBar) findViewById(R.id.tv_category_ratingbar);
		free.setOnClickListener(this);
		pay.setOnClickListener(this);
		get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseService httpUtils = new BaseService(AppStoreCategoryShowActivity.this);
				RequestParams params = new RequestParams();
				// Uses the same endpoint as the store's category list; the body parameters select
				// the operation and the app.
				params.addBodyParameter("flag", "5");
				// aid is read from the stored launching intent at click time, not copied when the
				// screen opened.
				params.addBodyParameter("aid", intent.getStringExtra("aid"));
				httpUtils.registerRequest("/app/app_store/a/get_pic.php", params,
						new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AppStoreCategoryShowActivity.this,
								getString(R.string.err_msg_upload), Toast.LENGTH_SHORT)
								.show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("flag", "----" + data.result);
						try {
							JSONObject jObject = new JSONObject(data.result);
							// getString throws when "state" is absent; the catch below then skips
							// disabling the button, so it stays clickable.
							String state = jObject.getString("state");
							if(state.equals("1")){
								Toast.makeText(AppStoreCategoryShowActivity.this, "安装成功", Toast.LENGTH_SHORT).show();
							}
							// Disables the button after any reply that carries a state, whether or
							// not it is "1"; a network failure goes to onFailure and leaves it
							// clickable for another try.
							get.setClickable(false);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The tab ids map to pages 0 and 1 in the order the fragments were added to list.
		switch (v.getId()) {
		case R.id.tv_app_free:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_app_pay:
			viewPager.setCurrentItem(1);
			break;
		}
	}
	/**
	 * 设置界面数据
	 */
	private void initData(){
		intent = getIntent();
		String str = intent.getStringExtra("name");
		title.setText(str);
		name.setText(str);
		company_name.setText("演示企业");
		String img = intent.getStringExtra("img");
		// The icon is a third of Info.widthPixels wide and a quarter of it high; for example, 1080
		// gives 360 by 270.
		icon.setLayoutParams(new LinearLayout.LayoutParams(Info.widthPixels/3, Info.widthPixels/4));
		UtilsTool.imageload(getBaseContext(), icon, img);
		// Without a "score" extra the rating shows 5.
		int score = intent.getIntExtra("score", 5);
		ratingbar.setRating(score);
		// The list order fixes the page indexes: 0 is the details fragment and 1 is the comments
		// fragment.
		list=new ArrayList<Fragment>();
		AppStoreParticularsFragment appStoreParticularsFragment = new AppStoreParticularsFragment();//详情
		AppStoreCommentFragment appStoreCommentFragment = new AppStoreCommentFragment();//评论
		list.add(appStoreParticularsFragment);
		list.add(appStoreCommentFragment);
	}
	private void initPager(int i) {
		viewPager = (AppStoreViewpager)findViewById(R.id.tv_category_viewpager);
		viewPager.setAdapter(new AppPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(i);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
	}
	/**
	 * viewpagers选择的监听事件
	 */
	@SuppressLint("ResourceAsColor")
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int arg0) {
			// Page 0 makes the left tab white on its focused background and the right tab gray1,
			// and page 1 swaps them; other indexes change nothing.
			if (arg0 == 0) {			
				free.setTextColor(getResources().getColor(R.color.white));
				free.setBackgroundResource(R.drawable.apphub_top_left_focused1);
				pay.setTextColor(getResources().getColor(R.color.gray1));
				pay.setBackgroundResource(R.drawable.apphub_top_right_normal2);
			}else if(arg0 == 1){
				free.setTextColor(getResources().getColor(R.color.gray1));
				free.setBackgroundResource(R.drawable.apphub_top_left_normal1);
				pay.setTextColor(getResources().getColor(R.color.white));
				pay.setBackgroundResource(R.drawable.apphub_top_right_focused2);
			}
		}
	};
	public class AppPagerAdapter extends FragmentPagerAdapter{
		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			// The index comes straight from the pager and stays below getCount, which is
			// list.size().
			return list.get(index);
		}
		@Override
		public int getCount() {
			return list.size();
		}				
	}
}
