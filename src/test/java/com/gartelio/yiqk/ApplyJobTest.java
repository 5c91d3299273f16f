package com.gartelio.yiqk;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.MessageCenterActivity;
import com.gartelio.yiqk.gapp.ApplyForActivity;
import com.gartelio.yiqk.gapp.ApplyForCreateActivity;
import com.gartelio.yiqk.gapp.ApplyForMoreActivity;
import com.gartelio.yiqk.gapp.ApprovalActivity;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.GappNewRow;
import com.gartelio.yiqk.gapp.GappNewRowDetail;
import com.gartelio.yiqk.gapp.GappQueryActivity;
import com.gartelio.yiqk.gapp.GappSTDetail;
import com.gartelio.yiqk.gapp.GappSlaveTable;
import com.gartelio.yiqk.gapp.UserSearchActivity;
import com.gartelio.yiqk.utils.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Applications and approval. */
public class ApplyJobTest extends GappJobTest {

	@Test
	public void theApplicantOpensHisRequestAndItsFlow() throws Exception {
		login("13800000003", "123456");
		ApplyForActivity a = open(ApplyForActivity.class, app(ApplyForActivity.class, LEAVE, "请假申请"));
		// The applicant's request dated 2026-12-22 18:00 is listed.
		ListView lv = rows(a, R.id.client_manage_plistview, "2026-12-22 18:00");
		type(a, R.id.client_manage_serch, "调休");
		// When the search 调休 matches nothing, only header views are left, so the adapter count
		// equals the header count.
		waitFor(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount());
		type(a, R.id.client_manage_serch, "事假");
		clickRow(rows(a, R.id.client_manage_plistview, "2026-12-22 18:00"), "2026-12-22 18:00");
		ApplyForCreateActivity c = follow(a, ApplyForCreateActivity.class);
		assertEquals("事假", text(field(c, "请假类型")));
		assertEquals("转交", text(c.findViewById(R.id.textTitleRight2)));
		view(c.getWindow().getDecorView(), "查看流程详情").performClick();
		ApplyForMoreActivity m = follow(c, ApplyForMoreActivity.class);
		ViewPager vp = (ViewPager) m.findViewById(R.id.applyfor_vp);
		final ListView steps = (ListView) vp.getChildAt(0);
		waitFor(() -> steps.getAdapter().getCount() == 2);
		Shadows.shadowOf(steps).populateItems();
		// The steps read in order: 王强's application, already handed over, then 部门审批 by 张伟, still
		// in progress. On failure the assertion message shows all the step text.
		assertTrue(texts(steps), texts(steps).matches("(?s).*申请.*王强.*已转交.*部门审批.*张伟.*处理中.*"));
	}

