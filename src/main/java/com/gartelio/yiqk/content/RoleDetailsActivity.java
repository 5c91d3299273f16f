/*
 * Displays a role's details: it sets a fixed title, puts the roleData string extra sent by
 * RoleActivity into tv_detail unchanged, and logs it.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.LogUtil;

public class RoleDetailsActivity extends BaseActivity {

	private static final String TAG = "RoleDetailsActivity";
	private TextView textTitleName, tv_detail;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roledetail);
		textTitleName = (TextView) findViewById(R.id.textTitleName);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		textTitleName.setText("角色详情");
		intent = getIntent();
		String jsonArray = intent.getStringExtra("roleData");
		tv_detail.setText(jsonArray);
		// Concatenating with "" makes a missing extra log as the text "null".
		LogUtil.d(TAG, jsonArray + "");
	}

	@Override
	protected void onPause() {
		// Drops the stored launching intent when the screen pauses.
		intent = null;
		super.onPause();
	}

	
}
