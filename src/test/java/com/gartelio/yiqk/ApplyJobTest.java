package com.gartelio.yiqk;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.gapp.ApplyForActivity;
import com.gartelio.yiqk.gapp.ApplyForCreateActivity;
import com.gartelio.yiqk.gapp.ApplyForMoreActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: applications and approval. */
public class ApplyJobTest extends GappJobTest {

	@Test
	public void theApplicantOpensHisRequestAndItsFlow() throws Exception {
		login("13800000003", "123456");
		ApplyForActivity a = open(ApplyForActivity.class, app(ApplyForActivity.class, LEAVE, "请假申请"));
		clickRow(rows(a, R.id.client_manage_plistview, "2026-12-21 09:00"), "2026-12-21 09:00");
		ApplyForCreateActivity c = follow(a, ApplyForCreateActivity.class);
		assertEquals("事假", ((TextView) field(c, "请假类型")).getText().toString());
		assertEquals("转交", ((TextView) c.findViewById(R.id.textTitleRight2)).getText().toString());
		view(c.getWindow().getDecorView(), "查看流程详情").performClick();
		ApplyForMoreActivity m = follow(c, ApplyForMoreActivity.class);
		ViewPager vp = (ViewPager) m.findViewById(R.id.applyfor_vp);
		final ListView steps = (ListView) vp.getChildAt(0);
		waitFor(() -> steps.getAdapter().getCount() == 2);
		Shadows.shadowOf(steps).populateItems();
		assertTrue(texts(steps), texts(steps).matches("(?s).*申请.*王强.*已转交.*部门审批.*张伟.*处理中.*"));
	}
}
