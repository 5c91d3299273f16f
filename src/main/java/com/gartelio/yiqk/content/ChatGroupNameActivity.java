/*
 * Renames a discussion group. onCreate fills the field with the current name. The save button
 * trims the text, refuses it when empty, and then asks the messaging client to rename the group.
 * The activity finishes with the new name as its result only in the success callback; on error it
 * shows a message and stays open so the user can try again.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 修改讨论组名称：DEMO_DISCUSSIONNAME 为原名，保存时在即时通讯里改 DEMO_DISCUSSIONIDS 讨论组的名称，
 * 改好后以 UPDATA_DISCUSSION_RESULT 交回新名称
 */
public class ChatGroupNameActivity extends BaseActivity implements View.OnClickListener {
	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_update_name);
		((TextView) findViewById(R.id.textTitleName)).setText("讨论组名称");
		TextView save = (TextView) findViewById(R.id.textTitleRight);
		save.setText("保存");
		save.setOnClickListener(this);
		mName = (EditText) findViewById(R.id.et_new_name);
		mName.setText(getIntent().getStringExtra("DEMO_DISCUSSIONNAME"));
	}

	@Override
	public void onClick(View v) {
		// The name is final so the callback can return it, and the trimmed text is both what is
		// sent and what is returned.
		final String name = mName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入讨论组名称", Toast.LENGTH_SHORT).show();
			return;
		}
		RongIM.getInstance().getRongIMClient().setDiscussionName(getIntent().getStringExtra("DEMO_DISCUSSIONIDS"), name,
				new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						setResult(RESULT_OK, new Intent().putExtra("UPDATA_DISCUSSION_RESULT", name));
						AppManager.getAppManager().finishActivity(ChatGroupNameActivity.this);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Toast.makeText(ChatGroupNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
