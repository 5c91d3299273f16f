/*
 * Tests of the work report screen, covering a person's own figures and the company's. rows waits
 * until the visible fragment's pull list has filled, then unwraps its header adapter. tap finds a
 * row by its WorkReport name, clicks the row's layout and returns the intent it started, if any.
 * num reads a row's figure. The tests check which screens the rows open, that company rows open
 * only for admins, and that pulling the list refreshes a count.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.ScheduleActivity;
import com.gartelio.yiqk.content.WorkReportActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.model.WorkReport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The work report, the person's own figures and the company's. */
public class WorkReportJobTest extends WorkJobTest {
	/** The rows' adapter of the page shown (the fragment's pull list), once its rows are in. */
	static ListAdapter rows(final Activity a) throws Exception {
		// The array lets the callable hand its list out to the enclosing method.
		final ListView[] lv = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup box = (ViewGroup) a.findViewById(R.id.fragment);
				// Of the fragment box's children, the last visible one supplies the list, so a
				// hidden page is never read.
				for (int i = 0; i < box.getChildCount(); i++) {
					if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
						lv[0] = ((PullToRefreshListView) box.getChildAt(i).findViewById(R.id.pullListView)).getRefreshableView();
					}
				}
				// A count above 20 is taken to mean the figures have loaded, and this count
				// includes the wrapper's header and footer views.
				return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter().getCount() > 20;
			}
		});
		// Unwrapping drops the header offset, so positions index the WorkReport items directly.
		return ((HeaderViewListAdapter) lv[0].getAdapter()).getWrappedAdapter();
	}

	/** Clicks the row named n and returns the screen it opened, or null. */
	static Intent tap(Activity a, ListAdapter lv, String n) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItem(i);
			if (o instanceof WorkReport && n.equals(((WorkReport) o).getName())) {
				View row = lv.getView(i, null, null);
				// Own-figure rows and company rows use different layouts, so whichever clickable
				// layout the row has is clicked.
				row.findViewById(row.findViewById(R.id.wr_rl) != null ? R.id.wr_rl : R.id.c_rl).performClick();
				// This is null when the click started no screen.
				return Shadows.shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + n);
	}

	@Test
	public void ownFiguresOpenTheirScreens() throws Exception {
		login("13800000002", "123456");
		WorkReportActivity a = open(WorkReportActivity.class, null);
		ListAdapter lv = rows(a);
		// The first figure belongs to the CRM group.
		assertEquals("CRM", ((WorkReport) lv.getItem(0)).getKind());
		assertEquals(ScheduleActivity.class.getName(), tap(a, lv, "日程数").getComponent().getClassName());
		assertEquals(NoticeActivity.class.getName(), tap(a, lv, "公告数").getComponent().getClassName());
		Intent crm = tap(a, lv, "客户管理");
		assertEquals(ClientManageActivity.class.getName(), crm.getComponent().getClassName());
		// The row passes its gapp_url on to the client screen unchanged.
		assertEquals("101014435221794990296600", crm.getStringExtra("gapp_url"));
	}

	@Test
	public void companyFiguresOpenForAdminsOnly() throws Exception {
		login("13800000002", "123456");
		WorkReportActivity a = open(WorkReportActivity.class, null);
		rows(a);
		click(a, R.id.wr_company);
		// Running the pending fragment transaction attaches the company page before rows scans the
		// box.
		a.getSupportFragmentManager().executePendingTransactions();
		ListAdapter lv = rows(a);
		// For a non-admin the last company row shows no arrow, and tapping a row opens nothing.
		assertEquals(View.GONE, lv.getView(lv.getCount() - 1, null, null).findViewById(R.id.cicon_arrow_grey).getVisibility());
		assertNull(tap(a, lv, "公告数"));

		login("13800000001", "123456");
		a = open(WorkReportActivity.class, null);
		rows(a);
		click(a, R.id.wr_company);
		a.getSupportFragmentManager().executePendingTransactions();
		lv = rows(a);
		assertEquals(NoticeActivity.class.getName(), tap(a, lv, "公告数").getComponent().getClassName());
	}

	/** Pulling the list asks the server again, so a log written meanwhile counts. */
	@Test
	public void pullingTheListRefreshesTheFigures() throws Exception {
		login("13800000002", "123456");
		final WorkReportActivity a = open(WorkReportActivity.class, null);
		final ListAdapter lv = rows(a);
		// The log count shown before the insert is the baseline.
		final int before = Integer.parseInt(num(lv, "工作日志数"));
		JSONObject log = new JSONObject();
		log.put("eid", "1");
		log.put("uid", "2");
		// The log is stamped with the current time, as if written just now by this user.
		log.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		server.getStore().insert("daily", log);
		try {
			((PullToRefreshListView) a.findViewById(R.id.pullListView)).setRefreshing(true);
			// The rows are fetched again on each poll until the figure is exactly one higher.
			waitFor(() -> num(rows(a), "工作日志数").equals(String.valueOf(before + 1)));
		} finally {
			// The inserted log is removed even if the wait fails.
			server.getStore().table("daily").remove(log);
		}
	}

	static String num(ListAdapter lv, String n) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItem(i);
			if (o instanceof WorkReport && n.equals(((WorkReport) o).getName())) {
				// The figure is returned as the row's text, so callers parse it themselves.
				return ((WorkReport) o).getNum();
			}
		}
		throw new AssertionError("no row " + n);
	}
}
