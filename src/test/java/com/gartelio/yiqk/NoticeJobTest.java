/*
 * Follows notices from the admin's screens to the readers. Each flow logs in as a seeded user,
 * drives the manage, write, list and detail screens, and checks both the store and what other
 * users see. list, titled and writeNew give the flows the shared list view, a title matcher and
 * the new-notice intent. row waits for a matching row, while find returns -1 when none is present.
 * The titles end in "X15" so they cannot match the seeded notices.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.NoticeDetailActivity;
import com.gartelio.yiqk.content.NoticeManageActivity;
import com.gartelio.yiqk.content.NoticeWriteActivity;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notices, from the admin's manage and write screens to the reader's list and detail. */
public class NoticeJobTest extends WorkJobTest {
	/**
	 * The screens hold their notices in a pull-to-refresh list. Rows are read from its inner
	 * ListView.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.daily_listview)).getRefreshableView();
	}

	static Match titled(final String t) {
		return new Match() {
			public boolean is(Object o) {
				return ((NoticeBean) o).getMtitle().equals(t);
			}
		};
	}

	/**
	 * Flag "1" opens the write screen for a new notice, the same flag the manage screen's own
	 * button sends.
	 */
	static Intent writeNew() {
		return new Intent(RuntimeEnvironment.getApplication(), NoticeWriteActivity.class).putExtra("flag", "1");
	}

	@Test
	public void adminPublishesToADepartmentAndItsReaderOpensIt() throws Exception {
		login("13800000001", "123456");
		NoticeManageActivity m = open(NoticeManageActivity.class, null);
		// Waiting for a seeded notice first makes sure the list has loaded before the button is
		// used.
		row(list(m), titled("元旦放假通知"));
		click(m, R.id.textTitleRight);
		Intent w = nextStarted(m);
		assertEquals("1", w.getStringExtra("flag"));
		NoticeWriteActivity a = open(NoticeWriteActivity.class, w);
		type(a, R.id.et_notice_newtitle, "销售例会通知X15");
		type(a, R.id.et_notice_cont, "周一上午九点销售例会");
		click(a, R.id.iv_notice_depart);
		choose(a, "销售部");
		assertEquals("销售部", ((TextView) a.findViewById(R.id.tv_notice_depart)).getText().toString());
		File f = File.createTempFile("agenda", ".txt");
		Files.write(f.toPath(), "议程".getBytes("UTF-8"));
		click(a, R.id.iv_notice_file);
		dialogText();
		ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll);
		ListView ways = (ListView) box.getChildAt(box.getChildCount() - 1);
		// populateItems builds the list's child views so the click can reach them. Position 2
		// starts the file manager.
		Shadows.shadowOf(ways).populateItems();
		Shadows.shadowOf(ways).performItemClick(2);
		Intent fm = nextStarted(a);
		assertEquals(FileManagerActivity.class.getName(), fm.getComponent().getClassName());
		// Fakes the file manager's answer with the temporary file's path.
		Shadows.shadowOf(a).receiveResult(fm, Activity.RESULT_OK, new Intent().putExtra("file", f.getPath()));
		click(a, R.id.textTitleRight);
		finished(a);

		login("13800000002", "123456");
		NoticeActivity r = open(NoticeActivity.class, null);
		// The notice was addressed to 销售部. This reader sees it, while the third user, shown in 技术部
		// on the profile tests, must not.
		Shadows.shadowOf(list(r)).performItemClick(row(list(r), titled("销售例会通知X15")));
		NoticeDetailActivity da = open(NoticeDetailActivity.class, nextStarted(r));
		assertEquals("销售例会通知X15", ((TextView) da.findViewById(R.id.tv_notice_ntitle)).getText().toString());
		assertEquals("张伟", ((TextView) da.findViewById(R.id.tv_notice_fname)).getText().toString());
		GridView files = (GridView) da.findViewById(R.id.gv_notice);
		Shadows.shadowOf(files).populateItems();
		Shadows.shadowOf(files).performItemClick(0);
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// button2 in the attachment popup starts the download screen.
		pop.findViewById(R.id.button2).performClick();
		Intent down = nextStarted(da);
		assertEquals(DownloadActivity.class.getName(), down.getComponent().getClassName());
		// The download address's path must resolve to the stored attachment bytes, "议程".
		assertEquals("议程", new String(server.getStore().file(Uri.parse(down.getStringExtra("url")).getPath()), "UTF-8"));

