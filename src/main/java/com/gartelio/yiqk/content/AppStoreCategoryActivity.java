/*
 * Shows a two-tab category screen opened from the store page, with the header and tab texts chosen
 * by the int "name" extra (0, 1 or 2). initPager fills the fragment list that AppPagerAdapter
 * reads and attaches the page listener; initView binds the header and tab views and reads the
 * mode; initViewOper then sets the texts from that mode. The left tab jumps to page 0, the right
 * tab only shows a toast, and page changes swap the two tabs' colours and backgrounds.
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
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.AppStoreFreeFragment;
import com.gartelio.yiqk.fragment.AppStorePayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店-菜单详情
 * @class AppStoreCategoryActivity.java
 * @extends BaseActivity
 */
public class AppStoreCategoryActivity extends BaseActivity implements View.OnClickListener{
	private AppPagerAdapter appPagerAdapter;
	private List<Fragment> list;
	private ViewPager viewPager;
	/**
	 * name holds the mode from the launching intent, defaulting to 0; curid is not read in this
	 * class.
	 */
	private int name=0,curid=0;
	public TextView title, free, pay;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store_category);
		initPager(0);
		initView();
		// Must follow initView, which assigns the text views and reads name.
		initViewOper();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.textTitleName);
		free = (TextView) findViewById(R.id.app_free);
		pay = (TextView) findViewById(R.id.app_pay);
		free.setOnClickListener(this);
		pay.setOnClickListener(this);
		// A missing extra gives 0, so the recommended texts are shown.
		name=getIntent().getIntExtra("name", 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_free:
			viewPager.setCurrentItem(0);
			break;
		case R.id.app_pay:
			Toast.makeText(AppStoreCategoryActivity.this, "尚未上线", Toast.LENGTH_SHORT).show();
			break;
		}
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
			// Page 0 turns the left tab white and the right tab to textcolor1, and page 1 does the
			// reverse; any other index leaves the styles as they are.
			if (arg0 == 0) {			
				free.setTextColor(getResources().getColor(R.color.white));
				free.setBackgroundResource(R.drawable.while_left);
				pay.setTextColor(getResources().getColor(R.color.textcolor1));
				pay.setBackgroundResource(R.drawable.while_right_focused);
			}else if(arg0 == 1){
				free.setTextColor(getResources().getColor(R.color.textcolor1));
				free.setBackgroundResource(R.drawable.while_left_focused);
				pay.setTextColor(getResources().getColor(R.color.white));
				pay.setBackgroundResource(R.drawable.while_right);
			}
		}
	};
	@SuppressLint("InflateParams")
	public void initPager(int i) {
		// AppPagerAdapter serves whatever is in list, so getCount equals the number of fragments
		// added here.
		list=new ArrayList<Fragment>();
		AppStoreFreeFragment appStoreFreeFragment = new AppStoreFreeFragment();//免费
		AppStorePayFragment appStorePayFragment = new AppStorePayFragment();//付费
		list.add(appStoreFreeFragment);
		viewPager = (ViewPager)findViewById(R.id.vp_app_store_viewpager);
		viewPager.setAdapter(new AppPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(i);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	public class AppPagerAdapter extends FragmentPagerAdapter{
		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}
		@Override
		public int getCount() {
			return list.size();
		}				
	}
	public void initViewOper() {
		// A mode other than 0, 1 or 2 leaves the texts from the layout.
		switch (name) {
		case 0:
			title.setText("精品推荐");
			free.setText("为您推荐");
			pay.setText("最新发布");
			break;
		case 1:
			title.setText("已安装应用");
			free.setText("个人应用");
			pay.setText("企业应用");
			break;
		case 2:
			intent = getIntent();
			// In mode 2, "Tname" carries the grid item's name from AppStoreActivity.
			String str = intent.getStringExtra("Tname");
			title.setText(str);
			free.setText("免费");
			pay.setText("付费");
			break;
		}
	}
}
