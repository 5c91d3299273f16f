package com.gartelio.yiqk;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.CooperationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: clients. */
public class ClientJobTest extends GappJobTest {

	@Test
	public void theListShowsTheCustomersAndARowOpensItsDetail() throws Exception {
		login("13800000002", "123456");
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		ListView lv = rows(a, R.id.client_manage_plistview, 1);
		assertTrue(texts(lv), texts(lv).contains("华光贸易有限公司"));
		int at = texts(lv).split("华光贸易有限公司")[0].split("\n").length;
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent i = nextStarted(a);
		ClientDetailActivity d = follow(i);
		assertEquals("华光贸易有限公司", ((TextView) field(d, "客户名称")).getText().toString());
		click(d, R.id.gapp_cooperation);
		follow(d, CooperationActivity.class);
	}
}
