/*
 * Lists departments as an indented tree and lets the user add, edit or delete them. getJson posts
 * the stored eid to the department data endpoint. getDept flattens the nested JSON array into
 * UserDept2Bean rows, and notifyData installs a new DeptAdapter over those rows. Row clicks come
 * back through onItemClick: one id opens DeptInfosActivity for editing, and the other asks for
 * confirmation and then calls DeletDept, which reloads the list after a successful delete.
 * Returning from DeptInfosActivity with result code 100 also reloads the list.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.DeptAdapter;
import com.gartelio.yiqk.inferface.UserInterface;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.model.UserDept2Bean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptActivity extends BaseActivity implements UserInterface{

	private ListView mListView;
	private DeptAdapter<UserDept2Bean> mAdapter;
	/**
	 * Shared by getJson, getDept and the adapter. getDept appends to this field directly, so it is
	 * cleared before each rebuild.
	 */
	private List<UserDept2Bean> deptlists = new ArrayList<UserDept2Bean>();
	private TextView title;
	private TextView right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		getJson();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DeptInfosActivity sets 100 after a successful save. Any other result leaves the list as
		// it is.
		if (resultCode == 100) {
			getJson();
		}
	}

	void initView() {
		mListView = (ListView) findViewById(R.id.lv_favadd_listview);
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("部门管理");
		right = (TextView) findViewById(R.id.textTitleRight);
		right.setText("新建");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DeptActivity.this,
						DeptInfosActivity.class);
				// With isNew true, the form opens empty in create mode.
				intent.putExtra("isNew", true);
				startActivityForResult(intent, 100);
			}
		});
	}

	public void getJson() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "1");
		httpUtils.executePostRequest("/app/dept/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(DeptActivity.this, "网络连接失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.d("user", arg0.result);
				try {
					JSONArray array = new JSONArray(arg0.result);
					// Cleared first so that a reload does not duplicate rows. getDept fills and
					// returns this same list.
					deptlists.clear();
					deptlists = getDept(array, 0);
					notifyData(deptlists);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The list is shown and the dialog closed even when parsing fails.
				mListView.setVisibility(View.VISIBLE);
				dialog.closeProgressDialog();
			}
		});
	}

	void notifyData(List<UserDept2Bean> mList) {
		try {
			// A new adapter over deptlists is built on each reload. This activity receives its row
			// clicks through onItemClick.
			mAdapter = new DeptAdapter<UserDept2Bean>(mListView, this,
					deptlists, 10, this);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the array depth first and appends each department to deptlists. Each row's id is its
	 * 1-based position, and its parent is level, the id of the row it sits under, or 0 at the top.
	 * For example, A with child B, followed by C, gives A(1,0), B(2,1), C(3,0). A department named
	 * "未指定部门" gets no row, but its children are still walked, with level set to the current row
	 * count.
	 */
	private List<UserDept2Bean> getDept(JSONArray array, int level) {
		int userlevel = level;
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				String dname = object.getString("dname");
				String did = object.getString("did");
				if (!dname.equals("未指定部门")) {
					DeptBean bean = new DeptBean();
					bean.setDid(did);
					bean.setDname(dname);
					deptlists.add(new UserDept2Bean(deptlists.size() + 1, level,
							bean));
				}

				// level becomes the id of the row just added, so children point at their parent.
				// It is restored afterwards so the next sibling keeps the original level.
				level = deptlists.size();
				if (object.has("child")) {
					JSONArray ja_level2 = object.getJSONArray("child");
					getDept(ja_level2, level);
				}
				level = userlevel;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deptlists;
	}

	@Override
	public void onItemClick(int itemid, final String position) {
		Intent intent;
		switch (itemid) {
		case R.id.id_dept_tv1:
			intent = new Intent(DeptActivity.this, DeptInfosActivity.class);
			intent.putExtra("did", position);
			intent.putExtra("isNew", false);
			startActivityForResult(intent, 100);
			break;
		case R.id.id_dept_tv2:
			// The delete runs only when the user confirms. Cancelling does nothing.
			MyDialogTool
					.showCustomDialog(
							DeptActivity.this,
							"确认要删除该部门吗?这件同时删除所有下级部门并将部门下的用户转移到“未指定部门”分类下，是否删除?",
							new MyDialogTool.DialogCallBack() {
								@Override
								public void setOnConfrimListener() {
									DeletDept(position);
								}

								@Override
								public void setOnCancelListener() {

								}
							});
			break;
		}
	}

	void DeletDept(String did) {
		BaseService httpUtils = new BaseService(DeptActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag","4");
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
					// A state other than "ok" shows a failure toast and keeps the current list. A
					// reply that is not JSON is only logged.
					if(jso.get("state").equals("ok")){
						Toast.makeText(DeptActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						// Reloads the whole tree from the server so the removed department
						// disappears.
						getJson();
					}else {
						Toast.makeText(DeptActivity.this, "未删除成功",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(DeptActivity.this,
						getString(R.string.err_msg_upload), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
