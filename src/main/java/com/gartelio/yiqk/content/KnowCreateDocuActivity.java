/*
 * Lets the user create a folder by entering a number and a name. It posts them with flag "1" to
 * the knowledge center's add endpoint, together with the type and parent id received in the
 * intent. On an "ok" state the screen finishes, and KnowActivity's onRestart then reloads its
 * list. Any other reply, or a reply that fails to parse, shows an error dialog.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowCreateDocuActivity extends BaseActivity {

	private TextView add_text;
	private TextView toptext;
	private EditText name,num;
	private String stype,pid;
	/**
	 * A progress dialog of its own, created in onCreate before any request can start.
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_create_docu);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("新建目录");
		add_text = (TextView) findViewById(R.id.textTitleRight);
		add_text.setText("完成");

		
		add_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Both fields must be non-empty before sending. The fields are assigned after this
				// listener is set, which works because they are only read on click.
				if (!num.getText().toString().isEmpty() &&  !name.getText().toString().isEmpty()) {
					dialog.showProgressDialog();
					sendJson();
				}else{
					erralert("文件夹名称不能为空");
				}
			}
		});
		name = (EditText) findViewById(R.id.et_know_cfolder_name);
		num = (EditText) findViewById(R.id.et_know_cfolder_num);
		
		// stype and pid come from the opener; KnowActivity passes the active tab type and "0" for
		// the root.
		Intent intent = getIntent();
		stype = intent.getStringExtra("stype");
		pid = intent.getStringExtra("pid");
		
	}

	/**
	 * 创建文件夹
	 */

	private void sendJson() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("stype", stype);
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("pid", pid);
		// The number and name are trimmed before sending, though the emptiness check above runs on
		// the untrimmed text.
		params.addBodyParameter("sno", num.getText().toString().trim());
		params.addBodyParameter("sname", name.getText().toString().trim());
		
		httpUtils.executePostRequest("/app/knowledge_center/a/add.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(KnowCreateDocuActivity.this, "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("kno", "---" + arg0.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							// getString throws when state is missing, which lands in the catch and
							// shows the same failure dialog.
							if (jsonObject.getString("state").equals("ok")) {
								AppManager.getAppManager().finishActivity(KnowCreateDocuActivity.this);
							}else{
								erralert("创建失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							erralert("创建失败");
						}
						
						
						// Runs after both outcomes, so the dialog closes whether the screen
						// finishes or an error is shown.
						dialog.closeProgressDialog();
						
					}
				});
	}

	@SuppressLint("InflateParams")
	public void erralert(String result) {
		MyDialogTool.showSigleDialog(KnowCreateDocuActivity.this, result, "确定",false);
	}
	
	
}
