// Stand-in for Rong IM's kit context: holds the listener that picks members for a conversation.
package io.rong.imkit;

public class RongContext {
	private static final RongContext INSTANCE = new RongContext();
	private RongIM.OnSelectMemberListener memberSelectListener;

	public static RongContext getInstance() {
		return INSTANCE;
	}

	public void setOnMemberSelectListener(RongIM.OnSelectMemberListener listener) {
		memberSelectListener = listener;
	}

	public RongIM.OnSelectMemberListener getOnMemberSelectListener() {
		return memberSelectListener;
	}
}
