/*
 * Takes a note through its whole life: a new note needs text, is saved with the chosen colour, is
 * edited from its list row, and is deleted from that row. Each stage reopens the list so it loads
 * fresh from the server. The stages check the server's store after the write. row waits until a
 * message shows up in the list and returns its position.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartelio.yiqk.content.NoteActivity;
import com.gartelio.yiqk.content.NoteNewActivity;
import com.gartelio.yiqk.model.NoteBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Notes. */
public class NoteJobTest extends JobTest {

	/**
	 * Positions count the list's header views. Scanning starts at 1 to step over the first one,
	 * and the one-element array lets the anonymous callable hand the found position out.
	 */
	static int row(final ListView lv, final String message) throws Exception {
		final int[] at = new int[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 1; i < lv.getCount(); i++) {
					if (message.equals(((NoteBean) lv.getItemAtPosition(i)).getMessage())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	/** A new note needs text, is saved with its colour, listed, edited from its row and deleted. */
	@Test
	public void noteIsWrittenEditedAndDeleted() throws Exception {
		login("13800000003", "123456");
		NoteActivity list = open(NoteActivity.class, null);
		click(list, R.id.textTitleRight);
		Intent toNew = nextStarted(list);
		// Flag "2" opens the note screen for a new note. The edit path below gets "3".
		assertEquals("2", toNew.getStringExtra("flag"));
		NoteNewActivity n = open(NoteNewActivity.class, toNew);
		click(n, R.id.textTitleRight);
		assertEquals("请输入便签内容", ShadowToast.getTextOfLatestToast());
		type(n, R.id.newnote_edit, "便签-买打印纸");
		click(n, R.id.textTitleRight2);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The fifth colour in the popup is stored as color "4".
		pop.getContentView().findViewById(R.id.color_iv5).performClick();
		click(n, R.id.textTitleRight);
		AttendJobTest.finished(n);
		assertEquals("4", server.getStore().first("note", "message", "便签-买打印纸").getString("color"));

		list = open(NoteActivity.class, null);
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
		int at = row(lv, "便签-买打印纸");
		// The id passed is the position minus one, the header being the view at position 0.
		lv.performItemClick(null, at, at - 1);
		Intent toEdit = nextStarted(list);
		assertEquals("3", toEdit.getStringExtra("flag"));
		NoteNewActivity e = open(NoteNewActivity.class, toEdit);
		type(e, R.id.newnote_edit, "便签-买打印纸两箱");
		click(e, R.id.textTitleRight);
		AttendJobTest.finished(e);

		list = open(NoteActivity.class, null);
		final ListView lv2 = ((PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
		at = row(lv2, "便签-买打印纸两箱");
		// A row built afresh for that position has its own delete button. Its click removes the
		// note on the server, which is polled until it is gone.
		lv2.getAdapter().getView(at, null, lv2).findViewById(R.id.note_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().first("note", "message", "便签-买打印纸两箱") == null;
			}
		});
	}
}
