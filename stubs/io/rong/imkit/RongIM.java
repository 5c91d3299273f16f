// Stand-in for Rong IM's kit entry (no IM server): it holds the client and the user cache.
// Starting a chat records the conversation in the client and opens the app's conversation screen
// through a view intent on rong://<package>/conversation/<type>?targetId=…&title=….
// The location provider is kept for a chat screen to ask; none does here.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, targetDiscussionId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		client.openConversation(type, targetId, title);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}
}