		login("13800000003", "123456");
		NoticeActivity other = open(NoticeActivity.class, null);
		row(list(other), titled("元旦放假通知"));
		// The seeded notice was found first, so -1 here means the notice is hidden, not that the
		// list is still empty.
		assertEquals(-1, find(list(other), titled("销售例会通知X15")));
	}

	@Test
	public void draftIsKeptUnpublishedThenEditedAndPublished() throws Exception {
		login("13800000001", "123456");
		NoticeWriteActivity a = open(NoticeWriteActivity.class, writeNew());
		type(a, R.id.et_notice_newtitle, "草稿公告X15");
		type(a, R.id.et_notice_cont, "待定");
		click(a, R.id.radio1);
		// These two choices are what the type_id and top checks further down confirm.
		click(a, R.id.radio5);
		click(a, R.id.iv_notice_actor);
		choose(a, "工程师");
		click(a, R.id.imageTitleBack);
		// Leaving with the back button offers to save a draft. Confirming saves it unpublished.
		confirm("是否保存为草稿？");
		finished(a);

		NoticeManageActivity m = open(NoticeManageActivity.class, null);
		row(list(m), titled("元旦放假通知"));
		// The draft is missing from the default list. The rb_work_daily tab shows it.
		assertEquals(-1, find(list(m), titled("草稿公告X15")));
		click(m, R.id.rb_work_daily);
		Shadows.shadowOf(list(m)).performItemClick(row(list(m), titled("草稿公告X15")));
		Intent edit = nextStarted(m);
		// Flag "2" opens an existing notice for editing. The chosen range must come back with it.
		assertEquals("2", edit.getStringExtra("flag"));
		NoticeWriteActivity e = open(NoticeWriteActivity.class, edit);
		assertEquals("工程师", ((TextView) e.findViewById(R.id.tv_notice_actor)).getText().toString());
		click(e, R.id.textTitleRight);
		finished(e);

		// published as a pinned 决议, as the draft was saved
		assertEquals("1", server.getStore().first("notice", "mtitle", "草稿公告X15").getString("type_id"));
		assertEquals("1", server.getStore().first("notice", "mtitle", "草稿公告X15").getString("top"));

		login("13800000003", "123456");
		row(list(open(NoticeActivity.class, null)), titled("草稿公告X15"));
	}

	@Test
	public void writeAsksForTitleContentAndRangeInTurn() throws Exception {
		login("13800000001", "123456");
		NoticeWriteActivity a = open(NoticeWriteActivity.class, writeNew());
		click(a, R.id.textTitleRight);
		assertEquals(a.getString(R.string.notice_text_tittle_err), said());
		type(a, R.id.et_notice_newtitle, "标题");
		click(a, R.id.textTitleRight);
		assertEquals(a.getString(R.string.notice_text_cont_err), said());
		type(a, R.id.et_notice_cont, "内容");
		click(a, R.id.textTitleRight);
		assertEquals(a.getString(R.string.notice_text_range_err), said());
		assertFalse(a.isFinishing());
	}

	@Test
	public void readerFiltersByTypeAndNonAdminGetsNoManageList() throws Exception {
		login("13800000002", "123456");
		final NoticeActivity r = open(NoticeActivity.class, null);
		row(list(r), titled("年终总结会安排"));
		click(r, R.id.textTitleRight);
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// This popup item filters by type. The year-end notice disappears while the holiday notice
		// stays.
		pop.findViewById(R.id.pop_notice_item4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(list(r), titled("年终总结会安排")) < 0;
			}
		});
		row(list(r), titled("元旦放假通知"));

		final NoticeManageActivity m = open(NoticeManageActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.daily_empty_list).getVisibility() == View.VISIBLE;
			}
		});
		// No more entries than header and footer views means the manage list holds no notices for
		// this user.
		assertTrue(list(m).getAdapter().getCount() <= list(m).getHeaderViewsCount() + list(m).getFooterViewsCount());
	}
}
