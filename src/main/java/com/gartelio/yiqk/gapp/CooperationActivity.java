/*
 * Shows the fixed cooperation page under the title 协作; it reads no extras and does nothing beyond
 * its layout.
 */
package com.gartelio.yiqk.gapp;

import android.os.Bundle;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;

/**
 * 表单底部的“协作”页：调用方不带任何数据，只显示本页
 */
public class CooperationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);
		((TextView) findViewById(R.id.textTitleName)).setText("协作");
	}
}
