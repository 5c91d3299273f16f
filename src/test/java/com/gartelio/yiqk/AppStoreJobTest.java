/*
 * Robolectric tests walk the app store: the category grid, a category's free list, the recommended
 * list, an app's detail page with its comments, and getting a free app and a paid one. Data
 * arrives after screens open, so each step polls with waitFor before asserting. Results are
 * checked against toasts and the stub server's store.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.AppStoreActivity;
import com.gartelio.yiqk.content.AppStoreCategoryActivity;
import com.gartelio.yiqk.content.AppStoreCategoryShowActivity;
import com.gartelio.yiqk.model.AppStoreCategoryFreeBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app store. */
public class AppStoreJobTest extends JobTest {

	/**
	 * Reads a TextView's text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The app names that the free list shows, once it has loaded. */
	private static String names(AppStoreCategoryActivity c) throws Exception {
		// The pull-to-refresh widget wraps the real ListView, so the adapter is read from
		// getRefreshableView.
		final ListView lv = ((PullToRefreshListView) c.findViewById(R.id.free_list)).getRefreshableView();
		final StringBuilder b = new StringBuilder();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The builder is cleared on every poll so that a retry does not append the names
				// twice.
				b.setLength(0);
				for (int p = 0; p < lv.getAdapter().getCount(); p++) {
					// Only AppStoreCategoryFreeBean items are collected; any other adapter item is
					// skipped.
					if (lv.getAdapter().getItem(p) instanceof AppStoreCategoryFreeBean) {
						b.append(((AppStoreCategoryFreeBean) lv.getAdapter().getItem(p)).getAname()).append(',');
					}
				}
				// Stops once at least one name is found. Each name ends in a comma, so a single
				// app gives "会议室预订,".
				return b.length() > 0;
			}
		});
		return b.toString();
	}

	@Test
	public void categoriesLeadToTheirFreeAppsAndRecommendToAllFreeOnes() throws Exception {
		login("13800000002", "123456");
		AppStoreActivity a = open(AppStoreActivity.class, null);
		final GridView grid = (GridView) a.findViewById(R.id.appStoreGridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// The grid shows three categories.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 starts the category with tid 1, titled 办公协同, which has one free app.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent toCategory = nextStarted(a);
		assertEquals("1", toCategory.getStringExtra("tid"));
		AppStoreCategoryActivity c = open(AppStoreCategoryActivity.class, toCategory);
		assertEquals("办公协同", text(c, R.id.textTitleName));
		assertEquals("会议室预订,", names(c));
		click(c, R.id.app_pay);
		assertEquals("尚未上线", ShadowToast.getTextOfLatestToast());

		// The recommended entry opens the same category activity titled 精品推荐, which lists two free
		// apps in this order.
		click(a, R.id.liner_recommend);
		c = open(AppStoreCategoryActivity.class, nextStarted(a));
		assertEquals("精品推荐", text(c, R.id.textTitleName));
		assertEquals("费用报销,会议室预订,", names(c));
	}

	/**
	 * Opens an app's detail page directly with aid, name and a fixed score of 4, without going
	 * through the grid.
	 */
	private static AppStoreCategoryShowActivity show(String aid, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppStoreCategoryShowActivity.class);
		i.putExtra("aid", aid);
		i.putExtra("name", name);
		i.putExtra("score", 4);
		return open(AppStoreCategoryShowActivity.class, i);
	}

	@Test
	public void appDetailsShowDescriptionAndCommentsAndAFreeAppInstalls() throws Exception {
		login("13800000002", "123456");
		final AppStoreCategoryShowActivity s = show("1", "会议室预订");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "办公协同".equals(text(s, R.id.tv_category_type));
			}
		});
		assertEquals("在线预订会议室，查看占用情况。", text(s, R.id.tv_category_content_show));
		click(s, R.id.tv_app_pay);
		final ListView comments = (ListView) s.findViewById(R.id.fg_comment_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter() != null && comments.getAdapter().getCount() > 0;
			}
		});
		assertEquals("李娜", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.fg_comment_username)).getText().toString());
		// Getting the free app ends with the 安装成功 toast.
		click(s, R.id.tv_category_get);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "安装成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aPaidAppStaysUnpaidAndIsNotInstalled() throws Exception {
		login("13800000002", "123456");
		final AppStoreCategoryShowActivity s = show("2", "合同管理");
		// For the paid app the get button becomes unclickable, no toast is shown and no
		// store_install row with aid 2 is stored.
		click(s, R.id.tv_category_get);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !s.findViewById(R.id.tv_category_get).isClickable();
			}
		});
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(server.getStore().first("store_install", "aid", "2"));
	}
}
