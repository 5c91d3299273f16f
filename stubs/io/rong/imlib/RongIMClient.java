// Stand-in for Rong IM's client (no IM server): discussions live in this process, made with a
// local id, and every operation answers through its callback on the main thread. A discussion
// that is not known here answers with ErrorCode.NOT_IN_DISCUSSION. Opened conversations are kept
// for the conversation list, newest first.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {
	public enum ErrorCode {
		NOT_IN_DISCUSSION
	}

	public interface ResultCallback<T> {
		void onSuccess(T result);

		void onError(ErrorCode errorCode);
	}

	public interface OperationCallback {
		void onSuccess();

		void onError(ErrorCode errorCode);
	}

	public interface CreateDiscussionCallback {
		void onSuccess(String discussionId);

		void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Discussion> discussions = new HashMap<String, Discussion>();
	/** Open conversations by "type:targetId", the most recently opened last. */
	private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();

	public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
		final String id = UUID.randomUUID().toString();
		discussions.put(id, new Discussion(id, name, userIds));
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(id);
			}
		});
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion != null) {
			for (String userId : userIds) {
				if (!discussion.getMemberIdList().contains(userId)) {
					discussion.getMemberIdList().add(userId);
				}
			}
		}
		answer(discussion != null, callback);
	}

	public void getDiscussion(String discussionId, final ResultCallback<Discussion> callback) {
		final Discussion discussion = discussions.get(discussionId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (discussion != null) {
					callback.onSuccess(discussion);
				} else {
					callback.onError(ErrorCode.NOT_IN_DISCUSSION);
				}
			}
		});
	}

	public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion != null) {
			discussion.setName(name);
		}
		answer(discussion != null, callback);
	}

	public void quitDiscussion(String discussionId, OperationCallback callback) {
		answer(discussions.remove(discussionId) != null, callback);
	}

	/** Answers whether there was such a conversation to remove. */
	public void removeConversation(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
		final boolean removed = conversations.remove(type.getName() + ":" + targetId) != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(removed);
			}
		});
	}

	/** Opens (records) a conversation, as starting a chat does; a reopened one becomes the newest. */
	public void openConversation(Conversation.ConversationType type, String targetId, String title) {
		conversations.remove(type.getName() + ":" + targetId);
		conversations.put(type.getName() + ":" + targetId, new Conversation(type, targetId, title));
	}

	/** The open conversations, newest first. */
	public List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>(conversations.values());
		Collections.reverse(list);
		return list;
	}

	private void answer(final boolean done, final OperationCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (done) {
					callback.onSuccess();
				} else {
					callback.onError(ErrorCode.NOT_IN_DISCUSSION);
				}
			}
		});
	}
}
