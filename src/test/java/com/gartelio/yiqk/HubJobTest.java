package com.gartelio.yiqk;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.MessageCenterActivity;
import com.gartelio.yiqk.fragment.CrmFragment;
import com.gartelio.yiqk.fragment.FavFragment;
import com.gartelio.yiqk.gapp.CaptureActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Job 6: the app hub, its CRM portal, favourites, message center and scan. */
public class HubJobTest extends JobTest {

	/** Logs in and opens the main screen on its first tab, the app hub, with the pager built. */
	static MainTabActivity mainScreen(String phone) throws Exception {
		final MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, login(phone, "123456")).setup().get();
		waitFor(() -> ((ViewPager) a.findViewById(R.id.vp_app_viewpager)).getAdapter() != null);
		return a;
	}

	@Test
	public void crmPortalShowsThisMonthsFiguresAndOpensTheirLists() throws Exception {
		MainTabActivity a = mainScreen("13800000001");
		final GridView report = (GridView) a.findViewById(R.id.crm_item2_gv);
		waitFor(() -> report.getAdapter().getCount() == 6);
		View row = report.getAdapter().getView(0, null, report);
		assertEquals("新增潜在客户", ((TextView) row.findViewById(R.id.crm_item2_gv_name)).getText().toString());
		row.performClick();
		Intent next = nextStarted(a);
		assertEquals(ClientManageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101014435185193603017236", next.getStringExtra("gapp_url"));
	}
}
