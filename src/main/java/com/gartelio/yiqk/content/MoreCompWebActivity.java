/*
 * Builds a help screen entirely in code: a vertical LinearLayout holding an inflated title bar
 * 50dp high and two 16sp text views filled from string resources. In each text a fixed character
 * range is made clickable with a ClickableSpan. Both spans call IntentWeb, which opens the address
 * stored in text_login_url with an ACTION_VIEW intent.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.DensityUtil;

public class MoreCompWebActivity extends BaseActivity {
	private TextView compWebText;
	private TextView phoneWebText;
	private TextView titleTextView;
	// 用java代码动态布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout ll_layout = new LinearLayout(this);
		ll_layout.setOrientation(LinearLayout.VERTICAL);

		View view = View.inflate(this, R.layout.view_topview, null);
		titleTextView = (TextView) view.findViewById(R.id.textTitleName);
		titleTextView.setText("如何访问PC端");
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 50));
		view.setLayoutParams(titleParams);
		ll_layout.addView(view);

		compWebText = new TextView(this);

		phoneWebText = new TextView(this);
		// One params object is shared by both text views, so a change to its margins affects both.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 外边距：左右20、上40、下20像素
		params.setMargins(20, 40, 20, 20);

		compWebText.setLayoutParams(params);
		compWebText.setTextSize(16);

		phoneWebText.setLayoutParams(params);

		phoneWebText.setTextSize(16);
		// 通过SpannableString设置可点击的文字
		SpannableString ssb = new SpannableString(
				getString(R.string.text_more_compweb));

		// 设置文字的可点击区域
		ssb.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				IntentWeb();
			}

		}, 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The transparent highlight hides the colour LinkMovementMethod paints over a pressed
		// span.
		compWebText.setHighlightColor(Color.TRANSPARENT);
		compWebText.setText(ssb);
		// Without LinkMovementMethod the ClickableSpan receives no touches.
		compWebText.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString ssb2 = new SpannableString(
				getString(R.string.text_more_phoneweb));

		// 设置文字的可点击区域
		ssb2.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				IntentWeb();
			}

		}, 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		phoneWebText.setHighlightColor(Color.TRANSPARENT);
		phoneWebText.setText(ssb2);
		phoneWebText.setMovementMethod(LinkMovementMethod.getInstance());

		ll_layout.addView(compWebText);
		ll_layout.addView(phoneWebText);

		setContentView(ll_layout);
	}



	private void IntentWeb() {
		// startActivity throws ActivityNotFoundException if no installed app handles this VIEW
		// intent.
		Uri uri = Uri.parse(getString(R.string.text_login_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	
}
