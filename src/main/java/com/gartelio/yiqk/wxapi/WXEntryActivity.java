/*
 * Receives results from the WeChat SDK. On success it reports the share to the server and shows a
 * toast carrying a count; otherwise it toasts the outcome and closes. onCreate hands the launching
 * intent to the SDK, which calls back onResp. onResp stores a message resource in result, and then
 * either Finish or the network callback in sendShare shows that message and ends the activity.
 */
package com.gartelio.yiqk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.gartelio.yiqk.MyApplication;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
	private IWXAPI api;
	MyProgressDialog dialog;
	/**
	 * String resource id chosen in onResp; on success it is later used as a format string filled
	 * with the server's num value.
	 */
	int result = 0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        api.handleIntent(getIntent(), this);
        dialog = new MyProgressDialog(this,getString(R.string.loading));
    }

	@Override
	public void onReq(BaseReq arg0) {}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 分享成功
			if (MyApplication.getInstance().scene == 0) {
				result = R.string.errcode_success_weixin;
				sendShare("1");
			} else {
				result = R.string.errcode_success_weixinf;
				sendShare("2");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 分享取消
			result = R.string.errcode_cancel;
			Finish();
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 分享被拒绝
			result = R.string.errcode_deny;
			Finish();
			break;
		default:
			result = R.string.errcode_unknown;
			Finish();
			break;
		}

	}
	/**
	 * Used for every non-success code: toasts the chosen message and closes without contacting the
	 * server.
	 */
	private void Finish(){
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        this.finish();
	}
	/*
	 * 发送分享
	 */
	private void sendShare(String flag) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Cfg.loadStr(WXEntryActivity.this, "uid", null));
		params.addBodyParameter("flag", flag);
		service.registerRequest("/app/share_weixin/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.d("share", arg0.result);
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Only state "1" shows a toast; any other state closes silently, and a
					// malformed body shows the upload error instead.
					if (object.getString("state").equals("1")) {
						String f = String.format(getResources().getString(result), object.getString("num"));
						Toast toast = Toast.makeText(WXEntryActivity.this, f, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					Toast.makeText(WXEntryActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
				// Closing the dialog and finishing run after the parse whether it succeeded or
				// not.
				dialog.closeProgressDialog();
				WXEntryActivity.this.finish();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(WXEntryActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				WXEntryActivity.this.finish();
			}
		});
	}
}
