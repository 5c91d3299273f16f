/*
 * Edits the unit record in ten text fields and sends it back as a single JSON string. getJson
 * posts flag "1", maps the reply with fastjson into a UnitBean held in a field, and copies its
 * values into the fields. The save text writes the trimmed field texts back into that same bean
 * and passes its fastjson serialisation to sendJson, which posts flag "2". A reply whose state is
 * "1" shows a toast and stores the saved name with Cfg under "ename". Saving does nothing until a
 * load has succeeded.
 */
package com.gartelio.yiqk.content;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.UnitBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单位管理
 */
public class UnitActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;//标题
	private TextView righttext;//右上角

	private EditText uname;//单位名称
	private EditText tel;//联系电话
	private EditText fax;//传真
	private EditText post;//单位邮编
	private EditText address;//单位地址
	private EditText url;//单位网址
	private EditText mail;//接受报告邮箱
	private EditText bname;//开户银行
	private EditText bno;//单位账号
	private EditText message;//备注说明

	/**
	 * Null until the first load succeeds; a save writes the form's values over the loaded record
	 * and sends the whole bean.
	 */
	private UnitBean unitBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		initView();
		getJson();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("单位管理");
		righttext = (TextView) findViewById(R.id.textTitleRight);
		righttext.setText("保存");
		righttext.setOnClickListener(this);

		uname = (EditText) findViewById(R.id.et_unit_uname);
		tel = (EditText) findViewById(R.id.et_unit_tel);
		fax = (EditText) findViewById(R.id.et_unit_fax);
		post = (EditText) findViewById(R.id.et_unit_post);
		address = (EditText) findViewById(R.id.et_unit_address);
		url = (EditText) findViewById(R.id.et_unit_url);
		mail = (EditText) findViewById(R.id.et_unit_mail);
		bname = (EditText) findViewById(R.id.et_unit_bname);
		bno = (EditText) findViewById(R.id.et_unit_bno);
		message = (EditText) findViewById(R.id.et_unit_message);
	}

	private void getJson() {

		final BaseService service = new BaseService(UnitActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");

		service.executePostRequest("/app/unit/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The body is parsed with org.json and then re-serialised for fastjson, so a
					// body that is not a JSON object throws here, is only logged, and leaves the
					// bean and fields as they were.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					unitBean = JSON.parseObject(jsonObject.toString(),UnitBean.class);
					uname.setText(unitBean.getUname());
					tel.setText(unitBean.getTel());
					fax.setText(unitBean.getFax());
					post.setText(unitBean.getPost());
					address.setText(unitBean.getAddress());
					url.setText(unitBean.getUrl());
					mail.setText(unitBean.getMail());
					bname.setText(unitBean.getBname());
					bno.setText(unitBean.getBno());
					message.setText(unitBean.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closed after both a mapped reply and a logged parse error.
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.closeProgressDialog();
			}
		});
	}

	/**
	 * items is the whole UnitBean as JSON text, sent alongside flag "2".
	 */
	void sendJson(String items) {
		final BaseService service = new BaseService(UnitActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("items", items);
		service.executePostRequest("/app/unit/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only state "1" counts as saved; any other state shows nothing, and a missing
					// state throws into the catch.
					if (jsonObject.getString("state").equals("1")) {
						Toast.makeText(UnitActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// The name stored is the trimmed text just copied into the bean by
						// onClick.
						Cfg.saveStr(getApplicationContext(), "ename", unitBean.getUname());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.closeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textTitleRight:

				// A tap before a load has set the bean sends nothing.
				if (unitBean == null) {
					break;
				}
				// Each value is trimmed, so text that is only spaces is saved as an empty string.
				unitBean.setUname(uname.getText().toString().trim());
				unitBean.setTel(tel.getText().toString().trim());
				unitBean.setFax(fax.getText().toString().trim());
				unitBean.setPost(post.getText().toString().trim());
				unitBean.setAddress(address.getText().toString().trim());
				unitBean.setUrl(url.getText().toString().trim());
				unitBean.setMail(mail.getText().toString().trim());
				unitBean.setBname(bname.getText().toString().trim());
				unitBean.setBno(bno.getText().toString().trim());
				unitBean.setMessage(message.getText().toString().trim());
				sendJson(JSON.toJSONString(unitBean));
				break;
		}
	}
}
