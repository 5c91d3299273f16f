// Stand-in for Rong IM's kit entry (no IM server, no chat screens): it holds the client and the
// user cache. Starting a chat opens (records) the conversation in the client and shows no screen.
// The location provider is kept for a chat screen to ask; none does here.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
	/** Answers a chat's request for a place to send. */
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);
		}
	}

	/** Picks members to add to a conversation. */
	public interface OnSelectMemberListener {
		void startSelectMember(Context context, Conversation.ConversationType conversationType, String targetId);
	}

	private static final RongIM INSTANCE = new RongIM();
	private static LocationProvider locationProvider;

	private final RongIMClient client = new RongIMClient();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		client.openConversation(Conversation.ConversationType.PRIVATE, targetUserId);
	}

	public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
		client.openConversation(Conversation.ConversationType.DISCUSSION, targetDiscussionId);
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}
}
