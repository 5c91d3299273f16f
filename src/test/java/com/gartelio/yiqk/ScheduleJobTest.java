/*
 * Drives the schedule screens against the test server. A new entry made through the editor and its
 * time picker is checked on the week list, then reopened from the list and from search. Other
 * tests cover an opened entry's read-only state, its switch to edit mode and the save checks. Each
 * test logs in first, then opens screens by following the intents each screen starts, so clicks,
 * nextStarted and open must run in that order.
 */
package com.gartelio.yiqk;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.ScheduleActivity;
import com.gartelio.yiqk.content.ScheduleNewActivity;
import com.gartelio.yiqk.content.ScheduleSearchActivity;
import com.gartelio.yiqk.model.ScheMegBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The schedule, its new/edit screen with the time picker, and its search. */
public class ScheduleJobTest extends WorkJobTest {
	@Test
	public void newEntryFromThePickerShowsUnderToday() throws Exception {
		login("13800000002", "123456");
		ScheduleActivity s = open(ScheduleActivity.class, null);
		ListView week = (ListView) s.findViewById(R.id.lv_contact_list);
		// The week list must already show the today heading before anything is added.
		shown(week, R.id.tv_sche_title, "今天", true);
		click(s, R.id.textTitleRight2);
		ScheduleNewActivity n = open(ScheduleNewActivity.class, nextStarted(s));
		type(n, R.id.et_sche_message, "客户回访X16");
		click(n, R.id.rg_sche_radio1);
		pickTime(n, R.id.tv_sche_begin_time, 0);
		pickTime(n, R.id.tv_sche_endtime, 1);
		// Saving from the right title button is expected to close the editor, which finished
		// checks, so a validation toast at this point would fail the test.
		click(n, R.id.textTitleRight);
		finished(n);
		// A new schedule screen is opened so its list is built again and must now hold the saved
		// entry.
		s = open(ScheduleActivity.class, null);
		week = (ListView) s.findViewById(R.id.lv_contact_list);
		View row = shown(week, R.id.tv_sche_mtitle, "客户回访X16", true);
		// The second detail block is hidden on this entry's row.
		assertEquals(View.GONE, row.findViewById(R.id.ll_sche_linear2).getVisibility());
		assertEquals("今天", ((TextView) week.getAdapter().getView(0, null, week).findViewById(R.id.tv_sche_title)).getText());
		clickRow(week, R.id.tv_sche_mtitle, "客户回访X16");
		// Tapping a row passes the whole entry as a serialized extra under the key schedule, so
		// its message can be read straight from the intent.
		assertEquals("客户回访X16", ((ScheMegBean) nextStarted(s).getSerializableExtra("schedule")).getMessage());
		click(s, R.id.textTitleRight);
		ScheduleSearchActivity q = open(ScheduleSearchActivity.class, nextStarted(s));
		type(q, R.id.et_search, "回访X16");
		ListView found = (ListView) q.findViewById(R.id.lv_chooselist);
		clickRow(found, R.id.tv_sche_mtitle, "客户回访X16");
		Intent open = nextStarted(q);
		// Opened from search, the editor gets a flag of 1, and the radio choice made when the
		// entry was created must survive the round trip.
		assertEquals(1, open.getIntExtra("flag", 0));
		ScheduleNewActivity e = open(ScheduleNewActivity.class, open);
		assertTrue(((android.widget.RadioButton) e.findViewById(R.id.rg_sche_radio1)).isChecked());
	}

	@Test
	public void openedEntryIsLockedUntilEditAndShowsItsLinkedRecord() throws Exception {
		login("13800000001", "123456");
		ScheduleSearchActivity q = open(ScheduleSearchActivity.class, null);
		type(q, R.id.et_search, "华光");
		ListView found = (ListView) q.findViewById(R.id.lv_chooselist);
		clickRow(found, R.id.tv_sche_mtitle, "拜访华光贸易");
		final ScheduleNewActivity e = open(ScheduleNewActivity.class, nextStarted(q));
		// The editor fills the linked record section in the background, so the wait lasts until
		// the section is visible and its list has an adapter before the first linked row is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.findViewById(R.id.rl_sche_gapp).getVisibility() == View.VISIBLE
						&& ((ListView) e.findViewById(R.id.lv_sche_list)).getAdapter() != null;
			}
		});
		ListView link = (ListView) e.findViewById(R.id.lv_sche_list);
		View linked = link.getAdapter().getView(0, null, link);
		assertEquals("客户管理", ((TextView) linked.findViewById(R.id.tv_sche_gappname)).getText().toString());
		assertEquals("华光贸易有限公司", ((TextView) linked.findViewById(R.id.tv_sche_gappvalue)).getText().toString());
		assertFalse(e.findViewById(R.id.et_sche_message).isEnabled());
		// An opened entry is read-only: a click on the begin time must not raise a new picker, so
		// the latest dialog before and after the click must be the same object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(e, R.id.tv_sche_begin_time);
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		// The first press of the right title button only switches to edit mode and renames the
		// button to save; the second press stores the change.
		click(e, R.id.textTitleRight);
		assertEquals("保存", ((TextView) e.findViewById(R.id.textTitleRight)).getText().toString());
		type(e, R.id.et_sche_message, "拜访华光贸易（改期）");
		click(e, R.id.textTitleRight);
		finished(e);
		// The stored calendar row, found by its new message, must still carry the linked record's
		// id, so editing keeps the link.
		assertEquals("101014435221794990296600", server.getStore().first("calendar", "message", "拜访华光贸易（改期）").getString("gapp_id"));
	}

	@Test
	public void saveAsksForTimesContentAndOrder() throws Exception {
		login("13800000002", "123456");
		ScheduleNewActivity n = open(ScheduleNewActivity.class, null);
		// Checks run in this order: times first, then content, then that the start is not after
		// the end. Each failing save only shows a toast.
		click(n, R.id.textTitleRight);
		assertEquals("时间不能为空！", ShadowToast.getTextOfLatestToast());
		pickTime(n, R.id.tv_sche_begin_time, 0);
		pickTime(n, R.id.tv_sche_endtime, 0);
		click(n, R.id.textTitleRight);
		assertEquals("当前内容为空，请输入内容", ShadowToast.getTextOfLatestToast());
		type(n, R.id.et_sche_message, "倒序");
		// The begin was picked with 0 and the end is now picked with -1, which puts the end before
		// the start and triggers the order toast.
		pickTime(n, R.id.tv_sche_endtime, -1);
		click(n, R.id.textTitleRight);
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		// After three refused saves the editor must still be open.
		assertFalse(n.isFinishing());
	}
}
