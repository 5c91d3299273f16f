/*
 * Builds a title-less dialog in code with a spinner above a white message on a dark rounded panel.
 * show(String) sets the message, then shows it.
 */
package com.gartelio.yiqk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartelio.yiqk.utils.DensityUtil;

/**
 * 加载中的对话框：圆形进度条下面一行提示文字，深色圆角底。
 */
public class MyLoadingDialog extends Dialog {
	private final TextView mMessage;

	public MyLoadingDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp gives 32dp side padding, 16dp top and bottom, and 8dp corners.
		int pad = DensityUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(pad / 2);
		layout.setBackgroundDrawable(bg);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setPadding(0, pad / 2, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
		// A transparent window background leaves only the rounded panel visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Shows the dialog with this text under the spinner. */
	public void show(String text) {
		mMessage.setText(text);
		show();
	}
}
