// Stand-in for Rong IM's Conversation model: its kinds of conversation, and one opened
// conversation (kind, target id and the title it was opened with) for the conversation list.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, SYSTEM;

		/** The kind's name in lower case, e.g. "discussion". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}
}
