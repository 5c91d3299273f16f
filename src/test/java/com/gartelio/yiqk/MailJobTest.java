/*
 * Exercises the mail screens against the local server: sending with attachments and reading on
 * another login, fetching an attachment already on disk, keeping drafts from the back key, and
 * moving a mail between boxes by star and delete. The helpers at the top share one list model: row
 * searches from position 1, and tap clicks with that position minus one as the id. Picker screens
 * are opened from the Intent the writer started, and their result Intents are replayed into the
 * writer with receiveResult.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.content.EmailActivity;
import com.gartelio.yiqk.content.EmailDetailsActivity;
import com.gartelio.yiqk.content.EmailWriteActivity;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Mail. */
public class MailJobTest extends JobTest {

	static ListView list(EmailActivity box) {
		// The refreshable view is the ListView inside the pull-to-refresh wrapper, and it holds
		// the adapter.
		return ((PullToRefreshListView) box.findViewById(R.id.pullListView)).getRefreshableView();
	}

	/** The list position of the mail with this subject, waiting for it. */
	static int row(EmailActivity box, final String title) throws Exception {
		final ListView lv = list(box);
		final int[] at = new int[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Position 0 of the wrapped list is never read as a mail; the first mail whose
				// subject matches is returned once the box's answer has filled the adapter.
				for (int i = 1; i < lv.getCount(); i++) {
					TextView subject = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.subjectText);
					if (title.equals(subject.getText().toString())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	static void tap(EmailActivity box, String title) throws Exception {
		int at = row(box, title);
		// Position and id differ by one: a mail found at position 3 is clicked with id 2.
		list(box).performItemClick(null, at, at - 1);
	}

	/** Switches to a box from the menu, waiting for its list. */
	static void showBox(EmailActivity box, int item) throws Exception {
		final ListView lv = list(box);
		// The adapter that is showing before the menu click is kept, so the wait ends only when
		// switching boxes installs a new adapter object; a box that kept the same adapter would
		// time out.
		final Object shown = lv.getAdapter();
		click(box, R.id.tv_email_menu);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != shown;
			}
		});
	}

