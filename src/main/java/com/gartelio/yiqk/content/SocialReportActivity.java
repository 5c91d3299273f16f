/*
 * Lets the user tick report reasons from five checkboxes, add a remark, and send the report.
 * onCreate binds the views, collects the boxes in order in initData, and tags each box with its
 * index. Every check change goes through onCheckedChanged to changeCheckedState, which keeps items
 * as comma-terminated, 1-based reason numbers in the order they were ticked. The title's
 * right-hand text sends flag 12 with the intent's uid and qwid, items as "type", and the remark;
 * on an "ok" state the screen closes.
 */
package com.gartelio.yiqk.content;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialReportActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "SocialReportActivity";
	// 多选框
	private CheckBox cb_report01, cb_report02, cb_report03, cb_report04,
			cb_report05;
	// 用户输入其他理由
	private EditText et_reportValues;

	// 标题栏
	private TextView textTitleRight2, textTitleName;

	// CheckBox缓存的状态
	private Map<Integer, Boolean> mapState;
	private List<CheckBox> listCB;
	private List<TextView> listTV;
	// 记录选中的Item,及传值
	private String items = "";
	private int cbNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_report);
		initSet();
		initData();
		// Order matters: initData needs the views from initSet, and initCheckBoxTag needs listCB
		// and mapState from initData.
		initCheckBoxTag(listCB);
	}

	public void initSet() {
		cb_report01 = (CheckBox) findViewById(R.id.cb_report01);
		cb_report02 = (CheckBox) findViewById(R.id.cb_report02);
		cb_report03 = (CheckBox) findViewById(R.id.cb_report03);
		cb_report04 = (CheckBox) findViewById(R.id.cb_report04);
		cb_report05 = (CheckBox) findViewById(R.id.cb_report05);
		et_reportValues = (EditText) findViewById(R.id.et_reportValues);
		textTitleRight2 = (TextView) findViewById(R.id.textTitleRight2);
		textTitleRight2.setText("发送");
		textTitleName = (TextView) findViewById(R.id.textTitleName);
		textTitleName.setText("举报");

		cb_report01.setOnCheckedChangeListener(this);
		cb_report02.setOnCheckedChangeListener(this);
		cb_report03.setOnCheckedChangeListener(this);
		cb_report04.setOnCheckedChangeListener(this);
		cb_report05.setOnCheckedChangeListener(this);
		textTitleRight2.setOnClickListener(this);

	}

	public void initData() {
		mapState = new HashMap<Integer, Boolean>();
		listCB = new ArrayList<CheckBox>();
		listTV = new ArrayList<TextView>();
		listCB.add(cb_report01);
		listCB.add(cb_report02);
		listCB.add(cb_report03);
		listCB.add(cb_report04);
		listCB.add(cb_report05);
	}

	public void initCheckBoxTag(List<CheckBox> listCB) {
		for (int i = 0; i < listCB.size(); i++) {
			listCB.get(i).setTag(i);
			// Each box's tag is its list index, 0 to 4, which becomes reason number index+1 in
			// items.
			mapState.put(i, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight2:
			// uid and qwid are read from the launching intent on each click, together with the
			// current items.
			sendReport(getIntent().getStringExtra("uid"), getIntent()
					.getStringExtra("qwid"), items);
			break;
		}
	}

	public void changeCheckedState(int num) {
		// When this runs the box already holds its new state, so the setChecked calls set the same
		// value again. Ticking 1 then 3 gives "1,3,"; unticking 1 removes "1," and leaves "3,".
		// With only single-digit numbers, each "n," appears at most once.
		if (!listCB.get(num).isChecked()) {
			listCB.get(num).setChecked(false);
			items = items.replace((num + 1) + ",", "");
		} else {
			listCB.get(num).setChecked(true);
			// 处理选中项字符串
			disposeItems(num);

		}
		LogUtil.d(TAG, "item" + items);
	}

	// 选中项处理
	public void disposeItems(int num) {
		String nums = (num + 1) + "";
		items += nums + ",";
	}

	/**
	 * 发送举报，信息
	 */
	public void sendReport(String uid, String qwid, String items) {

		// Empty items means no box is ticked, so the user is prompted and no request is made.
		if (items != null && !items.equals("")) {
			BaseService service = new BaseService(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("flag", "12");
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("qwid", qwid);
			params.addBodyParameter("type", items);
			// The remark is optional and may be sent as an empty string.
			params.addBodyParameter("remark", et_reportValues.getText()
					.toString() + "");

			service.registerRequest("/app/qwechat/a/qwechat.php?", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							dialog.showProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.closeProgressDialog();
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String state = object.getString("state");
								if (state.equals("ok")) {
									Toast.makeText(SocialReportActivity.this,
											"举报成功", Toast.LENGTH_SHORT).show();
									AppManager.getAppManager()
											.finishActivity(
													SocialReportActivity.this);
								} else {
									Toast.makeText(SocialReportActivity.this,
											"举报失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.closeProgressDialog();
							Toast.makeText(SocialReportActivity.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(SocialReportActivity.this, "请选择举报类型", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in initCheckBoxTag is an Integer, so this cast relies on initCheckBoxTag
		// having run first.
		int num = (Integer) buttonView.getTag();
		changeCheckedState(num);
	}

}
