/*
 * Runs the knowledge-center screens against the local company server: one login makes a folder and
 * a document with an attached file, reads them back and deletes them, and another login finds the
 * company knowledge base read-only. Each screen is opened from the Intent the one before it
 * started. Picker results reach the create screen through receiveResult. find polls an adapter
 * until a named cell appears, create presses a line of the title-bar popup, and deletions are
 * checked by polling the server's store.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.KnowActivity;
import com.gartelio.yiqk.content.KnowCreateDocuActivity;
import com.gartelio.yiqk.content.KnowCreateFileActivity;
import com.gartelio.yiqk.content.KnowDocuActivity;
import com.gartelio.yiqk.content.KnowFileActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Knowledge center. */
public class KnowJobTest extends JobTest {

	/** The position of the row or cell named so (tv_know_name), waiting for it. */
	static int find(final android.widget.AdapterView<?> list, final String name) throws Exception {
		// A one-element array lets the anonymous Callable hand the found position back.
		final int[] at = new int[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is read again on every poll because the list is filled from a server
				// answer; a null adapter or a zero count just means not yet, and waitFor fails
				// with "timed out" after ten seconds if the name never shows.
				for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
					// Each cell is inflated fresh with a null convertView, so the check works
					// whatever is laid out on screen; the first match wins, so two cells with the
					// same name give the lower position.
					View v = list.getAdapter().getView(i, null, list);
					TextView t = v == null ? null : (TextView) v.findViewById(R.id.tv_know_name);
					if (t != null && name.equals(t.getText().toString())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	static Intent create(Activity a, int line) throws Exception {
		// The right title button opens a popup menu; line is the id of the row to press, and the
		// Intent it starts is returned.
		click(a, R.id.textTitleRight);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(line).performClick();
		return nextStarted(a);
	}

	/** In my documents a folder (name and number required) and in it a document with a file are made, listed, opened and deleted. */
	@Test
	public void folderAndDocumentAreMadeOpenedAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File doc = new File(Environment.getExternalStorageDirectory(), "制度草案.txt");
		FileOutputStream o = new FileOutputStream(doc);
		o.write("第一条".getBytes("UTF-8"));
		o.close();
		login("13800000002", "123456");
		KnowActivity home = open(KnowActivity.class, null);
		Intent toFolder = create(home, R.id.ll_konw_cfolder);
		// The create screen is opened with this exact Intent, so the stype extra set by the folder
		// line reaches it.
		assertEquals("2", toFolder.getStringExtra("stype"));
		KnowCreateDocuActivity cf = open(KnowCreateDocuActivity.class, toFolder);
		type(cf, R.id.et_know_cfolder_name, "项目资料");
		// With only the name typed the save is refused with a dialog; once the number is added the
		// second save goes through.
		click(cf, R.id.textTitleRight);
		assertEquals("文件夹名称不能为空", dialogText());
		type(cf, R.id.et_know_cfolder_num, "09");
		click(cf, R.id.textTitleRight);
		AttendJobTest.finished(cf);

		home = open(KnowActivity.class, null);
		GridView grid = (GridView) home.findViewById(R.id.gv_konwledge);
		int at = find(grid, "项目资料");
		grid.performItemClick(null, at, at);
		Intent toDocu = nextStarted(home);
		KnowDocuActivity docu = open(KnowDocuActivity.class, toDocu);
		Intent toFile = create(docu, R.id.ll_know_cfile);
		KnowCreateFileActivity cfile = open(KnowCreateFileActivity.class, toFile);
		click(cfile, R.id.textTitleRight);
		assertEquals("文件名称不能为空", dialogText());
		// Closes the message dialog before addimage opens the attachment list dialog that pick
		// reads.
		ShadowDialog.getLatestDialog().dismiss();
		type(cfile, R.id.et_know_cfile_name, "立项报告");
		type(cfile, R.id.et_know_cfile_cent, "预算五十万");
		cfile.addimage(null);
		MailJobTest.pick(2);
		Intent toFiles = nextStarted(cfile);
		FileManagerActivity files = open(FileManagerActivity.class, toFiles);
		ListView fl = files.getListView();
		// Every row named like the written file is clicked; the file manager's result Intent is
		// then given to the create screen through receiveResult.
		for (int i = 0; i < fl.getCount(); i++) {
			if (fl.getItemAtPosition(i).equals(doc.getName())) {
				fl.performItemClick(null, i, i);
			}
		}
		Shadows.shadowOf(cfile).receiveResult(toFiles, Activity.RESULT_OK, Shadows.shadowOf(files).getResultIntent());
		click(cfile, R.id.textTitleRight);
		AttendJobTest.finished(cfile);

		docu = open(KnowDocuActivity.class, toDocu);
		ListView lv = ((PullToRefreshListView) docu.findViewById(R.id.pullListView)).getRefreshableView();
		at = find(lv, "立项报告");
		lv.performItemClick(null, at, at);
		KnowFileActivity file = open(KnowFileActivity.class, nextStarted(docu));
		assertEquals("预算五十万", ((TextView) file.findViewById(R.id.tv_content)).getText().toString());
		// One cell in the attachment grid shows that the picked file was stored with the document.
		assertEquals(1, ((GridView) file.findViewById(R.id.gv_email_files)).getAdapter().getCount());

		home = open(KnowActivity.class, null);
		final GridView g = (GridView) home.findViewById(R.id.gv_konwledge);
		at = find(g, "项目资料");
		// Edit mode exposes the delete icon, which is clicked on a cell inflated anew from the
		// adapter.
		click(home, R.id.tv_know_edit);
		g.getAdapter().getView(at, null, g).findViewById(R.id.iv_file_del).performClick();
		// Deleting the folder must also remove its document, so the store is polled until both
		// rows are gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().first("know_folder", "sname", "项目资料") == null
						&& server.getStore().first("know_file", "name", "立项报告") == null;
			}
		});
	}

	/** Staff read the company's knowledge base but may neither add there nor delete others' documents. */
	@Test
	public void knowledgeBaseIsReadOnlyForStaff() throws Exception {
		login("13800000003", "123456");
		KnowActivity home = open(KnowActivity.class, null);
		click(home, R.id.bt_konwledge_konwledgebase);
		// Both the knowledge base tab and the folder opened from it hide the create button for
		// this login.
		assertEquals(View.GONE, home.findViewById(R.id.textTitleRight).getVisibility());
		GridView grid = (GridView) home.findViewById(R.id.gv_konwledge);
		int at = find(grid, "公司制度");
		grid.performItemClick(null, at, at);
		Intent toDocu = nextStarted(home);
		assertEquals("1", toDocu.getStringExtra("ktype"));
		KnowDocuActivity docu = open(KnowDocuActivity.class, toDocu);
		assertEquals(View.GONE, docu.findViewById(R.id.textTitleRight).getVisibility());
		ListView lv = ((PullToRefreshListView) docu.findViewById(R.id.pullListView)).getRefreshableView();
		at = find(lv, "考勤管理制度");
		lv.getAdapter().getView(at, null, lv).findViewById(R.id.ll_email_del).performClick();
		// Delete answers with a permission dialog instead of removing the document, and the same
		// row still opens for reading.
		assertEquals("您没有权限删除文件！", dialogText());
		lv.performItemClick(null, at, at);
		KnowFileActivity file = open(KnowFileActivity.class, nextStarted(docu));
		assertEquals("考勤管理制度", ((TextView) file.findViewById(R.id.recipient_text)).getText().toString());
	}
}