	@Test
	public void aNewRequestWithHandoverRowsIsHandedToTheApprover() throws Exception {
		login("13800000003", "123456");
		ApplyForActivity a = open(ApplyForActivity.class, app(ApplyForActivity.class, LEAVE, "请假申请"));
		rows(a, R.id.client_manage_plistview, "2026-12-21 09:00");
		click(a, R.id.textTitleRight);
		ApplyForCreateActivity c = follow(nextStarted(a));
		tap(field(c, "请假类型"));
		Intent q = nextStarted(c);
		GappQueryActivity g = follow(q);
		// Confirming the picker with nothing chosen gives the not-selected toast.
		click(g, R.id.textTitleRight);
		waitToast("您还没有选择");
		type(g, R.id.et_search, "年");
		clickRow(rows(g, R.id.lv_chooselist, "年假"), "年假");
		click(g, R.id.textTitleRight);
		// Hands the picker's result back to the form for the request q.
		answer(c, q, g);
		assertEquals("年假", text(field(c, "请假类型")));
		pickTime(c, "开始时间", 2026, 12, 21, 9, 0);
		pickTime(c, "结束时间", 2026, 12, 26, 18, 0);
		// From 21 Dec 09:00 to 26 Dec 18:00 the form computes 5 days and 40.0 hours, that is 8
		// hours a day.
		assertEquals("5", text(field(c, "请假天数")));
		assertEquals("40.0", text(field(c, "请假工时")));
		// nanoTime makes the reason unique, so the saved row can be found in the store by COL7.
		String why = "家里装修" + System.nanoTime();
		((TextView) field(c, "请假事由")).setText(why);

		click(c, R.id.gapp_slave_table);
		// The slave-table button opens a popup whose list offers 工作交接.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickRow((ListView) pop.getContentView().findViewById(R.id.pop_gapp_lv), "工作交接");
		Intent st = nextStarted(c);
		GappSlaveTable t = follow(st);
		click(t, R.id.textTitleRight);
		Intent nr = nextStarted(t);
		GappNewRow r = follow(nr);
		((TextView) field(r, "交接事项")).setText("客户回访");
		click(r, R.id.textTitleRight2);
		answer(t, nr, r);
		assertTrue(texts(t.findViewById(R.id.gl)).contains("客户回访"));
		click(t, R.id.imageTitleBack);
		// Going back from the slave table hands its rows back to the form.
		answer(c, st, t);

		click(c, R.id.textTitleRight2);
		ApprovalActivity p = follow(c, ApprovalActivity.class);
		// Submitting opens the approval screen with 部门审批 as the next step and 张伟 listed and
		// already checked.
		assertEquals("部门审批", text(p.findViewById(R.id.approval_next_step)));
		ListView next = (ListView) p.findViewById(R.id.approval_lv);
		Shadows.shadowOf(next).populateItems();
		assertTrue(texts(next).contains("张伟"));
		assertTrue(((CheckBox) next.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		click(p, R.id.textTitleRight2);
		waitFor(() -> p.isFinishing());

		// Keeps the last gapp_row of this app whose COL7 equals the reason; row stays null if none
		// matches.
		JSONObject row = null;
		for (JSONObject o : server.getStore().where("gapp_row", "gapp_id", LEAVE)) {
			row = why.equals(o.getJSONObject("values").getString("COL7")) ? o : row;
		}
		// The hours are stored as 40, although the form showed 40.0.
		assertEquals("40", row.getJSONObject("values").getString("COL6"));
		assertEquals("客户回访", server.getStore().first("gapp_slave", "mdid", row.getString("did")).getJSONObject("values").getString("COL1"));
		JSONObject todo = server.getStore().first("todo", "did", row.getString("did"));
		assertEquals("1", todo.getString("uid"));
		assertEquals("1", todo.getString("flow_stop"));
	}

	@Test
	public void theApproverFindsTheRequestInHisTasksAndEndsTheFlow() throws Exception {
		Store st = server.getStore();
		// Both ids come from nextId, so the reason is unique to this row.
		String did = st.nextId(), why = "看病" + did;
		st.insert("gapp_row", JSON.parseObject("{did:'" + did + "',gapp_id:'" + LEAVE + "',eid:'1',uid:'3',tab_id:'T500001',time:'2026-12-17 09:00',"
			+ "state:'0',name:'病假',values:{COL1:'病假',COL2:'2026-12-24 09:00',COL3:'2026-12-25 18:00',COL4:'1',COL5:'8',COL6:'8',COL7:'" + why + "'}}"));
		// Step 1 is the applicant's finished step, naming 部门审批 and 张伟 as next. Step 2 is the open
		// step for uid 1.
		st.insert("gapp_flow", JSON.parseObject("{sid:'" + st.nextId() + "',did:'" + did + "',step:'1',uid:'3',state:'1',next_app:'2|部门审批',next_app_user:'1|张伟'}"));
		// The object returned here is read for view after approval, so the approver's comment must
		// show up on it.
		JSONObject open = st.insert("gapp_flow", JSON.parseObject("{sid:'" + st.nextId() + "',did:'" + did + "',step:'2',uid:'1',state:'0'}"));
		st.insert("todo", JSON.parseObject("{uid:'1',type:'gapp',did:'" + did + "',gid:'" + LEAVE + "',tableid:'T500001',mtitle:'请假申请',"
			+ "message:'" + why + "',flow_next_app:'|" + LEAVE + "|||0|0|0',flow_stop:'1',done:'0',from_name:'王强',stime:'2026-12-17 09:00',img:'',has_file:'0'}"));
		follow(login("13800000001", "123456"));
		// Waits until the addressbook cache is filled before the message centre is opened.
		waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsString("addressbook") != null);
		MessageCenterActivity m = open(MessageCenterActivity.class, null);
		clickRow(rows(m, R.id.mlv_gapp_messageCenter, "2026-12-17 09:00"), "2026-12-17 09:00");
		ApplyForCreateActivity c = follow(m, ApplyForCreateActivity.class);
		assertEquals("病假", text(field(c, "请假类型")));
		click(c, R.id.textTitleRight2);
		ApprovalActivity p = follow(c, ApprovalActivity.class);
		// For this request the approval screen has ending the flow selected and titles its button
		// 结束此流程.
		assertTrue(((RadioButton) p.findViewById(R.id.approval_end)).isChecked());
		assertEquals("结束此流程", text(p.findViewById(R.id.textTitleRight2)));
		type(p, R.id.approval_countersign_idea, "同意");
		click(p, R.id.textTitleRight2);
		waitFor(() -> p.isFinishing() && c.isFinishing());
		// Ending the flow sets the row's state to 1 and stores the comment 同意 on the open step.
		assertEquals("1", st.first("gapp_row", "did", did).getString("state"));
		assertEquals("同意", open.getString("view"));
	}

	@Test
	public void aSavedRecordsDetailRowsAreAddedAndDeletedOnTheServer() throws Exception {
		login("13800000002", "123456");
		ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", "11"));
		field(d, "客户名称");
		click(d, R.id.textTitleRight2);
		click(d, R.id.gapp_slave_table);
		// The popup only appears after the record loads, so the test waits for it.
		waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickRow((ListView) pop.getContentView().findViewById(R.id.pop_gapp_lv), "联系人");
		GappSTDetail t = follow(d, GappSTDetail.class);
		// The existing contact 陈明 must be loaded before a new one is added.
		waitFor(() -> texts(t.findViewById(R.id.gl)).contains("陈明"));
		click(t, R.id.textTitleRight);
		Intent add = nextStarted(t);
		GappNewRowDetail n = follow(add);
		String name = "孙" + System.nanoTime();
		((TextView) field(n, "姓名")).setText(name);
		click(n, R.id.textTitleRight2);
		// The creation toast is awaited before the result is handed back.
		waitToast("新建成功");
		answer(t, add, n);
		waitFor(() -> texts(t.findViewById(R.id.gl)).contains(name));
		view(t.findViewById(R.id.gl), name).performClick();
		Intent row = nextStarted(t);
		n = follow(row);
		click(n, R.id.textTitleRight);
		// The delete is confirmed with the dialog's left button.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		waitToast("删除成功");
		answer(t, row, n);
		// Only the new contact is removed; 陈明 remains.
		assertFalse(texts(t.findViewById(R.id.gl)).contains(name));
		assertTrue(texts(t.findViewById(R.id.gl)).contains("陈明"));
	}

	@Test
	public void theDuplicateCheckFindsCustomersAndRejectsVagueWords() throws Exception {
		login("13800000002", "123456");
		UserSearchActivity u = open(UserSearchActivity.class, null);
		EditText key = (EditText) u.findViewById(R.id.custom_auto_complete_tv);
		// 公司 alone is rejected as too vague and a single character as too short. 华光 finds 华光贸易有限公司
		// with 李娜, and the result count reads 共N个相关客户.
		key.setText("公司");
		click(u, R.id.custom_auto_complete_confirm_btn);
		assertEquals("请输入客户具体信息", ShadowToast.getTextOfLatestToast());
		key.setText("华");
		click(u, R.id.custom_auto_complete_confirm_btn);
		assertEquals("最少输入两位关键字~", ShadowToast.getTextOfLatestToast());
		key.setText("华光");
		click(u, R.id.custom_auto_complete_confirm_btn);
		ListView found = rows(u, R.id.lv_showSearchResult, "华光贸易有限公司");
		assertTrue(texts(found).contains("李娜"));
		assertTrue(text(u.findViewById(R.id.tv_searchNum)).matches("共[1-9][0-9]*个相关客户"));
	}
}
