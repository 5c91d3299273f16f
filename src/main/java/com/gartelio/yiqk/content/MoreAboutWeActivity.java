/*
 * Sets the about page's title, its logo and a version label made of a fixed prefix followed by
 * UtilsTool.getVersionName's result; nothing on the page changes after creation.
 */
package com.gartelio.yiqk.content;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.UtilsTool;

/**
 * 关于我们：应用图标、版本号和简介
 */
public class MoreAboutWeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutwe);
		((TextView) findViewById(R.id.textTitleName)).setText("关于我们");
		((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.logo);
		((TextView) findViewById(R.id.aboutwe_version)).setText("版本号：" + UtilsTool.getVersionName(this));
	}
}
