/*
 * Robolectric tests cover daily logs: writing one with title checks and sharing, finding it in the
 * writer's list, editing it from its details, seeing it read-only as the colleague it is shared
 * with, withdrawing a share, and paging past the end. The helpers row and tap look entries up in
 * the inner ListView of the pull-to-refresh list and wait, because the list is filled
 * asynchronously. Shares are set by handing the picker's answer straight to the writing screen
 * with receiveResult.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.DailyActivity;
import com.gartelio.yiqk.content.DailyDetailActivity;
import com.gartelio.yiqk.content.DailyNewActivity;
import com.gartelio.yiqk.model.DailyBean;
import com.gartelio.yiqk.model.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Daily reports. */
public class DailyJobTest extends JobTest {

	/** Taps the list's row (after the pull header) holding the title, waiting for it. */
	static void tap(Activity a, String title) throws Exception {
		// The returned position counts the pull header as row 0, so the item id passed on the next
		// line is one less, the index among the logs.
		int at = row(a, title);
		((PullToRefreshListView) a.findViewById(R.id.daily_listview)).getRefreshableView().performItemClick(null, at, at - 1);
	}

	static int row(Activity a, final String title) throws Exception {
		// Rows are read from the ListView inside the pull-to-refresh wrapper.
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.daily_listview)).getRefreshableView();
		// A one-element array lets the anonymous Callable hand the found position out.
		final int[] at = new int[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The scan starts at 1 to skip the header, which holds no DailyBean.
				for (int i = 1; i < lv.getCount(); i++) {
					if (title.equals(((DailyBean) lv.getItemAtPosition(i)).getMtitle())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	/** A new log needs a real title, shows in the writer's list, is edited from its details and reaches the colleague it is shared with. */
	@Test
	public void newLogIsListedEditedAndShared() throws Exception {
		login("13800000002", "123456");
		DailyActivity list = open(DailyActivity.class, null);
		click(list, R.id.textTitleRight);
		DailyNewActivity n = open(DailyNewActivity.class, nextStarted(list));
		// Saving with an empty title shows the missing-title toast.
		click(n, R.id.textTitleRight);
		assertEquals("亲~您还没有写标题哦", ShadowToast.getTextOfLatestToast());
		// A title of only spaces is rejected with a different toast from an empty one.
		type(n, R.id.new_daily_title, "   ");
		click(n, R.id.textTitleRight);
		assertEquals("请检查内容是否含有非法字符！", ShadowToast.getTextOfLatestToast());
		type(n, R.id.new_daily_title, "日志-客户回访");
		type(n, R.id.new_daily_message, "回访三家客户");
		click(n, R.id.new_daily_share);
		// The picker's answer is built by hand: a list holding one colleague with uid "1".
		UserBean u = new UserBean();
		u.setUid("1");
		u.setName("张伟");
		ArrayList<UserBean> chosen = new ArrayList<UserBean>();
		chosen.add(u);
		Shadows.shadowOf(n).receiveResult(nextStarted(n), Activity.RESULT_OK, new Intent().putExtra("user", chosen));
		click(n, R.id.textTitleRight);
		AttendJobTest.finished(n);

		list = open(DailyActivity.class, null);
		tap(list, "日志-客户回访");
		Intent toDetail = nextStarted(list);
		// The default is true, so this passes only if the writer's own log opens editable or the
		// extra is absent.
		assertTrue(toDetail.getBooleanExtra("IsEdit", true));
		DailyDetailActivity d = open(DailyDetailActivity.class, toDetail);
		assertEquals("工作日志", ((TextView) d.findViewById(R.id.daily_detail_type)).getText().toString());
		click(d, R.id.textTitleRight2);
		Intent toEdit = nextStarted(d);
		// The detail screen starts editing with the "flag" extra "4".
		assertEquals("4", toEdit.getStringExtra("flag"));
		DailyNewActivity e = open(DailyNewActivity.class, toEdit);
		type(e, R.id.new_daily_title, "日志-客户回访(改)");
		click(e, R.id.textTitleRight);
		AttendJobTest.finished(e);
		// The stored row, found by its unchanged message, must carry the edited title.
		assertEquals("日志-客户回访(改)", server.getStore().first("daily", "message", "回访三家客户").getString("mtitle"));

		login("13800000001", "123456");
		list = open(DailyActivity.class, null);
		// Waiting for a known entry makes sure the list has loaded before switching to work logs.
		row(list, "周例会纪要");
		click(list, R.id.rb_work_daily);
		tap(list, "日志-客户回访(改)");
		// With a default of true, only an explicit false passes, so the shared reader cannot edit.
		assertFalse(nextStarted(list).getBooleanExtra("IsEdit", true));
	}

	/** A colleague taken out of the sharing again is not shared the new log. */
	@Test
	public void aShareTakenBackIsNotSent() throws Exception {
		login("13800000002", "123456");
		DailyActivity list = open(DailyActivity.class, null);
		click(list, R.id.textTitleRight);
		DailyNewActivity n = open(DailyNewActivity.class, nextStarted(list));
		type(n, R.id.new_daily_title, "日志-不分享");
		UserBean u = new UserBean();
		u.setUid("1");
		u.setName("张伟");
		ArrayList<UserBean> chosen = new ArrayList<UserBean>();
		chosen.add(u);
		click(n, R.id.new_daily_share);
		Shadows.shadowOf(n).receiveResult(nextStarted(n), Activity.RESULT_OK, new Intent().putExtra("user", chosen));
		click(n, R.id.new_daily_share);
		// A second answer with an empty list replaces the first choice.
		Shadows.shadowOf(n).receiveResult(nextStarted(n), Activity.RESULT_OK, new Intent().putExtra("user", new ArrayList<UserBean>()));
		click(n, R.id.textTitleRight);
		AttendJobTest.finished(n);
		// The withdrawn share leaves the stored uid_str empty.
		assertEquals("", server.getStore().first("daily", "mtitle", "日志-不分享").getString("uid_str"));
	}

	/** Loading more past the last page says there is no more. */
	@Test
	public void loadingPastTheEndSaysSo() throws Exception {
		login("13800000001", "123456");
		DailyActivity list = open(DailyActivity.class, null);
		// The first page must be in before asking for the next one.
		row(list, "周例会纪要");
		// Calling the pull-up handler directly requests the next page; no view is needed for it.
		list.onPullUpToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "亲~没有更多数据了!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
