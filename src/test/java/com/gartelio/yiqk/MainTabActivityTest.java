/*
 * Checks that the main screen lays out its pages and passes activity results on to them, with
 * every page kept offline. The setup step points the app's host at a closed loopback port, so no
 * page receives data from the network. One test switches through all five tabs and checks which
 * page fills the content area. The other seeds the cache with a user and one cached post, opens
 * the fourth tab and returns a comment result through the activity. It then reads the post's new
 * comment count.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.gartelio.yiqk.fragment.AppHubFragment;
import com.gartelio.yiqk.fragment.CommunicationFragment;
import com.gartelio.yiqk.fragment.MineFragment;
import com.gartelio.yiqk.fragment.SNSFragment;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.model.SNSBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.Cfg;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen: its five tabs, and the work circle's results coming back through it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/** No server answers here, whichever else runs on this machine: the pages keep their empty state. */
	@Before
	public void noServer() {
		// Port 1 on the loopback address refuses connections. This runs before each test builds
		// its activity, so any page that loads from the host finds no answer.
		Cfg.saveStr(RuntimeEnvironment.getApplication(), "host", "http://127.0.0.1:1");
	}

	/** Each tab shows its page in the content area. */
	@Test
	public void eachTabShowsItsPage() {
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		Class<?>[] pages = { AppHubFragment.class, CommunicationFragment.class, MainTabActivity.TodayFragment.class,
				SNSFragment.class, MineFragment.class };
		// After setup the first tab is already current. Counting down makes the first step a real
		// switch to the last tab, and the loop ends back on tab 0.
		for (int i = pages.length - 1; i >= 0; i--) {
			tabHost.setCurrentTab(i);
			// A tab switch commits its fragment transaction later. Without this, findFragmentById
			// would still return the previous page.
			a.getSupportFragmentManager().executePendingTransactions();
			Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			assertTrue(pages[i].isInstance(shown));
			assertTrue(shown.isVisible());
			// The page's root view must hang directly in the tab content container, not only exist
			// somewhere.
			assertEquals(a.findViewById(R.id.realtabcontent), shown.getView().getParent());
		}
	}

	/** A comment written from the work circle comes back to the main screen and counts on the post's row. */
	@Test
	public void commentResultReachesTheWorkCircleList() {
		LoginBean user = new LoginBean();
		user.setUid("2");
		user.setIs_admin("0");
		// Both cache entries go in before the activity is built, so the work circle page starts
		// with a logged-in user and one post (wid 7) with comment_num "0".
		ACache.get(RuntimeEnvironment.getApplication()).put("userBean", user);
		ACache.get(RuntimeEnvironment.getApplication()).put("snsCache",
				"[{\"wid\":\"7\",\"uid\":\"1\",\"name\":\"张三\",\"message\":\"早\",\"time\":\"2020-01-01 08:00\","
						+ "\"comment_num\":\"0\",\"like_num\":\"0\",\"is_like\":\"0\",\"pic\":[]}]");
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Index 3 is SNSFragment, the fourth class in the pages array of the first test.
		a.getSupportFragmentManager().executePendingTransactions();
		// Runs work posted to the main thread, such as filling the list from the cache, before its
		// views are looked up.
		ShadowLooper.idleMainLooper();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.sns_listview)).getRefreshableView();
		// Only one post is cached, so the first matching view is that row's comment button.
		// Clicking it starts the comment screen.
		a.findViewById(R.id.sns_item_comment).performClick();
		Intent started = Shadows.shadowOf(a).getNextStartedActivity();
		// Delivers the comment screen's answer as if it had finished with RESULT_OK. The
		// "position" extra 0 names the first post in the data list.
		Shadows.shadowOf(a).receiveResult(started, MainTabActivity.RESULT_OK, new Intent().putExtra("position", 0));
		// Adapter positions count the list's header views first, so the first post sits at
		// getHeaderViewsCount(). The count must go from "0" to "1".
		assertEquals("1", ((SNSBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getComment_num());
	}
}
