/*
 * Lets a logged-in user change their password. On submit, onClick checks that all three fields are
 * filled. It then checks that a digest of the saved username and the typed old password equals the
 * stored "password" value, and that the new password has at least six characters and matches its
 * confirmation. Only then does it call requestData, which posts the old and new passwords to the
 * server. A reply whose state is "1" opens the login screen and finishes activities through
 * AppManager; any other state or an unparsable reply shows an error toast.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.LoginActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreChangePWActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to this activity in onCreate so the Cfg lookups, toasts and the anonymous request
	 * callback all use the same context.
	 */
	private Context mContext;
	private TextView mSubmit;
	private EditText mNewPs, mConfirmPS;
	private EditText mOldPS;
	private TextView mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		mContext = this;

		mSubmit = (TextView) findViewById(R.id.changepassword_submit);

		mTitleTV = ((TextView) findViewById(R.id.textTitleName));
		mTitleTV.setText("更改密码");

		mNewPs = (EditText) findViewById(R.id.changepassword_new_pw);
		mOldPS = (EditText) findViewById(R.id.changepassword_old_pw);
		mConfirmPS = (EditText) findViewById(R.id.changepassword_confirm_pw);

		mSubmit.setOnClickListener(this);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交

		case R.id.changepassword_submit:
			// The typed old password is never compared directly; only the digest built on the next
			// check is compared with this stored value.
			String pw = Cfg.loadStr(mContext, "password", "");
			if (TextUtils.isEmpty(mOldPS.getText().toString())
					|| TextUtils.isEmpty(mNewPs.getText().toString())
					|| TextUtils.isEmpty(mConfirmPS.getText().toString())) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!LoginActivity.passwordDigest(Cfg.loadStr(mContext, "username", ""), mOldPS.getText().toString()).equals(pw)) {
				Toast.makeText(mContext, "原密码不一致", Toast.LENGTH_SHORT).show();
			} else if (mNewPs.getText().toString().length() < 6) {
				Toast.makeText(mContext, "密码长度不能小于6", Toast.LENGTH_SHORT).show();
			} else if (!mNewPs.getText().toString()
					.equals(mConfirmPS.getText().toString())) {
				// Only the two new-password fields are cleared on a mismatch; the old password
				// stays filled in.
				mNewPs.setText("");
				mConfirmPS.setText("");
				Toast.makeText(mContext, "新密码和确认密码不一致", Toast.LENGTH_SHORT)
				.show();
			} else {
				requestData();
			}

			
			
			break;

		default:
			break;
		}
	}
	


	/**
	 * 请求服务器数据
	 */
	private void requestData() {
		BaseService baseService = new BaseService(mContext);

		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("oldpass", mOldPS.getText().toString());
		params.addBodyParameter("newpass", mNewPs.getText().toString());

		baseService.executePostRequest("/app/user/a/update_pass.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog comes from BaseActivity; it is opened here and closed in both
						// onSuccess and onFailure so it never stays on screen.
						dialog.showProgressDialog();
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.closeProgressDialog();
						try {
							LogUtil.e("dxf", "--state--" + responseInfo.result);
							JSONObject object = new JSONObject(responseInfo.result);
							// A reply without a "state" key makes getString throw JSONException,
							// which lands in the catch block and shows the server-error toast.
							if (object.getString("state").equals("1")) {
								Toast.makeText(mContext, "修改成功",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(
										MoreChangePWActivity.this,
										LoginActivity.class);
								startActivity(intent);
								// The login screen is started first and the tracked activities are
								// finished afterwards, so after a successful change the user is
								// back at login.
								AppManager.getAppManager().finishAllActivity();

							} else {
								Toast.makeText(mContext, "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "服务器返回异常，请稍后重试!",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						Toast.makeText(MoreChangePWActivity.this, "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

}
