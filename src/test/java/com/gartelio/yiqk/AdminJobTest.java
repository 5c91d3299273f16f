/*
 * Robolectric tests drive the company admin screens for departments, people, roles and the unit
 * through their views, then check the screens and the stub server's store. Each form test follows
 * the same chain: open a list activity, take the intent it starts, open the form with that intent,
 * fill and save it, and hand the form's result back to the list through saved so the list can be
 * checked again. Pickers are driven by clicking a field and choosing a label. Screens that fill
 * after opening are polled with waitFor before anything is typed or asserted.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.AttendSettingsActivity;
import com.gartelio.yiqk.content.DeptActivity;
import com.gartelio.yiqk.content.DeptInfosActivity;
import com.gartelio.yiqk.content.RoleActivity;
import com.gartelio.yiqk.content.RoleDetailsActivity;
import com.gartelio.yiqk.content.UnitActivity;
import com.gartelio.yiqk.content.UserActivity;
import com.gartelio.yiqk.content.UserInfosActivity;
import com.gartelio.yiqk.utils.Cfg;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Company admin, its departments, people, roles and unit, with the pickers. */
public class AdminJobTest extends WorkJobTest {
	/** Saves the form and hands its result to the list screen that opened it. */
	static void saved(Activity list, Intent opened, Activity form, int save) throws Exception {
		// The save click comes first and the form must be finished before its result code and
		// intent are read, so the list gets what the form set on closing.
		click(form, save);
		finished(form);
		// receiveResult delivers the result to the list's onActivityResult for the request that
		// opened the form, so the list assertions that follow depend on it.
		Shadows.shadowOf(list).receiveResult(opened, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
	}

	@Test
	public void departmentsAreMadeEditedAndDeletedWithTheirSubDepartments() throws Exception {
		// Every test in this class signs in with this same account before opening a screen.
		login("13800000001", "123456");
		DeptActivity d = open(DeptActivity.class, null);
		ListView lv = (ListView) d.findViewById(R.id.lv_favadd_listview);
		// Each pair is {new name, parent name}. The second department's parent is the first one,
		// so the first iteration must save before the second looks for its parent.
		for (String[] n : new String[][] {{"市场部X19", "总经办"}, {"市场一组X19", "市场部X19"}}) {
			// The parent must already be listed before a child can be added under it.
			shown(lv, R.id.tv_dept_pname, n[1], true);
			click(d, R.id.textTitleRight);
			// The started intent is kept so the form's result can be handed back for that same
			// request in saved.
			Intent i = nextStarted(d);
			DeptInfosActivity f = open(DeptInfosActivity.class, i);
			type(f, R.id.tv_dept_name, n[0]);
			click(f, R.id.tv_dept_updept);
			choose(f, n[1]);
			assertEquals(n[1], ((TextView) f.findViewById(R.id.tv_dept_updept)).getText().toString());
			saved(d, i, f, R.id.textTitleRight);
		}
		// After both saves the sub-department is listed as well.
		shown(lv, R.id.tv_dept_pname, "市场一组X19", true);

		// id_dept_tv1 on the 技术部 row opens that department's form for editing.
		shown(lv, R.id.tv_dept_pname, "技术部", true).findViewById(R.id.id_dept_tv1).performClick();
		Intent i = nextStarted(d);
		final DeptInfosActivity f = open(DeptInfosActivity.class, i);
		// The edit form fills after it opens, so the test waits until the parent field reads 总经办
		// before typing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) f.findViewById(R.id.tv_dept_updept)).getText().toString().equals("总经办");
			}
		});
		type(f, R.id.tv_dept_phone, "010-88880019");
		saved(d, i, f, R.id.textTitleRight);
		// The edited department is the store record with did 3. Its parent stays 1 and its tel
		// takes the new number, so changing the phone leaves the parent as it was.
		assertEquals("1", server.getStore().first("dept", "did", "3").getString("parent"));
		assertEquals("010-88880019", server.getStore().first("dept", "did", "3").getString("tel"));

		// Deleting 市场部X19 must also remove its sub-department 市场一组X19, while the unrelated 技术部
		// stays.
		shown(lv, R.id.tv_dept_pname, "市场部X19", true).findViewById(R.id.id_dept_tv2).performClick();
		confirm("确认要删除该部门吗?这件同时删除所有下级部门并将部门下的用户转移到“未指定部门”分类下，是否删除?");
		shown(lv, R.id.tv_dept_pname, "市场一组X19", false);
		shown(lv, R.id.tv_dept_pname, "技术部", true);
	}

	@Test
	public void personIsDisabledThenActivatedAgain() throws Exception {
		login("13800000001", "123456");
		UserActivity u = open(UserActivity.class, null);
		ListView lv = (ListView) u.findViewById(R.id.user_listView1);
		clickRow(lv, R.id.id_treenode_label, "王强");
		Intent i = nextStarted(u);
		// The person form fills after opening, so the department field is polled before checking.
		final UserInfosActivity p = open(UserInfosActivity.class, i);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) p.findViewById(R.id.info_dname)).getText().toString().equals("技术部");
			}
		});
		// For an existing person the phone field is disabled, while the new-person form lets it be
		// typed.
		assertFalse(p.findViewById(R.id.info_phone).isEnabled());
		click(p, R.id.buttondisable);
		confirm("是否禁用该用户？");
		finished(p);
		// Disabling hands back only a result code, with no data intent.
		Shadows.shadowOf(u).receiveResult(i, Shadows.shadowOf(p).getResultCode(), null);
		// A disabled person drops out of the default list and shows under rb_nuser instead, where
		// the row's id_treenode_tv2 control is visible and activates them.
		shown(lv, R.id.id_treenode_label, "王强", false);
		click(u, R.id.rb_nuser);
		View off = shown(lv, R.id.id_treenode_label, "王强", true);
		assertEquals(View.VISIBLE, off.findViewById(R.id.id_treenode_tv2).getVisibility());
		off.findViewById(R.id.id_treenode_tv2).performClick();
		confirm("是否激活该用户？");
		assertEquals("激活成功", said());
		// After activation the store's active flag for uid 3 is 1 again.
		assertEquals("1", server.getStore().first("user", "uid", "3").getString("active"));
	}

	@Test
	public void newPersonNeedsTheFormAndAFreePhone() throws Exception {
		login("13800000001", "123456");
		UserActivity u = open(UserActivity.class, null);
		click(u, R.id.textTitleRight2);
		Intent i = nextStarted(u);
		UserInfosActivity p = open(UserInfosActivity.class, i);
		type(p, R.id.info_name, "周航");
		// Saving with only a name gives the 11-digit phone toast.
		click(p, R.id.buttonsave);
		assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
		// This phone belongs to the account the app store tests sign in with, so the first full
		// save fails with 操作失败 in a dialog. That dialog is dismissed and a new phone is typed
		// before saving again.
		type(p, R.id.info_phone, "13800000002");
		type(p, R.id.info_number, "019");
		click(p, R.id.info_dname);
		choose(p, "销售部");
		click(p, R.id.info_pname);
		choose(p, "销售经理");
		click(p, R.id.attend_group);
		// The attendance group field starts AttendSettingsActivity, and its choice comes back to
		// the form through receiveResult.
		Intent g = nextStarted(p);
		assertEquals(AttendSettingsActivity.class.getName(), g.getComponent().getClassName());
		AttendSettingsActivity s = open(AttendSettingsActivity.class, g);
		ListView groups = (ListView) s.findViewById(R.id.attend_settings_list);
		clickRow(groups, R.id.title, "默认考勤");
		Shadows.shadowOf(p).receiveResult(g, Shadows.shadowOf(s).getResultCode(), Shadows.shadowOf(s).getResultIntent());
		click(p, R.id.buttonsave);
		assertEquals("操作失败", said());
		ShadowDialog.getLatestDialog().dismiss();
		type(p, R.id.info_phone, "13800000019");
		saved(u, i, p, R.id.buttonsave);
		shown((ListView) u.findViewById(R.id.user_listView1), R.id.id_treenode_label, "周航", true);
		// Picking 默认考勤 stores sid 1 on the new person.
		assertEquals("1", server.getStore().first("user", "phone", "13800000019").getString("sid"));
	}

	/** A person saved without an attendance group is stored without one. */
	@Test
	public void newPersonWithoutAnAttendanceGroupIsSaved() throws Exception {
		login("13800000001", "123456");
		UserActivity u = open(UserActivity.class, null);
		click(u, R.id.textTitleRight2);
		Intent i = nextStarted(u);
		UserInfosActivity p = open(UserInfosActivity.class, i);
		type(p, R.id.info_name, "孙悦");
		type(p, R.id.info_phone, "13800000021");
		type(p, R.id.info_number, "021");
		click(p, R.id.info_dname);
		choose(p, "销售部");
		click(p, R.id.info_pname);
		choose(p, "销售经理");
		saved(u, i, p, R.id.buttonsave);
		shown((ListView) u.findViewById(R.id.user_listView1), R.id.id_treenode_label, "孙悦", true);
		// With no group picked, the stored sid is null.
		assertEquals(null, server.getStore().first("user", "phone", "13800000021").getString("sid"));
	}

	@Test
	public void rolesAreAddedAndShowTheirPeople() throws Exception {
		login("13800000001", "123456");
		RoleActivity r = open(RoleActivity.class, null);
		ListView lv = (ListView) r.findViewById(R.id.listViewRole);
		// Each role row shows a head count in the form 共N人 with N at least 1.
		assertTrue(((TextView) shown(lv, R.id.xrole_name, "销售经理", true).findViewById(R.id.xrole_count)).getText().toString().matches("共[1-9][0-9]*人"));
		click(r, R.id.textTitleRight);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// The add dialog confirms with its negative button. With empty fields it gives the
		// empty-content toast, and the same dialog is then filled and confirmed again.
		add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the posted toast and list refresh happen before the
		// assertions.
		ShadowLooper.idleMainLooper();
		assertEquals("请检查内容,不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.et_name)).setText("培训师X19");
		((TextView) add.findViewById(R.id.et_number)).setText("19");
		add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		shown(lv, R.id.xrole_name, "培训师X19", true).findViewById(R.id.rolelist_del).performClick();
		confirm("确认删除？");
		shown(lv, R.id.xrole_name, "培训师X19", false);
		// Opening 销售经理 starts RoleDetailsActivity, whose detail text begins with 李娜.
		clickRow(lv, R.id.xrole_name, "销售经理");
		Intent det = nextStarted(r);
		RoleDetailsActivity rd = open(RoleDetailsActivity.class, det);
		assertTrue(((TextView) rd.findViewById(R.id.tv_detail)).getText().toString().startsWith("李娜"));
	}

	@Test
	public void unitDetailsAreSaved() throws Exception {
		login("13800000001", "123456");
		final UnitActivity a = open(UnitActivity.class, null);
		// The unit screen loads the company after opening, so the test waits for a non-empty name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.et_unit_uname)).getText().length() > 0;
			}
		});
		type(a, R.id.et_unit_tel, "010-66660019");
		click(a, R.id.textTitleRight);
		// Saving is asynchronous, so the test waits for the 保存成功 toast before reading the store.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("010-66660019", server.getStore().first("company", "eid", "1").getString("tel"));
		// The company name shown is also kept in Cfg under ename.
		assertEquals(((TextView) a.findViewById(R.id.et_unit_uname)).getText().toString(), Cfg.loadStr(a, "ename", ""));
	}
}
