/*
 * Communication tab with three swipeable pages: a chat conversation list, a FrameFragment and a
 * ContactFragment. A page is chosen either by swiping the ViewPager or by tapping one of three
 * header labels. Label clicks call setCurrentItem with index 0, 1 or 2, and pageChangeListener
 * restyles the labels for the page that becomes current, so label order, page list order and these
 * indices must stay aligned. A fourth label opens a popup menu, built once and reused, whose two
 * entries start ChoosePeoActivity with different "request" extras.
 */
package com.gartelio.yiqk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.utils.DensityUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯页面<br>
 * 
 */
public class CommunicationFragment extends Fragment implements View.OnClickListener {
	private View view;

	private TextView mChat, mFrame, mAddressBook,mNew;// 记录着三个文字调转页面
	
	private ViewPager vp;
	private List<Fragment> mFragments;
	private ConversationListFragment mConversationListFragment;
	private PopupWindow mPopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@android.support.annotation.Nullable ViewGroup container,
			@android.support.annotation.Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_tab_comm, container,
					false);
			initView();
			initData();
		}

		// The cached view may still be attached to a container from an earlier call; detaching it
		// lets the framework add it again, since Android refuses to add a view that already has a
		// parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initData() {
		// This runs only when the view is first inflated, so the page fragments and adapter are
		// built once per fragment instance.
		mFragments = new ArrayList<Fragment>();

		FrameFragment frameFragment = new FrameFragment();
		ContactFragment contactFragment = new ContactFragment();

		// List order fixes the page indices: 0 conversations, 1 frame, 2 contacts, matching
		// onClick and onPageSelected.
		mFragments.add(initConversationList());
		mFragments.add(frameFragment);
		mFragments.add(contactFragment);

		// The child fragment manager is used because these pages are nested inside this fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		vp.setPageMargin(10);// 设置两个viewpager 之间的间隔
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(pageChangeListener);

	}

	/** 会话列表界面 展示 */
	private Fragment initConversationList() {
		// The instance is cached, so repeated calls return the same list fragment and the URI is
		// built only once.
		if (mConversationListFragment == null) {
			ConversationListFragment listFragment = ConversationListFragment
					.getInstance();
			Uri uri = Uri
					.parse("rong://" + getActivity().getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(
							Conversation.ConversationType.PRIVATE.getName(),
							"false") // 设置私聊会话是否聚合显示
					.appendQueryParameter(
							Conversation.ConversationType.GROUP.getName(),
							"true")// 设置群组会话聚合显示
					.appendQueryParameter(
							Conversation.ConversationType.DISCUSSION.getName(),
							"false")// 设置讨论组会话非聚合显示
					.appendQueryParameter(
							Conversation.ConversationType.SYSTEM.getName(),
							"false")// 设置系统会话非聚合显示
					.build();
			listFragment.setUri(uri);
			return mConversationListFragment = listFragment;
		} else {
			return mConversationListFragment;
		}
	}

	/**
	 * getItem returns the prebuilt instances from mFragments rather than creating new ones, and
	 * getCount follows the list size, so a new page only needs to be added to mFragments.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one label gets white text and its focused background, and the other two get
			// the title color and normal background; any position other than 0 or 1 is styled as
			// the third page.
			if (position == 0) {
				mChat.setTextColor(getResources().getColor(R.color.white));
				mChat.setBackgroundResource(R.drawable.apphub_top_left_focused);
				mFrame.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
				mAddressBook.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mAddressBook
						.setBackgroundResource(R.drawable.apphub_top_right_normal);
			} else if (position == 1) {
				mChat.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mChat.setBackgroundResource(R.drawable.apphub_top_left_normal);
				mFrame.setTextColor(getResources().getColor(R.color.white));
				mFrame.setBackgroundResource(R.drawable.apphub_top_middle_focused);
				mAddressBook.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mAddressBook
						.setBackgroundResource(R.drawable.apphub_top_right_normal);
			} else {
				mChat.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mChat.setBackgroundResource(R.drawable.apphub_top_left_normal);
				mFrame.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
				mAddressBook.setTextColor(getResources().getColor(R.color.white));
				mAddressBook
						.setBackgroundResource(R.drawable.apphub_top_right_focused);
			}

		}

	};

	/** 初始化界面 */
	private void initView() {
		mChat = (TextView) view.findViewById(R.id.commun_chat);
		mFrame = (TextView) view.findViewById(R.id.commun_frame);
		mAddressBook = (TextView) view.findViewById(R.id.commun_address_book);
		// This initial styling matches onPageSelected(0), since the pager starts on page 0 and the
		// listener is only attached later in initData.
		mChat.setTextColor(getResources().getColor(R.color.white));
		mChat.setBackgroundResource(R.drawable.apphub_top_left_focused);
		mFrame.setTextColor(getResources().getColor(R.color.title_text_color));
		mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
		mAddressBook.setTextColor(getResources().getColor(
				R.color.title_text_color));
		mAddressBook
				.setBackgroundResource(R.drawable.apphub_top_right_normal);

		mNew = (TextView) view.findViewById(R.id.commun_new);
		vp = (ViewPager) view.findViewById(R.id.commun_vp);

		mChat.setOnClickListener(this);
		mFrame.setOnClickListener(this);
		mAddressBook.setOnClickListener(this);
		mNew.setOnClickListener(this);

	}

	private void showPop() {
		// The popup and its click listeners are created on first use only; later calls just show
		// the stored window.
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_chat, null);
			TextView mPWsingle = (TextView) view
					.findViewById(R.id.pw_framework_single);
			TextView mPWaddchat = (TextView) view
					.findViewById(R.id.pw_framework_addchat);

			// WRAP_CONTENT sizes the popup to its inflated layout.
			mPopupWindow = new PopupWindow(view,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// 点击其他地方消失
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getActivity()
					.getResources(), (Bitmap) null));

			// 单人聊天
			mPWsingle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ChoosePeoActivity.class);
					// The two entries differ only in the "request" extra passed to
					// ChoosePeoActivity: 9 here and 7 for the group entry.
					intent.putExtra("request", 9);
					startActivity(intent);
					// Dismissing right after starting the activity means the menu is closed when
					// the user comes back.
					mPopupWindow.dismiss();
				}
			});
			// 加入群聊
			mPWaddchat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ChoosePeoActivity.class);
					intent.putExtra("request", 7);
					startActivity(intent);
					mPopupWindow.dismiss();
				}
			});

		}

		// The popup sits at the window's top-right, pushed down by 50dp in pixels plus the status
		// bar height. For example, at density 2.0 with a 48px status bar, y is 100 + 48 = 148px.
		// mNew only supplies the window to attach to.
		mPopupWindow
				.showAtLocation(
						mNew,
						Gravity.TOP | Gravity.RIGHT,
						0,
						(int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										50,
										getResources()
												.getDisplayMetrics())
								+ DensityUtil
										.getStatusBarHeight(getActivity()));
	}

	@Override
	public void onClick(View v) {
		// The three header label ids map to pager indices; a page change fires onPageSelected,
		// which does the restyling.
		switch (v.getId()) {
		case R.id.commun_chat:
			vp.setCurrentItem(0);
			break;

		case R.id.commun_frame:
			vp.setCurrentItem(1);
			break;
		case R.id.commun_address_book:
			vp.setCurrentItem(2);
			break;
		case R.id.commun_new:
			showPop();
			break;

		default:
			break;
		}
	}

}
