/*
 * Shows the enterprise's departments and users as a tree and lets inactive users be activated.
 * getJson posts flag "1" with the eid stored in Cfg, and getDept flattens the nested JSON reply
 * into deptlists, moving users whose active value is "2" into unlists. notifyData builds a new
 * UserAdapter over one of the lists, and the radio group chooses which. Tapping a user opens
 * UserInfosActivity, as does the add button in create mode, and a result code of 100 reloads.
 * Confirming activation of a user posts flag "4" and reloads with the inactive list shown.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.UserAdapter;
import com.gartelio.yiqk.inferface.UserInterface;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.model.UserDept2Bean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.tree.Node;
import com.gartelio.yiqk.view.tree.TreeListViewAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理
 */
public class UserActivity extends BaseActivity implements UserInterface {

	private TextView compName;
	private TextView imageview;
	private ListView listView;
	private ProgressBar mProgressBar;
	private RadioGroup mRadioGroup;

	/**
	 * Flat tree lists in insertion order; getDept only appends, so both must be cleared before any
	 * reload or entries repeat.
	 */
	private List<UserDept2Bean> deptlists = new ArrayList<>();
	private List<UserDept2Bean> unlists = new ArrayList<>();
	private UserAdapter<UserDept2Bean> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		initTop();
		getJson(false);
	}

	void initTop() {
		compName = (TextView) findViewById(R.id.textTitleName);
		compName.setText("用户管理");
		imageview = (TextView) findViewById(R.id.textTitleRight2);
		imageview.setBackgroundResource(R.drawable.btn_add);
		listView = (ListView) findViewById(R.id.user_listView1);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_person_type);
		mProgressBar = (ProgressBar) findViewById(R.id.user_progressBar1);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The boolean given to the adapter is false for the department list and true for
				// the inactive list.
				if (checkedId == R.id.rb_user) {
					notifyData(deptlists, false);
				} else if (checkedId == R.id.rb_nuser) {
					notifyData(unlists, true);
				}
			}
		});
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserActivity.this, UserInfosActivity.class);
				// Request code 100; the reload in onActivityResult depends on the result code
				// instead.
				intent.putExtra("creatnew", true);
				startActivityForResult(intent,100);
			}
		});
	}

	/**
	 * b only picks which list is shown once loading ends: true for unlists, used after an
	 * activation, false for deptlists.
	 */
	public void getJson(final Boolean b) {
		BaseService httpUtils = new BaseService(UserActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "1");
		httpUtils.executePostRequest("/app/dept/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(UserActivity.this, "网络连接失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LogUtil.d("user", responseInfo.result);
				try {
					JSONArray jsonArray = new JSONArray(responseInfo.result);
					// getDept returns the same deptlists it appended to, so this assignment keeps
					// the same list.
					deptlists = getDept(jsonArray, 0);
					if (b) {
						notifyData(unlists, b);
					} else {
						notifyData(deptlists, b);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is shown even after a parse error; a network failure only hides the bar
				// and shows a toast.
				mProgressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});
	}


	void notifyData(final List<UserDept2Bean> nodes, Boolean b) {
		try {
			// Every call builds a fresh adapter over the given list instead of updating the
			// current one.
			mAdapter = new UserAdapter<UserDept2Bean>(listView, UserActivity.this, nodes, 10, b, UserActivity.this);

			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Department nodes carry no uid, so only user nodes open the detail screen.
					DeptBean bean = (DeptBean) node.getName();
					if (bean.getUid() != null) {
						Intent intent = new Intent(UserActivity.this, UserInfosActivity.class);
						intent.putExtra("uid", bean.getUid());
						intent.putExtra("name", bean.getDname());
						startActivityForResult(intent,100);
					}

				}
			});
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (IllegalArgumentException | IllegalAccessException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both lists are cleared because getDept appends, then the department view is rebuilt.
		if (resultCode == 100) {
			deptlists.clear();
			unlists.clear();
			getJson(false);
		}
	}

	/**
	 * Each entry gets id equal to its 1-based position in deptlists and the id of its parent.
	 * Example with parent 0 and [A{user:[u1],child:[B]}]: A becomes id 1 with parent 0 and p
	 * becomes 1; u1 becomes id 2 with parent 1; the recursion adds B as id 3 with parent 1; p then
	 * returns to 0 for A's next sibling. Inactive users go to unlists with parent 1 and an id
	 * taken from the current deptlists size.
	 */
	private List<UserDept2Bean> getDept(JSONArray jsonArray, int parent) {
		int p = parent;
		int p1 = parent;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				String dname = object.getString("dname");
				DeptBean deptBean = new DeptBean();
				deptBean.setDname(dname);
				deptlists.add(new UserDept2Bean(deptlists.size() + 1, p, deptBean));
				p = deptlists.size();

				// optJSONArray yields null when "user" is absent or not an array, so such a
				// department adds no users.
				if (object.optJSONArray("user") != null) {
					JSONArray deptArray = object.getJSONArray("user");
					for (int j = 0; j < deptArray.length(); j++) {
						JSONObject userObject = deptArray.getJSONObject(j);
						DeptBean user = new DeptBean();
						user.setDname(userObject.getString("name"));
						user.setUid(userObject.getString("uid"));
						user.setAvatar(userObject.getString("avatar"));
						user.setActive(userObject.getString("active"));
						// Active value "2" means inactive, which is the list the activation dialog
						// serves.
						if (user.getActive().equals("2")) {
							unlists.add(new UserDept2Bean(deptlists.size() + 1, 1, user));
						} else {
							deptlists.add(new UserDept2Bean(deptlists.size() + 1, p, user));
						}
					}
				}

				// The recursive result is ignored because it is the same deptlists already being
				// filled.
				if (object.has("child")) {
					getDept(object.getJSONArray("child"), p);
				}

				p = p1;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return deptlists;
	}

	@Override
	public void onItemClick(int id, final String uid) {
		// Only taps on that node view ask for activation; cancelling does nothing.
		if (id == R.id.id_treenode_tv2) {
			MyDialogTool.showCustomDialog(UserActivity.this, "是否激活该用户？", new MyDialogTool.DialogCallBack() {
				@Override
				public void setOnConfrimListener() {
					setJson(uid);
				}

				@Override
				public void setOnCancelListener() {

				}
			});
		}
	}

	private void setJson(String uid) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "4");

		service.executePostRequest("/app/user/a/user_manage.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parsed with fastjson; only state "1" counts as activated.
				com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseInfo.result);
				if (object.getString("state").equals("1")) {
					MyDialogTool.showSigleDialog(UserActivity.this, "激活成功", "确定", false);
					deptlists.clear();
					unlists.clear();
					// Both lists are cleared before refetching, and true keeps the inactive list
					// on screen.
					getJson(true);
				} else {
					MyDialogTool.showSigleDialog(UserActivity.this, "激活失败", "确定", false);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(UserActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}


}
