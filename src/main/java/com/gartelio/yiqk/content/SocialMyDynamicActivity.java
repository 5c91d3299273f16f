/*
 * Hosts the "my dynamics" screen with two tabs, each adding a new fragment into the
 * fm_myDynamicType container. initView wires the tabs before the fragment manager is fetched,
 * which is fine because clicks only happen later. onBackPressed pops those added fragments before
 * it lets the activity close.
 */
package com.gartelio.yiqk.content;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.SocialMyDynamicItem_CryptonymFragment;
import com.gartelio.yiqk.fragment.SocialMyDynamicItem_RealNameFragment;

public class SocialMyDynamicActivity extends BaseActivity {
	private TextView textTitleName;
	private FragmentManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socialmydynamic);
		initView();
		initFragmentTranSaction();
	}

	public void initView() {
		textTitleName = (TextView) findViewById(R.id.textTitleName);
		textTitleName.setText("我的动态");
		findViewById(R.id.tv_myDynamic_realName).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first argument is passed as null; changeFragment works only from the target
				// fragment.
				changeFragment(null, new SocialMyDynamicItem_RealNameFragment());
			}
		});
		findViewById(R.id.tv_myDynamic_cryptonym).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeFragment(null, new SocialMyDynamicItem_CryptonymFragment());
			}
		});
	}

	/**
	 * 初始化Fragment
	 */
	public void initFragmentTranSaction() {
		manager = getSupportFragmentManager();
	}

	/**
	 * 切换Fragment
	 * 
	 * @param now
	 *            当前fragment
	 * @param to
	 *            需要切换的fragment
	 */
	public void changeFragment(android.support.v4.app.Fragment now,
			android.support.v4.app.Fragment to) {
		// 获取Transaction
		FragmentTransaction transaction = manager.beginTransaction();
			// 为Fragment添加事物
			transaction.add(R.id.fm_myDynamicType, to);
			// Every click adds a fresh fragment on top instead of replacing the current one, and
			// each add is a separate back-stack entry under the same name.
			transaction.addToBackStack("fm_myDynamic_item");
			transaction.commit();
	}
	@Override
	public void onBackPressed() {
		// Back removes the newest added fragment first; after two tab clicks, two presses pop both
		// fragments and a third closes the activity.
		if (manager.getBackStackEntryCount() >= 1) {
			manager.popBackStack();
		} else {
			super.onBackPressed();
		}
	}
}
