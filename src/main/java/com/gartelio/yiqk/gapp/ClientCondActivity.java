/*
 * Builds one row per field chosen in ClientSelectActivity and shows the second input only for
 * range fields. On 查询 it turns the filled inputs into a JSON array of conditions for
 * ClientManageActivity. Row i of mLayout is read back as the inputs for beans.get(i), so the rows
 * must be added in bean order and be the layout's only children.
 */
package com.gartelio.yiqk.gapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.GSelectBean;
import com.gartelio.yiqk.utils.MyDialogTool;

import java.util.List;

/**
 * 按 ClientSelectActivity 勾选的字段填写条件，查询时把条件交给 ClientManageActivity 列出记录。
 * 数值（02）和日期（03）字段填起止范围，其余字段按包含查询。条件的 condition：
 * 1 包含，2 等于，3 不小于，4 不大于。
 */
public class ClientCondActivity extends BaseActivity implements View.OnClickListener {
	private List<GSelectBean> beans;
	private LinearLayout mLayout;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_cond);
		((TextView) findViewById(R.id.textTitleName)).setText(getIntent().getStringExtra("title"));
		TextView query = (TextView) findViewById(R.id.textTitleRight);
		query.setText("查询");
		query.setOnClickListener(this);
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp_cond);
		beans = (List<GSelectBean>) getIntent().getSerializableExtra("gselect");
		for (GSelectBean bean : beans) {
			View row = View.inflate(this, R.layout.view_gapp_select, null);
			((TextView) row.findViewById(R.id.tv_select_name)).setText(bean.getName());
			row.findViewById(R.id.ll_select_ver).setVisibility(isRange(bean) ? View.VISIBLE : View.GONE);
			mLayout.addView(row);
		}
	}

	private boolean isRange(GSelectBean bean) {
		// Types are matched by prefix, so any col_type starting with 02 or 03 counts as a range.
		return bean.getCol_type().startsWith("02") || bean.getCol_type().startsWith("03");
	}

	@Override
	public void onClick(View v) {
		JSONArray where = new JSONArray();
		for (int i = 0; i < beans.size(); i++) {
			View row = mLayout.getChildAt(i);
			String from = ((EditText) row.findViewById(R.id.et_select_et1)).getText().toString().trim();
			String to = ((EditText) row.findViewById(R.id.et_select_et2)).getText().toString().trim();
			// A range field may give one bound only. For example, from "10" with an empty to adds
			// just one condition, value 10 with condition 3.
			if (isRange(beans.get(i))) {
				addCondition(where, beans.get(i), from, "3");
				addCondition(where, beans.get(i), to, "4");
			} else {
				addCondition(where, beans.get(i), from, "1");
			}
		}
		// Blank inputs add nothing, so when every row is blank the array stays empty and the query
		// is refused.
		if (where.size() == 0) {
			MyDialogTool.showSigleDialog(this, "请填写查询条件", "确定", false);
			return;
		}
		Intent intent = new Intent(this, ClientManageActivity.class);
		intent.putExtra("gapp_url", getIntent().getStringExtra("gselect_id"));
		intent.putExtra("title", getIntent().getStringExtra("title"));
		intent.putExtra("where", where.toJSONString());
		intent.putExtra("tableid", getIntent().getStringExtra("gselect_tabid"));
		startActivity(intent);
	}

	private void addCondition(JSONArray where, GSelectBean bean, String value, String condition) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		// The true argument makes the object keep insertion order, so each condition serializes as
		// value, col_id, condition.
		JSONObject cond = new JSONObject(true);
		cond.put("value", value);
		cond.put("col_id", bean.getCol_id());
		cond.put("condition", condition);
		where.add(cond);
	}
}
