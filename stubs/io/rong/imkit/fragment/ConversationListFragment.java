// Stand-in for Rong IM's conversation list screen (no IM server): a row for each conversation
// that the IM client stand-in holds, with the title it was opened with, newest first; a tap opens
// the conversation as RongIM does. The uri that says how conversation kinds are grouped is kept.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
	private Uri uri;
	private ListView list;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(inflater.getContext());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = (Conversation) parent.getItemAtPosition(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), c.getConversationTitle());
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		list.setAdapter(new ArrayAdapter<Conversation>(getActivity(), android.R.layout.simple_list_item_1,
				RongIM.getInstance().getRongIMClient().getConversationList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getConversationTitle());
				return row;
			}
		});
	}
}
