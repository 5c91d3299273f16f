/*
 * Pages through images whose addresses arrive as one comma-separated picurl extra. Each page
 * inflates an item layout and loads its address through UtilsTool. A page-change listener and an
 * explicit call after the first selection both route through showTitle. The title shows the
 * matching filename when one exists, otherwise a position count.
 */
package com.gartelio.yiqk.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.UtilsTool;

/**
 * 查看图片：picurl 为逗号分隔的图片地址（网络或本地），position 为先显示的一张，
 * filename 为逗号分隔的文件名（有则作标题，否则标题为“第几张/共几张”）
 */
public class ImageActivity extends BaseActivity {
	private String[] urls, fileNames;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewpager);
		// "a.jpg,b.jpg" gives two pages; the array length is the page count.
		urls = getIntent().getStringExtra("picurl").split(",");
		String names = getIntent().getStringExtra("filename");
		fileNames = names == null ? null : names.split(",");
		title = (TextView) findViewById(R.id.textTitleName);
		ViewPager pager = (ViewPager) findViewById(R.id.gestureimage_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching, then added by hand. The view itself is the page key,
				// which isViewFromObject compares by identity.
				View item = LayoutInflater.from(ImageActivity.this).inflate(R.layout.item_image_viewpager, container, false);
				UtilsTool.imageloadnormal(ImageActivity.this, (ImageView) item.findViewById(R.id.gestureimageview), urls[position]);
				container.addView(item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// 越界的 position 由 ViewPager 收到最后一张
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		// Set here as well, because selecting the page that is already current, such as position
		// 0, does not report a page change.
		showTitle(pager.getCurrentItem());
	}

	private void showTitle(int position) {
		// Names shorter than the address list fall back to the count: with 3 addresses and 2
		// names, position 2 shows 3/3.
		if (fileNames != null && position < fileNames.length) {
			title.setText(fileNames[position]);
		} else {
			title.setText((position + 1) + "/" + urls.length);
		}
	}
}
