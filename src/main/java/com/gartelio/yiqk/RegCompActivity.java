/*
 * Second half of registration: lets a user name a company, pick an industry from a fixed list and
 * a region from province names read out of an XML asset, then sends these to the registration
 * endpoint. The uid comes from the launching intent and goes into the request unchanged. Server
 * state "1" or "2" shows a dialog whose confirm button opens the login screen and closes the
 * registration chain. Any other state, a reply that fails to parse, or a network failure shows a
 * retry dialog.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.fenbetec.citymodel.ProvinceModel;
import com.fenbetec.citymodel.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegCompActivity extends Activity {

	private TextView toptext;
	private MyProgressDialog dialog;
	private EditText companyName;
	private Spinner sp_address, sp_type;
	private Button buttonSend;
	private String uid;
	private ArrayAdapter<String> adapter, addAdapter;
	/**
	 * getJson sends the chosen entry's position, not its text, as "type", so reordering or
	 * inserting entries changes the codes the server receives.
	 */
	private String[] industryTypes = { "计算机/互联网", "通信/电子", "金融/银行/保险",
			"贸易/消费/营运", "加工/制造", "制药/医疗", "广告/媒体", "房地产/建筑", "教育/培训",
			"服务业", "物流/运输", "能源/原材料", "政府/非盈利机构", "其他" };
	/**
	 * Holds one name per ProvinceModel, in the order XmlParserHandler returns them.
	 */
	protected String[] mProvinceDatas; // 所有省

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regcomp);
		// Registering with AppManager lets finishAllActivity in the dialog callback close this
		// screen together with the earlier registration screens.
		AppManager.getAppManager().addActivity(this);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		uid = getIntent().getStringExtra("uid");
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.text_com_choice));

		companyName = (EditText) findViewById(R.id.et_Found_Company);
		sp_type = (Spinner) findViewById(R.id.sp_Found_companytype);
		sp_address = (Spinner) findViewById(R.id.sp_Found_address);
		buttonSend = (Button) findViewById(R.id.btn_Found_buttonSend);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, industryTypes);
		sp_type.setAdapter(adapter);
		sp_type.setPrompt("所属行业");
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			// The SAX parser streams the asset through XmlParserHandler's callbacks, so
			// getDataList is only read after parse returns.
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The region spinner shows province names, and getJson sends the selected text itself as
		// "location".
		addAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mProvinceDatas);
		sp_address.setAdapter(addAdapter);
		sp_address.setPrompt("所属地区");

		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String name = companyName.getText().toString();
				// Only an empty field is rejected here; getJson trims the name before sending it.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(RegCompActivity.this,
							getString(R.string.err_msg_enternull),
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog opened here is closed by whichever of getJson's callbacks runs.
					dialog.showProgressDialog();
					getJson();
				}
			}
		});
	}

	/**
	 * 提交创建企业的请求
	 * */
	public void getJson() {
		BaseService mService = new BaseService(this);
		RequestParams mParams = new RequestParams();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("ename", companyName.getText()
				.toString().trim()));
		// This screen always sends flag "2"; RegMobActivity uses "1" and "3" on the same endpoint.
		params.add(new BasicNameValuePair("flag", "2"));
		// Example: picking the third industry in the list sends type "2", because positions start
		// at 0.
		params.add(new BasicNameValuePair("type", sp_type
				.getSelectedItemPosition() + ""));
		params.add(new BasicNameValuePair("location", sp_address
				.getSelectedItem().toString()));
		params.add(new BasicNameValuePair("sid", getResources().getString(
				R.string.text_sid)));
		// All six pairs go on the query string; none go in a body.
		mParams.addQueryStringParameter(params);
		mService.registerRequest("/app/reg/a/reg.php?", mParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						dialog.closeProgressDialog();
						MyDialogTool.showSigleDialog(RegCompActivity.this,
								"创建企业失败，请重试", "确定", false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.d("Reg", "--comp--" + info.result + "--comp--"
								+ uid);
						dialog.closeProgressDialog();
						try {
							JSONObject checkjson = new JSONObject(info.result);
							if (checkjson.getString("state").equalsIgnoreCase(
									"1")) {
								// Both the created and the already-created replies use the same
								// callback, so confirming either one leads to the login screen.
								MyDialogTool.showCustomDialog(
										RegCompActivity.this, "恭喜你，创建企业成功",
										"马上使用", "取消", back);
							} else if (checkjson.getString("state").equals("2")) {
								MyDialogTool.showCustomDialog(
										RegCompActivity.this, "您已经创建过企业，请直接登录",
										"确定", "取消", back);
							} else {
								MyDialogTool.showSigleDialog(
										RegCompActivity.this, "创建企业失败，请重试",
										"确定", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyDialogTool.showSigleDialog(RegCompActivity.this,
									"创建企业失败，请重试", "确定", false);
						}
					}

				});
	}

	/**
	 * LoginActivity is started before finishAllActivity closes the activities AppManager tracks,
	 * so the login screen is already launched when the registration screens close.
	 */
	MyDialogTool.DialogCallBack back = new MyDialogTool.DialogCallBack() {
		@Override
		public void setOnConfrimListener() {
			Intent i = new Intent(RegCompActivity.this, LoginActivity.class);
			startActivity(i);
			AppManager.getAppManager().finishAllActivity();
		}

		// Cancel does nothing, which leaves the user on this screen.
		@Override
		public void setOnCancelListener() {
		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and it is then also passed to
		// AppManager.finishActivity.
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * The single View parameter matches the signature Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void back(View view) {
		AppManager.getAppManager().finishActivity(this);
	}
}
