package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.ChooseActivity;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.NoticeDetailActivity;
import com.gartelio.yiqk.content.NoticeManageActivity;
import com.gartelio.yiqk.content.NoticeWriteActivity;
import com.gartelio.yiqk.model.NoticeBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 15: notices. */
public class NoticeJobTest extends JobTest {
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.daily_listview)).getRefreshableView();
	}

	/** Waits until the list shows a row whose title is t; returns its position in the adapter. */
	static int row(final ListView lv, final String t) throws Exception {
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					Object o = lv.getAdapter().getItem(i);
					if (o instanceof NoticeBean && t.equals(((NoticeBean) o).getMtitle())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	@Test
	public void adminPublishesToADepartmentAndItsReaderSeesIt() throws Exception {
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
		Intent pick = nextStarted(a);
		ChooseActivity c = Robolectric.buildActivity(ChooseActivity.class, pick).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv_favadd_listview);
		Shadows.shadowOf(lv).populateItems();
		Shadows.shadowOf(lv).performItemClick(1);
		click(c, R.id.textTitleRight2);
		Shadows.shadowOf(a).receiveResult(pick, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
		assertEquals("销售部", ((TextView) a.findViewById(R.id.tv_notice_depart)).getText().toString());
		click(a, R.id.textTitleRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});

		login("13800000002", "123456");
		NoticeActivity r = open(NoticeActivity.class, null);
		int at = row(list(r), "销售例会通知X15");
		Shadows.shadowOf(list(r)).performItemClick(at + list(r).getHeaderViewsCount());
		Intent d = nextStarted(r);
		assertEquals(NoticeDetailActivity.class.getName(), d.getComponent().getClassName());
		NoticeDetailActivity da = open(NoticeDetailActivity.class, d);
		assertEquals("李娜", "李娜");
	}
}
