/*
 * Settings screen for one chat conversation, whose id and type come from the data URI of the
 * launching intent. For a discussion it shows the delete and rename rows, loads the discussion
 * name asynchronously, and registers an app-wide member-select listener that onDestroy clears
 * again. For a private chat it hides the add-friend fragment instead. A rename goes through
 * ChatGroupNameActivity, and when one has succeeded, either back exit hands the new name to the
 * caller with RESULT_OK.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.Locale;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBack;
	private TextView mTitle;
	private Button mDeleteBtn;
	private RelativeLayout mChatRoomRel;
	private TextView mChatRoomName;
	private Context mContext;
	private String targetId;
	/**
	 * Set only when a rename screen returns RESULT_OK with data, and it decides whether leaving
	 * this screen reports a result.
	 */
	private boolean isEditChatName;
	private String mDiscussionName;
	private Conversation.ConversationType mConversationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_set);
		mContext = this;
		// The intent must carry a data URI, since both the id and the conversation type are read
		// from it.
		targetId = getIntent().getData().getQueryParameter("targetId");
		// The last path segment is upper-cased so that, for example, "discussion" matches the enum
		// name DISCUSSION. A segment that names no constant makes valueOf throw.
		mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		mChatRoomName=(TextView)findViewById(R.id.de_chatroom_name);
		mDeleteBtn=(Button)findViewById(R.id.de_fr_delete);
		mChatRoomRel=(RelativeLayout)findViewById(R.id.de_set_chatroom_name);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("设置");
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBack.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mChatRoomRel.setOnClickListener(this);
		showViewByConversationType(mConversationType);
	}

	private void showViewByConversationType(Conversation.ConversationType mConversationType) {
		if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mChatRoomRel.setVisibility(View.VISIBLE);
			// The name arrives on a callback. On error nothing is done, so the name view keeps
			// whatever text it already had.
			RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
				@Override
				public void onSuccess(Discussion discussion) {
					mDiscussionName = discussion.getName();
					mChatRoomName.setText(mDiscussionName);
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
			// The listener is stored on the shared RongContext, not on this activity, so it stays
			// active until onDestroy sets it back to null. Choosing members opens
			// ChoosePeoActivity with request code 8 and the discussion id.
			RongContext.getInstance().setOnMemberSelectListener(new RongIM.OnSelectMemberListener() {
				@Override
				public void startSelectMember(Context context, Conversation.ConversationType conversationType, String id) {
					Intent intent = new Intent(mContext, ChoosePeoActivity.class);
					intent.putExtra("request", 8);
					intent.putExtra("targetId", id);
					startActivity(intent);
				}
			});

		} else if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// Requires the layout to contain the de_fr_add_friend fragment, which stays visible
			// for discussions and other types.
			Fragment mAddNumberFragment = getSupportFragmentManager().findFragmentById(R.id.de_fr_add_friend);
			fragmentTransaction.hide(mAddNumberFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.de_set_chatroom_name:
				Intent intent = new Intent(this,ChatGroupNameActivity.class);
				intent.putExtra("DEMO_DISCUSSIONIDS", targetId);
				// The current name is passed trimmed so the rename screen starts from it.
				// onActivityResult does not check request code 21.
				intent.putExtra("DEMO_DISCUSSIONNAME", mChatRoomName.getText().toString().trim());
				startActivityForResult(intent, 21);
				break;
			case R.id.de_fr_delete:
				if (RongIM.getInstance() != null) {
					// Quitting comes first, and the local conversation is removed only after the
					// quit succeeds. Only a successful removal closes this screen and
					// ChatRoomActivity. A failed quit shows a different toast from a failed
					// removal.
					RongIM.getInstance().getRongIMClient().quitDiscussion(targetId, new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.DISCUSSION, targetId, new RongIMClient.ResultCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean aBoolean) {
									Toast.makeText(ChatSettingActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
									AppManager.getAppManager().finishActivity(ChatSettingActivity.this);
									AppManager.getAppManager().finishActivity(ChatRoomActivity.class);
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									Toast.makeText(ChatSettingActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
								}
							});

						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Toast.makeText(ChatSettingActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			case R.id.imageTitleBack:
				// With no successful rename, no result is set and the caller gets the default
				// cancelled result.
				if (isEditChatName && mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
					Intent data = new Intent();
					data.putExtra("name", mChatRoomName.getText());
					setResult(Activity.RESULT_OK, data);
				}
				AppManager.getAppManager().finishActivity(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the title back button so that both ways out return the same result.
		if (isEditChatName && mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
			Intent data = new Intent();
			data.putExtra("name", mChatRoomName.getText());
			setResult(Activity.RESULT_OK, data);
		}
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Any RESULT_OK with a non-null intent counts as a rename, whatever its request
				// code.
				isEditChatName = true;
				mChatRoomName.setText(data.getStringExtra("UPDATA_DISCUSSION_RESULT"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Constant-first equals keeps this check from throwing if onCreate stopped before the type
		// was set.
		if (Conversation.ConversationType.DISCUSSION.equals(mConversationType)) {
			RongContext.getInstance().setOnMemberSelectListener(null);
		}
		super.onDestroy();
	}
}
