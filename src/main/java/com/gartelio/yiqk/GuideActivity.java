/*
 * First-run guide: three full-screen images are paged in a ViewPager with a row of dot indicators.
 * initView builds one page view and one dot per drawable up front, so the adapter, the dots and
 * the Resource array all share the same indices. GuidePageChangeListener highlights the dot for
 * the selected page. Only the last page shows a button, which opens LoginActivity, stores the
 * "yqk_guide" flag as true through Cfg and closes the guide.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.Cfg;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends Activity {

	private ViewPager pager;
	private LinearLayout gallery_out; // 点容器

	/**
	 * Set by instantiateItem to whichever page it last filled; initView uses its own local
	 * variable of the same name.
	 */
	private View viewLayout; // 整个页面布局
	private List<View> contains; // vlistContains

	/**
	 * The array order is the page order, and the page count, the dot count and the last-page index
	 * all follow from its length of three.
	 */
	private int[] Resource = new int[] { R.drawable.im_guide_first,
			R.drawable.im_guide_second, R.drawable.im_guide_third, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		AppManager.getAppManager().addActivity(this);
		
		pager = (ViewPager) findViewById(R.id.pager_container);
		gallery_out = (LinearLayout) findViewById(R.id.movie_sing_add_pic);

		contains = new ArrayList<View>();

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	void initView() {
		for (int i = 0; i < Resource.length; i++) {
			View viewLayout;
			viewLayout = View.inflate(this, R.layout.item_guide_viewpager, null);
			contains.add(viewLayout);
		}

		// The container is cleared before adding, so it holds exactly one dot per page, which
		// onPageSelected relies on when it indexes dots by page.
		gallery_out.removeAllViews();
		for (int i = 0; i < Resource.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Margins are in pixels, 10 on each side.
			params.setMargins(10, 10, 10, 10);
			iv.setLayoutParams(params);
			gallery_out.addView(iv);
		}

		PagerAdapter adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		// With a limit equal to the count (3), the pager keeps every page alive.
		pager.setOffscreenPageLimit(adapter.getCount());

		// The first dot is highlighted by hand because the pager opens on page 0 and the
		// page-change listener is only set afterwards.
		gallery_out.getChildAt(0).setBackgroundResource(
				R.drawable.page_indicator_focused);
		
		pager.setClipChildren(false);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * 向容器中添加页视图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Pages come from the prebuilt list rather than being inflated here, so each call for
			// a position returns the same view object.
			viewLayout = contains.get(position);
			ImageView img = (ImageView) viewLayout
					.findViewById(R.id.iv_guide_item);
			Button button = (Button) viewLayout.findViewById(R.id.btn_guide_on);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			img.setImageResource(Resource[position]);
			// 2 is the last index of the three-entry Resource array, so only the final page shows
			// the button.
			if (position != 2) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(GuideActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// The flag is saved after LoginActivity is started, and then this activity
						// is removed via AppManager.
						Cfg.saveBool(getApplicationContext(), "yqk_guide",
								true);
						AppManager.getAppManager().finishActivity(GuideActivity.this);
					}
				});
			}

			container.addView(contains.get(position));
			return contains.get(position);

		}

		/**
		 * 删除viewpager中的视图
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This works because instantiateItem returns the page view itself, which also makes
			// the identity test in isViewFromObject hold.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {

			return Resource.length;
		}

		/**
		 * 根据返回值验证视图、对象关系
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

	// 设置当前页面
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset first and then the selected one is set; for position 1, dots 0
			// and 2 end unfocused and dot 1 focused.
			for (int i = 0; i < Resource.length; i++) {

				gallery_out.getChildAt(i).setBackgroundResource(
						R.drawable.page_indicator_unfocused);

			}
			gallery_out.getChildAt(position).setBackgroundResource(
					R.drawable.page_indicator_focused);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removes the activity from AppManager after the default back handling.
		AppManager.getAppManager().finishActivity(this);
	}
	
	public void back(View v){
		AppManager.getAppManager().finishActivity(this);
	}
}
