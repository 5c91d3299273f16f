/*
 * Loads people, departments or roles from the user endpoint and lists their names. Tapping one
 * returns the field's col_id with the chosen id and name. The string flag is sent with the
 * request, and flag minus one picks the row of KEYS and TITLES used to read the reply.
 */
package com.gartelio.yiqk.gapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 表单里选人员（flag 1）、部门（2）或角色（3）：点一项即以 col_id、id、name 返回
 */
public class GappSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Each row is {id key, name key}. flag "2" reads dept_id and dept_name and titles the page
	 * 选择部门. flag must be 1, 2 or 3, or the lookup fails.
	 */
	private static final String[][] KEYS = { { "uid", "name" }, { "dept_id", "dept_name" }, { "priv_id", "priv_name" } };
	private static final String[] TITLES = { "选择人员", "选择部门", "选择角色" };
	private String[] keys;
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_select);
		String flag = getIntent().getStringExtra("flag");
		keys = KEYS[Integer.parseInt(flag) - 1];
		((TextView) findViewById(R.id.textTitleName)).setText(TITLES[Integer.parseInt(flag) - 1]);
		final ListView listView = (ListView) findViewById(R.id.lv_select);
		listView.setOnItemClickListener(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		new BaseService(this).executePostRequest("/app/user/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				try {
					array = new JSONArray(responseInfo.result);
					// Names are added in array order, so a list position is also the index of its
					// object in array.
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						names.add(array.getJSONObject(i).getString(keys[1]));
					}
					listView.setAdapter(new ArrayAdapter<String>(GappSelectActivity.this,
							android.R.layout.simple_list_item_1, names));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(GappSelectActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// col_id is passed straight back so the caller knows which form field the choice belongs
		// to.
		data.putExtra("col_id", getIntent().getStringExtra("col_id"));
		// The ListView has no header, so position indexes array directly. optString returns an
		// empty string for a missing key.
		data.putExtra("id", array.optJSONObject(position).optString(keys[0]));
		data.putExtra("name", array.optJSONObject(position).optString(keys[1]));
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}
}
