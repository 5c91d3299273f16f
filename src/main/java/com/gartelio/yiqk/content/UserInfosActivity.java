/*
 * Shows and edits one user's record for an enterprise, either loading an existing user by the
 * "uid" extra or starting blank when "creatnew" is set. Loading is a chain of POST requests: the
 * user's data (edit mode only), then the department list, then the role list, whose success closes
 * the progress dialog opened in onCreate. Department, role and attendance-group choices come back
 * from other activities through onActivityResult, which writes ids into the shared LoginBean and
 * labels into the views. Saving or disabling builds parameters from that bean and the form and
 * posts them to the user management endpoint; reply state "1" sets result 100 and finishes.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.model.UserActorBean;
import com.gartelio.yiqk.model.UserDeptBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class UserInfosActivity extends BaseActivity implements View.OnClickListener {
	private TextView dname, pname, edname, epname, number, attend_group;
	private Spinner sex;
	private EditText name, phone;
	private Button buttonsave, buttondisable;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the ids and names sent on save; replaced by the parsed server record in edit mode and
	 * updated field by field from chooser results.
	 */
	private LoginBean bean;
	private TextView toptext;
	private String uid;
	/**
	 * True when opened to create a user; selects flag "5" instead of "2" on save and enables the
	 * state-specific dialogs in setJson.
	 */
	private boolean creatnew;
	/**
	 * Department and role lists handed to ChooseActivity, each ending with an extra "无" entry
	 * added after parsing; null until their requests succeed.
	 */
	private List<UserDeptBean> deptbeans;
	private List<UserActorBean> actorbeans;
	/**
	 * Comma-joined names and ids of the last multiple selection; they persist between results, so
	 * a null list re-applies the previous values.
	 */
	private String str_dept = "", str_actor = "", str_deptid = "",
			str_actorid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infos);
		uid = getIntent().getStringExtra("uid");
		creatnew = getIntent().getBooleanExtra("creatnew", false);
		bean = new LoginBean();
		// Closed when setrole succeeds or when any of the load requests fails.
		dialog.showProgressDialog();
		initTop();
		if (!creatnew) {
			// uid must be non-null in edit mode; when it matches the value stored under "uid" in
			// Cfg, the disable button is hidden.
			if (uid.equals(Cfg.loadStr(getApplicationContext(), "uid", null))) {
				buttondisable.setVisibility(View.GONE);
			}
			getJson();
		} else {
			// Create mode skips getJson and starts the department-then-role fetch directly, with
			// the sex spinner preset to "男".
			setdname();
			setSpinner(getResources().getStringArray(R.array.sex), sex, "男");
			buttondisable.setVisibility(View.GONE);
		}
	}

	void initTop() {
		attend_group = (TextView) findViewById(R.id.attend_group);
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.contact_text_info));
		name = (EditText) findViewById(R.id.info_name);
		phone = (EditText) findViewById(R.id.info_phone);

		sex = (Spinner) findViewById(R.id.info_sex);
		dname = (TextView) findViewById(R.id.info_dname);
		pname = (TextView) findViewById(R.id.info_pname);
		edname = (TextView) findViewById(R.id.info_edname);
		epname = (TextView) findViewById(R.id.info_epname);
		number = (TextView) findViewById(R.id.info_number);

		buttonsave = (Button) findViewById(R.id.buttonsave);
		buttondisable = (Button) findViewById(R.id.buttondisable);

		dname.setOnClickListener(this);
		pname.setOnClickListener(this);
		edname.setOnClickListener(this);
		epname.setOnClickListener(this);
		buttonsave.setOnClickListener(this);
		buttondisable.setOnClickListener(this);
		attend_group.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.info_dname:
			// Flag 2 sends deptbeans to ChooseActivity; singlecheck is true for the main
			// department and false for the extra ones, and choices return through
			// onActivityResult.
			intent(2, true);
			break;
		case R.id.info_edname:
			intent(2, false);
			break;
		case R.id.info_pname:
			intent(3, true);
			// Also refetches the role list, replacing actorbeans while the chooser is open.
			setrole();
			break;
		case R.id.info_epname:
			intent(3, false);
			break;
		case R.id.attend_group:
			// Type 1 opens attendance settings; a result code of 101 delivers the chosen group's
			// sid and title.
			startActivityForResult(new Intent(this, AttendSettingsActivity.class)
					.putExtra("type", 1), 101);
			break;
		case R.id.buttonsave:
			if (name.getText().toString().trim().equals("")
					|| name.getText().toString().trim() == null) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (phone.getText().toString().trim().equals("")
					|| phone.getText().toString().trim() == null
					|| phone.getText().length() > 11) {
				Toast.makeText(this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
			} else if (dname.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请选择部门", Toast.LENGTH_SHORT).show();
			} else if (pname.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请选择角色", Toast.LENGTH_SHORT).show();
			} else if (number.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入序列号", Toast.LENGTH_SHORT).show();
			} else {
				// Existing users are saved with flag "2", new ones with flag "5"; both send the
				// full form.
				if (!creatnew)
					setJson(setParams("2", true));
				else
					setJson(setParams("5", true));
			}
			break;
		case R.id.buttondisable:
			MyDialogTool.showCustomDialog(UserInfosActivity.this, "是否禁用该用户？",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							// Flag "3" with b false sends only ouid, eid and flag.
							setJson(setParams("3", false));
						}

						@Override
						public void setOnCancelListener() {
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the body for user_manage.php: ouid, eid and flag always; when b is true also the form
	 * fields and the ids held in bean. Sex "男" is sent as "1", anything else as "0"; d_other and
	 * p_other are added only when set, and sid only when non-empty.
	 */
	public RequestParams setParams(String flag, Boolean b) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", flag);
		if (b) {
			params.addBodyParameter("name", name.getText().toString().trim());
			params.addBodyParameter("phone", phone.getText().toString().trim());
			if (sex.getSelectedItem().toString().equals("男"))
				params.addBodyParameter("sex", "1");
			else
				params.addBodyParameter("sex", "0");
			params.addBodyParameter("did", bean.getDid());
			params.addBodyParameter("pid", bean.getPid());
			if (bean.getD_other() != null)
				params.addBodyParameter("d_other", bean.getD_other());
			if (bean.getP_other() != null)
				params.addBodyParameter("p_other", bean.getP_other());
			params.addBodyParameter("no", number.getText().toString().trim());
			if (bean.getSid() != null && !bean.getSid().isEmpty())
				params.addBodyParameter("sid", bean.getSid());
		}
		return params;
	}

	public void intent(int i, Boolean b) {
		Intent intent = new Intent(this, ChooseActivity.class);
		intent.putExtra("flag", i);
		intent.putExtra("singlecheck", b);
		// Passes whichever list the flag selects, as loaded by setdname or setrole.
		if (i == 2)
			intent.putExtra("listbean", (Serializable) deptbeans);
		else
			intent.putExtra("listbean", (Serializable) actorbeans);
		startActivityForResult(intent, 200);
	}

	/**
	 * Selects the first entry that contains string; when none matches, the spinner keeps its
	 * default first item. Also replaces the shared adapter field.
	 */
	private void setSpinner(String[] list, Spinner spinner, String string) {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, list);
		spinner.setAdapter(adapter);
		for (int i = 0; i < list.length; i++) {
			if (list[i].contains(string)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Fetches the user's record by ouid and eid; the success handler starts setdname before
	 * filling the views, so the department and role lists load alongside.
	 */
	private void getJson() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		httpUtils.executePostRequest("/app/add_book/a/getuserdata.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("User", arg0.result);

						setdname();
						bean = JSON.parseObject(arg0.result, LoginBean.class);
						name.setText(bean.getName());
						// Any active value other than "1" shows the name in red; "2" also hides
						// the disable button.
						if (!bean.getActive().equals("1"))
							name.setTextColor(Color.RED);
						if (bean.getActive().equals("2"))
							buttondisable.setVisibility(View.GONE);
						phone.setText(bean.getPhone());
						phone.setEnabled(false);// 手机号码不可改
						if (bean.getSex().equalsIgnoreCase("1"))
							setSpinner(getResources()
									.getStringArray(R.array.sex), sex, "男");
						else
							setSpinner(getResources()
									.getStringArray(R.array.sex), sex, "女");
						dname.setText(getName(bean.getDname()));
						String s = getName(bean.getD_other_name());
						// Drops the last character of the name list; with no extra departments
						// getName gives the one-character "无", so the view ends up empty.
						edname.setText(s.substring(0, s.length() - 1));
						pname.setText(getName(bean.getPname()));
						String p = getName(bean.getP_other_name());
						// Same trimming for the extra roles.
						epname.setText(p.substring(0, p.length() - 1));
						number.setText(getName(bean.getUno()));
						attend_group.setText(getName(bean.getSname()));
					}
				});
	}

	/**
	 * Substitutes "无" for null or empty text so labels show a placeholder instead of blank.
	 */
	private String getName(String str) {
		if (str == null || str.equals(""))
			str = "无";
		return str;
	}

	/**
	 * Loads departments with flag "2" and on success chains into setrole; the appended "无" entry
	 * has only its name set.
	 */
	public void setdname() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		httpUtils.executePostRequest("/app/user/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						deptbeans = JSON.parseArray(arg0.result,
								UserDeptBean.class);
						UserDeptBean bean = new UserDeptBean();
						bean.setDept_name("无");
						deptbeans.add(bean);
						setrole();
					}
				});

	}

	/**
	 * Loads roles with flag "3" and closes the progress dialog once they arrive.
	 */
	public void setrole() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		httpUtils.executePostRequest("/app/user/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						actorbeans = JSON.parseArray(arg0.result,
								UserActorBean.class);
						UserActorBean bean = new UserActorBean();
						bean.setPriv_name("无");
						actorbeans.add(bean);
						dialog.closeProgressDialog();
					}
				});
	}

	/**
	 * Posts params to user_manage.php and acts on the "state" field of the JSON reply.
	 */
	void setJson(RequestParams params) {
		BaseService service = new BaseService(this);
		service.executePostRequest("/app/user/a/user_manage.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("user", arg0.result);
						String state = JSON.parseObject(arg0.result)
								.getString("state");
						// State "1" sets result 100 for the caller and finishes through
						// AppManager.
						if (state.equals("1")) {
							Toast.makeText(UserInfosActivity.this, "操作成功",
									Toast.LENGTH_SHORT).show();
							setResult(100);
							AppManager.getAppManager().finishActivity(
									UserInfosActivity.this);
						} else if (creatnew) {
							if (state.equals("0")) {
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this,
										"用户已加入其它企业，无法完成创建", "确定", false);
							} else if (state.equals("2")) {
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "操作失败",
										"确定", false);
							} else if (state.equals("3")) {
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "发送邀请失败",
										"确定", false);
							} else if (state.equals("4")) {
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "已达到企业人数上限",
										"确定", false);
							} else if (state.equals("5")) {
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this,
										"邀请出现错误，请联系管理员", "确定", false);
							}
						} else {
							Toast.makeText(UserInfosActivity.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}

						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode rather than requestCode; the codes tell apart attendance (101),
		// single and multiple department (201, 202) and single and multiple role (301, 302)
		// results.
		switch (resultCode) {
		case 101:
			// An empty title leaves the previous group unchanged.
			if (!data.getStringExtra("title").isEmpty()) {
				bean.setSid(data.getStringExtra("sid"));
				bean.setSname(data.getStringExtra("title"));
				attend_group.setText(data.getStringExtra("title"));
			}
			break;
		case 201:// 部门单选
			UserDeptBean deptBean = (UserDeptBean) data
					.getSerializableExtra("deptbean");
			// Only the id and name in bean change; the did sent on save comes from here or from
			// the loaded record.
			bean.setDid(deptBean.getDept_id());
			bean.setDname(deptBean.getDept_name());
			dname.setText(getName(deptBean.getDept_name()));
			break;
		case 202:// 多选
			List<UserDeptBean> dept2Beans = (List<UserDeptBean>) data
					.getSerializableExtra("deptbean");
			if (dept2Beans != null) {
				str_dept = "";
				str_deptid = "";
				// Joins names and ids with commas, e.g. departments A (id 4) and B (id 7) give
				// "A,B" and "4,7".
				for (int j = 0; j < dept2Beans.size(); j++) {
					str_dept += dept2Beans.get(j).getDept_name();
					str_deptid += dept2Beans.get(j).getDept_id();
					if (j < dept2Beans.size() - 1) {
						str_dept += ",";
						str_deptid += ",";
					}
				}
			}
			// Set even when the list was null, reusing the previous selection's strings.
			bean.setD_other(str_deptid);
			bean.setD_other_name(str_dept);
			edname.setText(getName(str_dept));
			break;
		case 301:
			// 角色单选
			UserActorBean actorBean = (UserActorBean) data
					.getSerializableExtra("actorbean");
			bean.setPid(actorBean.getPriv_id());
			bean.setPname(actorBean.getPriv_name());
			pname.setText(getName(actorBean.getPriv_name()));
			break;

		case 302:
			// 角色多选
			List<UserActorBean> actorBeans = (List<UserActorBean>) data
					.getSerializableExtra("actorbean");
			if (actorBeans != null) {
				str_actor = "";
				str_actorid = "";
				// Same comma joining for roles, producing parallel name and id strings.
				for (int j = 0; j < actorBeans.size(); j++) {
					str_actor += actorBeans.get(j).getPriv_name();
					str_actorid += actorBeans.get(j).getPriv_id();
					if (j < actorBeans.size() - 1) {
						str_actor += ",";
						str_actorid += ",";
					}
				}
			}
			bean.setP_other(str_actorid);
			bean.setP_other_name(str_actor);
			epname.setText(getName(str_actor));
			break;
		default:
			break;
		}
	}
}
