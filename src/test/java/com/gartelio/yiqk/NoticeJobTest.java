package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.ChooseActivity;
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

/** Job 15: notices, from the admin's manage and write screens to the reader's list and detail. */
public class NoticeJobTest extends JobTest {
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.daily_listview)).getRefreshableView();
	}

	/** Waits until the list shows a notice titled t, or (t null) settles; returns its row, -1 if absent. */
	static int row(final ListView lv, final String t) throws Exception {
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					Object o = lv.getAdapter().getItem(i);
					if (o instanceof NoticeBean && ((NoticeBean) o).getMtitle().equals(t)) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	/** Picks the rows of a ChooseActivity that the screen opened and hands its result back. */
	static void choose(Activity from, int... rows) throws Exception {
		Intent pick = nextStarted(from);
		ChooseActivity c = open(ChooseActivity.class, pick);
		ListView lv = (ListView) c.findViewById(R.id.lv_favadd_listview);
		Shadows.shadowOf(lv).populateItems();
		for (int r : rows) {
			Shadows.shadowOf(lv).performItemClick(r);
		}
		if (c.findViewById(R.id.textTitleRight2).hasOnClickListeners()) {
			click(c, R.id.textTitleRight2);
		}
		Shadows.shadowOf(from).receiveResult(pick, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
	}

	/** Takes item i of the app's list dialog (MyDialogTool) and answers the file manager it opens with f. */
	static void pickFile(Activity a, int i, File f) throws Exception {
		dialogText();
		ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll);
		ListView items = (ListView) box.getChildAt(box.getChildCount() - 1);
		Shadows.shadowOf(items).populateItems();
		Shadows.shadowOf(items).performItemClick(i);
		Intent fm = nextStarted(a);
		assertEquals(FileManagerActivity.class.getName(), fm.getComponent().getClassName());
		Shadows.shadowOf(a).receiveResult(fm, Activity.RESULT_OK, new Intent().putExtra("file", f.getPath()));
	}

	static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void adminPublishesToADepartmentAndItsReaderOpensIt() throws Exception {
		login("13800000001", "123456");
		NoticeManageActivity m = open(NoticeManageActivity.class, null);
		row(list(m), "元旦放假通知");
		click(m, R.id.textTitleRight);
		Intent w = nextStarted(m);
		assertEquals("1", w.getStringExtra("flag"));
		NoticeWriteActivity a = open(NoticeWriteActivity.class, w);
		type(a, R.id.et_notice_newtitle, "销售例会通知X15");
		type(a, R.id.et_notice_cont, "周一上午九点销售例会");
		click(a, R.id.iv_notice_depart);
		choose(a, 1);
		assertEquals("销售部", ((TextView) a.findViewById(R.id.tv_notice_depart)).getText().toString());
		File f = File.createTempFile("agenda", ".txt");
		Files.write(f.toPath(), "议程".getBytes("UTF-8"));
		click(a, R.id.iv_notice_file);
		pickFile(a, 2, f);
		click(a, R.id.textTitleRight);
		finished(a);

		login("13800000002", "123456");
		NoticeActivity r = open(NoticeActivity.class, null);
		int at = row(list(r), "销售例会通知X15");
		Shadows.shadowOf(list(r)).performItemClick(at + list(r).getHeaderViewsCount());
		Intent d = nextStarted(r);
		NoticeDetailActivity da = open(NoticeDetailActivity.class, d);
		assertEquals("销售例会通知X15", ((TextView) da.findViewById(R.id.tv_notice_ntitle)).getText().toString());
		assertEquals("张伟", ((TextView) da.findViewById(R.id.tv_notice_fname)).getText().toString());
		GridView files = (GridView) da.findViewById(R.id.gv_notice);
		Shadows.shadowOf(files).populateItems();
		Shadows.shadowOf(files).performItemClick(0);
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.button2).performClick();
		Intent down = nextStarted(da);
		assertEquals(DownloadActivity.class.getName(), down.getComponent().getClassName());
		assertEquals("议程", new String(server.getStore().file(Uri.parse(down.getStringExtra("url")).getPath()), "UTF-8"));

		login("13800000003", "123456");
		NoticeActivity other = open(NoticeActivity.class, null);
		row(list(other), "元旦放假通知");
		assertEquals(-1, indexOf(list(other), "销售例会通知X15"));
	}

	static int indexOf(ListView lv, String t) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof NoticeBean && ((NoticeBean) o).getMtitle().equals(t)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void draftIsKeptUnpublishedThenEditedAndPublished() throws Exception {
		login("13800000001", "123456");
		Intent w = new Intent(RuntimeEnvironment.getApplication(), NoticeWriteActivity.class).putExtra("flag", "1");
		NoticeWriteActivity a = open(NoticeWriteActivity.class, w);
		type(a, R.id.et_notice_newtitle, "草稿公告X15");
		type(a, R.id.et_notice_cont, "待定");
		click(a, R.id.iv_notice_actor);
		choose(a, 2);
		click(a, R.id.imageTitleBack);
		assertEquals("是否保存为草稿？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		finished(a);

		NoticeManageActivity m = open(NoticeManageActivity.class, null);
		row(list(m), "元旦放假通知");
		assertEquals(-1, indexOf(list(m), "草稿公告X15"));
		click(m, R.id.rb_work_daily);
		int at = row(list(m), "草稿公告X15");
		Shadows.shadowOf(list(m)).performItemClick(at + list(m).getHeaderViewsCount());
		Intent edit = nextStarted(m);
		assertEquals("2", edit.getStringExtra("flag"));
		NoticeWriteActivity e = open(NoticeWriteActivity.class, edit);
		assertEquals("工程师", ((TextView) e.findViewById(R.id.tv_notice_actor)).getText().toString());
		click(e, R.id.textTitleRight);
		finished(e);

		login("13800000003", "123456");
		row(list(open(NoticeActivity.class, null)), "草稿公告X15");
	}

	@Test
	public void writeAsksForTitleContentAndRangeInTurn() throws Exception {
		login("13800000001", "123456");
		NoticeWriteActivity a = open(NoticeWriteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoticeWriteActivity.class).putExtra("flag", "1"));
		String[] said = new String[3];
		for (int i = 0; i < 3; i++) {
			if (i == 1) {
				type(a, R.id.et_notice_newtitle, "标题");
			} else if (i == 2) {
				type(a, R.id.et_notice_cont, "内容");
			}
			click(a, R.id.textTitleRight);
			said[i] = dialogText();
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(a.getString(R.string.notice_text_tittle_err), said[0]);
		assertEquals(a.getString(R.string.notice_text_cont_err), said[1]);
		assertEquals(a.getString(R.string.notice_text_range_err), said[2]);
		assertFalse(a.isFinishing());
	}

	@Test
	public void readerFiltersByTypeAndNonAdminGetsNoManageList() throws Exception {
		login("13800000002", "123456");
		NoticeActivity r = open(NoticeActivity.class, null);
		row(list(r), "年终总结会安排");
		click(r, R.id.textTitleRight);
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pop_notice_item4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return indexOf(list(r), "年终总结会安排") < 0;
			}
		});
		row(list(r), "元旦放假通知");

		final NoticeManageActivity m = open(NoticeManageActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.daily_empty_list).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(list(m).getAdapter().getCount() <= list(m).getHeaderViewsCount() + list(m).getFooterViewsCount());
	}
}
