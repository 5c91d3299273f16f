/*
 * Edits a single department's number, name, parent, phone, fax and address, or creates a new
 * department, and saves it to the department edit endpoint. The intent's isNew value picks the
 * mode. In edit mode, onCreate keeps the passed did and getJson loads the current values into the
 * form. Tapping the parent field makes setdname fetch the department list and open ChooseActivity
 * for a single choice; the choice returns with result code 201 and sets d_parent. Save requires a
 * name and calls setJson with flag "3" for a new department or "2" for an edit. When the state is
 * "ok", it sets result 100 for the caller and closes.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.UserDeptBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeptInfosActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView title;
	private TextView right;
	private EditText num;// 部门编号
	private EditText name;// 部门名
	private TextView updept;
	private EditText phone;
	private EditText fax;
	private EditText address;

	private String did;
	/**
	 * Read from the intent, false when the extra is absent. It does not change while the screen is
	 * open.
	 */
	private Boolean isNew;
	/**
	 * Parent choices fetched by setdname, with an extra "无" entry appended.
	 */
	private List<UserDeptBean> deptBeans;
	/**
	 * Parent id sent on save: the loaded one in edit mode, or the one picked in the chooser.
	 */
	private String d_parent="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_infos);
		isNew = getIntent().getBooleanExtra("isNew", false);
		initView();
		if (isNew) {
			title.setText("新建部门");
		} else {
			// did is set only in edit mode. Create mode passes an empty did to setJson.
			did = getIntent().getStringExtra("did");
			title.setText("部门编辑");
			getJson();
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.textTitleName);
		right = (TextView) findViewById(R.id.textTitleRight);
		right.setText("保存");
		right.setOnClickListener(this);
		num = (EditText) findViewById(R.id.tv_dept_num);
		name = (EditText) findViewById(R.id.tv_dept_name);
		phone = (EditText) findViewById(R.id.tv_dept_phone);
		fax = (EditText) findViewById(R.id.tv_dept_fax);
		address = (EditText) findViewById(R.id.tv_dept_address);
		updept = (TextView) findViewById(R.id.tv_dept_updept);
		updept.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dept_updept:
			setdname();
			break;
		case R.id.textTitleRight:
			// Only the name is required. The other fields may be left blank.
			if (name.getText().toString().equals("")) {
				Toast.makeText(this, "部门名称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (isNew) {
					setJson("3", "",d_parent);
				} else {
					setJson("2", did,d_parent);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on result code 201 alone, which carries the picked department back from
		// ChooseActivity. Other result codes are ignored.
		switch (resultCode) {
		case 201:
			UserDeptBean u = (UserDeptBean) data
					.getSerializableExtra("deptbean");
			d_parent = u.getDept_id();
			// The "无" entry appended in setdname has no name set through the code shown here. A
			// missing or empty name is therefore shown as "无".
			if (u.getDept_name() == null
					|| u.getDept_name().equals("")) {
				updept.setText("无");
			} else {
				updept.setText(u.getDept_name());
			}
			break;
		}
	}
	
	public void setdname() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		httpUtils.executePostRequest("/app/user/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The reply is parsed as a list of UserDeptBean. The "无" entry is appended last so
				// that no parent can also be chosen.
				deptBeans = JSON.parseArray(arg0.result, UserDeptBean.class);
				UserDeptBean b = new UserDeptBean();
				b.setDept_name("无");
				deptBeans.add(b);
				Intent intent = new Intent(DeptInfosActivity.this,
						ChooseActivity.class);
				// Sent with request code 200, but onActivityResult recognises the reply only by
				// result code 201.
				intent.putExtra("flag", 2);
				intent.putExtra("singlecheck", true);// 单选
				intent.putExtra("listbean", (Serializable) deptBeans);
				startActivityForResult(intent, 200);
				// The dialog is closed after the chooser has been started. A failed request closes
				// it without showing a message.
				dialog.closeProgressDialog();
			}
		});
	}

	void getJson() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		// flag "1" on the edit endpoint loads one department. setJson sends "2" or "3", and
		// DeptActivity's delete sends "4" to the same endpoint.
		params.addBodyParameter("flag","1");
		httpUtils.executePostRequest("/app/dept/a/edit.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.d("dept", arg0.result);
				try {
					JSONObject jso = new JSONObject(arg0.result);
					// optString yields an empty string for a missing key, so absent fields clear
					// the inputs instead of throwing.
					num.setText(jso.optString("no"));
					name.setText(jso.optString("name"));
					// The raw parent id is kept for saving even when the field shows "无". Both an
					// empty parent and "0" are displayed as no parent.
					d_parent = jso.optString("parent");
					if (jso.optString("parent").equals("")
							||jso.optString("parent").equals("0")) {
						updept.setText("无");
					} else {
						updept.setText(jso.optString("p_dname"));
					}
					phone.setText(jso.optString("tel"));
					fax.setText(jso.optString("fax"));
					address.setText(jso.optString("addr"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(DeptInfosActivity.this,
						getString(R.string.err_msg_upload), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * The parameters shadow the did and d_parent fields. Callers pass the field values, or an
	 * empty did when creating. The text fields are trimmed before sending.
	 */
	void setJson(String flag, String did, String d_parent) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("no", num.getText().toString().trim());
		params.addBodyParameter("name", name.getText().toString().trim());
		params.addBodyParameter("parent",d_parent);
		params.addBodyParameter("tel", phone.getText().toString().trim());
		params.addBodyParameter("fax", fax.getText().toString().trim());
		params.addBodyParameter("addr", address.getText().toString().trim());
		httpUtils.executePostRequest("/app/dept/a/edit.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jso = new JSONObject(arg0.result);
					if(jso.getString("state").equals("ok")){
						Toast.makeText(DeptInfosActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Result 100 is what DeptActivity waits for before reloading its list.
						setResult(100, intent);
						AppManager.getAppManager().finishActivity();
					}else {
						Toast.makeText(DeptInfosActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DeptInfosActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(DeptInfosActivity.this,
						getString(R.string.err_msg_upload), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
