// Stand-in for Rong IM's Conversation model: only its kinds of conversation are used.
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
}
