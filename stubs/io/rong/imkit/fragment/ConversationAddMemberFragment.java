// Stand-in for Rong IM's conversation-settings part that adds members: a button that hands the
// hosting screen's conversation (from its data uri: .../TYPE?targetId=ID) to the member-select
// listener set on RongContext.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public class ConversationAddMemberFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button add = new Button(inflater.getContext());
		add.setText("添加成员");
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = getActivity().getIntent().getData();
				if (uri != null && RongContext.getInstance().getOnMemberSelectListener() != null) {
					Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.getDefault()));
					RongContext.getInstance().getOnMemberSelectListener().startSelectMember(getActivity(), type, uri.getQueryParameter("targetId"));
				}
			}
		});
		return add;
	}
}
