/*
 * Shows a conversation whose title comes from the intent's data URI, and opens its settings page.
 * onClick builds a settings URI from the same conversation type, taken from the last path segment,
 * and the same targetId. A RESULT_OK reply that carries name replaces the title.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;

/**
 * 会话页：data 为 rong://包名/conversation/会话类型?targetId=…&title=…，标题为会话名，
 * 右上角进入会话设置；设置页改了讨论组名称（结果里的 name）时标题随之更新。
 * 消息列表由即时通讯组件放在 conversation 容器里。
 */
public class ChatRoomActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getData().getQueryParameter("title"));
		TextView set = (TextView) findViewById(R.id.textTitleRight);
		set.setText("设置");
		set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Uri data = getIntent().getData();
		Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationSetting").appendPath(data.getLastPathSegment())
				.appendQueryParameter("targetId", data.getQueryParameter("targetId")).build();
		// Request code 1 is the only one this activity starts, so onActivityResult does not check
		// it.
		startActivityForResult(new Intent(this, ChatSettingActivity.class).setData(uri), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without the name extra leaves an empty title, because getCharSequenceExtra then
		// returns null.
		if (resultCode == RESULT_OK && data != null) {
			mTitle.setText(data.getCharSequenceExtra("name"));
		}
	}
}