	/** Picks a line of the app's list dialog. */
	static void pick(int line) {
		// The list is the last child of the dialog layout; line is its position, and the same
		// number is passed as the id.
		ViewGroup ll = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll);
		((ListView) ll.getChildAt(ll.getChildCount() - 1)).performItemClick(null, line, line);
	}

	/** Chooses the receiver as the people picker hands it back. */
	static void chooseReceiver(EmailWriteActivity w, String uid, String name) throws Exception {
		click(w, R.id.btn_email_addreceive);
		Intent toChoose = nextStarted(w);
		assertEquals(ChoosePeoActivity.class.getName(), toChoose.getComponent().getClassName());
		UserBean u = new UserBean();
		u.setUid(uid);
		u.setName(name);
		List<UserBean> chosen = new ArrayList<UserBean>();
		chosen.add(u);
		// The picker's answer is built by hand as a one-entry ArrayList of UserBean under the user
		// extra, delivered as RESULT_OK for the Intent the writer started.
		Shadows.shadowOf(w).receiveResult(toChoose, Activity.RESULT_OK, new Intent().putExtra("user", (ArrayList<UserBean>) chosen));
	}

	/** A mail needs a receiver; sent with a file and a picture, it reaches the colleague's inbox with both. */
	@Test
	public void mailWithAttachmentsReachesTheColleague() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File doc = new File(Environment.getExternalStorageDirectory(), "报价单.txt");
		FileOutputStream o = new FileOutputStream(doc);
		o.write("单价 100".getBytes("UTF-8"));
		o.close();
		AttendJobTest.MediaStub.picture();
		login("13800000001", "123456");
		EmailActivity box = open(EmailActivity.class, null);
		click(box, R.id.tv_email_edit);
		EmailWriteActivity w = open(EmailWriteActivity.class, nextStarted(box));
		click(w, R.id.textTitleRight);
		// Sending with no receiver is refused with the select_at_least dialog, which is closed
		// before the picker opens.
		assertEquals(w.getString(R.string.select_at_least), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		chooseReceiver(w, "3", "王强");
		type(w, R.id.editSubject, "邮件-报价单");
		type(w, R.id.editContent, "请查收附件");

		w.addimage(null);
		pick(2);
		Intent toFiles = nextStarted(w);
		FileManagerActivity files = open(FileManagerActivity.class, toFiles);
		ListView fl = files.getListView();
		for (int i = 0; i < fl.getCount(); i++) {
			if (fl.getItemAtPosition(i).equals(doc.getName())) {
				fl.performItemClick(null, i, i);
			}
		}
		Shadows.shadowOf(w).receiveResult(toFiles, Activity.RESULT_OK, Shadows.shadowOf(files).getResultIntent());
		w.addimage(null);
		pick(1);
		Intent toGrid = nextStarted(w);
		ImageGridActivity grid = open(ImageGridActivity.class, toGrid);
		((GridView) grid.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		click(grid, R.id.btn_sel);
		Shadows.shadowOf(w).receiveResult(toGrid, Activity.RESULT_OK, Shadows.shadowOf(grid).getResultIntent());
		// One file and one picture make the counter read "2" followed by the afile string.
		assertEquals("2" + w.getString(R.string.afile), ((TextView) w.findViewById(R.id.attachTxt)).getText().toString());
		click(w, R.id.textTitleRight);
		AttendJobTest.finished(w);
		assertEquals(w.getString(R.string.sendsuccessfully), ShadowToast.getTextOfLatestToast());

		login("13800000003", "123456");
		box = open(EmailActivity.class, null);
		tap(box, "邮件-报价单");
		Intent toDetail = nextStarted(box);
		// The attachments travel on the detail Intent as the emailinfo extra, one FileBean per
		// file.
		assertEquals(2, ((List<FileBean>) toDetail.getSerializableExtra("emailinfo")).size());
		EmailDetailsActivity d = open(EmailDetailsActivity.class, toDetail);
		assertEquals("张伟", ((TextView) d.findViewById(R.id.senderText)).getText().toString());
		assertEquals(2, ((GridView) d.findViewById(R.id.gv_email_files)).getAdapter().getCount());
		click(d, R.id.btn_email_reply);
		EmailWriteActivity reply = open(EmailWriteActivity.class, nextStarted(d));
		assertEquals("Re:邮件-报价单", ((TextView) reply.findViewById(R.id.editSubject)).getText().toString());
		// Reply prefixes the subject with Re: and puts the sender as the first receiver button.
		assertEquals("张伟", ((Button) ((ViewGroup) reply.findViewById(R.id.linearLayout1)).getChildAt(0)).getText().toString());
	}

	/** An attachment whose name has no dot, already in the download folder, can be downloaded again. */
	@Test
	public void anAttachmentWithoutExtensionIsDownloadedAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stored name has no dot; its returned path is used to find the file row whose id
		// becomes send_file_id.
		String path = server.getStore().saveFile("清单", "单价 100".getBytes("UTF-8"), "1");
		// nanoTime keeps the subject unique, so row finds this mail and not one left by an earlier
		// test on the same server.
		String title = "无扩展名附件" + System.nanoTime();
		login("13800000001", "123456");
		HubJobTest.post(Info.EmailAdd, "sflag", "1", "tid_str", "3,", "mtitle", title, "message", "见附件",
			"send_file_id", server.getStore().first("file", "path", path).getString("id"));
		login("13800000003", "123456");
		EmailActivity box = open(EmailActivity.class, null);
		tap(box, title);
		EmailDetailsActivity d = open(EmailDetailsActivity.class, nextStarted(box));
		// An empty file of the same name is made in the download folder first, so the download
		// meets a file already there.
		File saved = new File(Info.PATH + "Download", "清单");
		saved.getParentFile().mkdirs();
		saved.createNewFile();
		GridView files = (GridView) d.findViewById(R.id.gv_email_files);
		// populateItems makes the grid create its item views, which performItemClick needs.
		Shadows.shadowOf(files).populateItems();
		Shadows.shadowOf(files).performItemClick(0);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
		assertEquals(d.getString(R.string.pictures_saved), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		assertEquals(DownloadActivity.class.getName(), nextStarted(d).getComponent().getClassName());
	}

	/** Back with an unsent mail offers the drafts box; the draft is listed there and opens again in the writer. */
	@Test
	public void unsentMailIsKeptAsADraft() throws Exception {
		login("13800000002", "123456");
		EmailWriteActivity w = open(EmailWriteActivity.class, null);
		chooseReceiver(w, "1", "张伟");
		type(w, R.id.editSubject, "草稿-月报");
		// With a receiver and a subject but no content, back shows email_tip; its left button
		// leads to select_at_content, whose left button saves the draft.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(w.getString(R.string.email_tip), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		assertEquals(w.getString(R.string.select_at_content), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		AttendJobTest.finished(w);
		assertEquals(w.getString(R.string.sendsuccessSave), ShadowToast.getTextOfLatestToast());

		EmailActivity box = open(EmailActivity.class, null);
		showBox(box, R.id.ll_pop_layout4);
		tap(box, "草稿-月报");
		Intent toWriter = nextStarted(box);
		// A draft opens the writer with chooseintent 5, and the saved receiver comes back as its
		// first button.
		assertEquals(5, toWriter.getIntExtra("chooseintent", 0));
		EmailWriteActivity again = open(EmailWriteActivity.class, toWriter);
		assertEquals("张伟", ((Button) ((ViewGroup) again.findViewById(R.id.linearLayout1)).getChildAt(0)).getText().toString());
	}

	/** A mail that back found without a receiver is sent, not kept as a draft, once it has one. */
	@Test
	public void aMailLeftWithoutReceiverIsSentOnceItHasOne() throws Exception {
		login("13800000002", "123456");
		EmailWriteActivity w = open(EmailWriteActivity.class, null);
		type(w, R.id.editSubject, "补发-周报");
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Without a receiver the left button leads to select_at_least instead, and the writer
		// stays open, so a receiver can still be chosen and the mail sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		assertEquals(w.getString(R.string.select_at_least), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		chooseReceiver(w, "1", "张伟");
		type(w, R.id.editContent, "本周工作");
		click(w, R.id.textTitleRight);
		AttendJobTest.finished(w);
		assertEquals(w.getString(R.string.sendsuccessfully), ShadowToast.getTextOfLatestToast());
	}

	/** A starred mail shows in the starred box; a deleted one leaves the inbox for the deleted box. */
	@Test
	public void boxesFollowStarAndDelete() throws Exception {
		login("13800000002", "123456");
		JSONObject m = new JSONObject();
		// The mail and an rmail entry for uid 2 are inserted straight into the store, sharing the
		// mid from nextId.
		String mid = server.getStore().nextId();
		m.put("mid", mid);
		m.put("eid", "1");
		m.put("from_uid", "3");
		m.put("tid_str", "2");
		m.put("mtitle", "邮件-星标后删除");
		m.put("stime", "2026-12-10 09:00:00");
		server.getStore().insert("mail", m);
		JSONObject e = new JSONObject();
		e.put("mid", mid);
		e.put("uid", "2");
		e.put("box", "rmail");
		e.put("read_flag", "1");
		e.put("sign_flag", "0");
		e.put("deleted", "0");
		server.getStore().insert("mail_box", e);
		// The inserted entry object itself is polled below for the flags the star and delete
		// clicks set.
		final JSONObject entry = e;
		EmailActivity box = open(EmailActivity.class, null);
		ListView lv = list(box);
		lv.getAdapter().getView(row(box, "邮件-星标后删除"), null, lv).findViewById(R.id.ll_email_sign).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(entry.getString("sign_flag"));
			}
		});
		showBox(box, R.id.ll_pop_layout3);
		row(box, "邮件-星标后删除");
		showBox(box, R.id.ll_pop_layout1);
		lv.getAdapter().getView(row(box, "邮件-星标后删除"), null, lv).findViewById(R.id.ll_email_del).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(entry.getString("deleted"));
			}
		});
		showBox(box, R.id.ll_pop_layout5);
		row(box, "邮件-星标后删除");
	}
}
