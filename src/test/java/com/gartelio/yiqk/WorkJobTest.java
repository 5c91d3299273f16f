package com.gartelio.yiqk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.ChooseActivity;
import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.view.time.WheelView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Helpers of the office-app job tests: list rows, the pickers and the app's dialogs. */
public abstract class WorkJobTest extends JobTest {
	interface Match {
		boolean is(Object item);
	}

	/** The position of a row whose adapter item matches (list headers included), or -1. */
	static int find(AdapterView<?> lv, Match m) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) != null && m.is(lv.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a row whose adapter item matches; returns its position. */
	static int row(final AdapterView<?> lv, final Match m) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(lv, m) >= 0;
			}
		});
		return find(lv, m);
	}

	/**
	 * Waits until a row's view shows t in its text view textId (present), or until none does; returns
	 * that row's view, tagged (textTitleName) with its position.
	 */
	static View shown(final ListView lv, final int textId, final String t, final boolean present) throws Exception {
		final View[] got = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				got[0] = null;
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
					View v = lv.getAdapter().getView(i, null, lv);
					if (v.findViewById(textId) != null && t.equals(((TextView) v.findViewById(textId)).getText().toString())) {
						got[0] = v;
						v.setTag(R.id.textTitleName, i);
					}
				}
				return lv.getAdapter() != null && (got[0] != null) == present;
			}
		});
		return got[0];
	}

	static void clickRow(ListView lv, int textId, String t) throws Exception {
		Shadows.shadowOf(lv).performItemClick((Integer) shown(lv, textId, t, true).getTag(R.id.textTitleName));
	}

	static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Opens the time picker (SelectTime) of the field and takes its time, the year wheel moved by years. */
	static void pickTime(Activity a, int field, int years) {
		click(a, field);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) d.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + years);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** In the ChooseActivity that the screen opened, takes the rows named so and hands back its result. */
	static void choose(Activity from, String... names) throws Exception {
		Intent pick = nextStarted(from);
		ChooseActivity c = open(ChooseActivity.class, pick);
		ListView lv = (ListView) c.findViewById(R.id.lv_favadd_listview);
		Shadows.shadowOf(lv).populateItems();
		for (String n : names) {
			clickRow(lv, R.id.tv_chitem_textView1, n);
		}
		if (!c.isFinishing()) {
			click(c, R.id.textTitleRight2);
		}
		Shadows.shadowOf(from).receiveResult(pick, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
	}

	/** In the ChoosePeoActivity that the screen opened, finds each person by its search and hands back the result. */
	static void choosePeople(Activity from, String... names) throws Exception {
		Intent pick = nextStarted(from);
		ChoosePeoActivity c = open(ChoosePeoActivity.class, pick);
		final ListView lv = (ListView) c.findViewById(R.id.lv_chooselist);
		for (final String n : names) {
			type(c, R.id.et_search, n);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return lv.getAdapter().getCount() == 1 && ((UserBean) lv.getAdapter().getItem(0)).getName().equals(n);
				}
			});
			Shadows.shadowOf(lv).performItemClick(0);
		}
		click(c, R.id.textTitleRight2);
		Shadows.shadowOf(from).receiveResult(pick, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
	}

	/** The text of the app's dialog (MyDialogTool) once it shows, past any progress dialog. */
	static String said() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title) != null;
			}
		});
		return dialogText();
	}

	/** Checks the app's two-button dialog says text and takes its left (confirm) button. */
	static void confirm(String text) throws Exception {
		assertEquals(text, said());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
	}
}
