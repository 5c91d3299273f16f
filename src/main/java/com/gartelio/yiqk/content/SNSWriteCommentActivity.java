/*
 * Posts either a new comment on a status or a reply to an existing comment, chosen by the "flag"
 * extra. Flag 4 means a comment on the post in "wid". Any other flag reads a ReplyBean from "data"
 * and addresses the reply to that comment and its author. On an "ok" reply it returns RESULT_OK
 * with the caller's "position" so the caller can refresh that entry; otherwise it stays open and
 * shows a toast.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ReplyBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSWriteCommentActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTitle,mSend;
	private ImageView mBack;
	private EditText mInput;
	private ReplyBean mReplyBean;
	/**
	 * flag is also sent to the server as-is; position is only passed back to the caller.
	 */
	private int flag,position;
	/**
	 * Post id, target user id and comment id; for a plain comment the last two are empty strings.
	 */
	private String wid,tid,cid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_write_comment);
		
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitle = (TextView) findViewById(R.id.textTitleName);

		mSend = (TextView) findViewById(R.id.textTitleRight);
		mSend.setText("发表");
		mInput = (EditText) findViewById(R.id.sns_write_comment);

		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		
		// A missing flag defaults to 1 and so takes the reply branch, which needs the "data"
		// extra.
		flag = getIntent().getIntExtra("flag", 1);
		position = getIntent().getIntExtra("position", 0);
		if(flag == 4){
			mTitle.setText("写评论");
			mInput.setHint("我也说一句...");
			wid = getIntent().getStringExtra("wid");
			tid = "";
			cid = "";
		}else{
			mReplyBean = (ReplyBean) getIntent().getSerializableExtra("data");
			wid = mReplyBean.getWid();
			// The replied-to comment's author uid becomes the target id sent as tid.
			tid = mReplyBean.getUid();
			cid = mReplyBean.getCid();
			mTitle.setText("回复"+mReplyBean.getName());
			mInput.setHint("回复@"+mReplyBean.getName()+":");
		}
	}

	@Override
	public void onBackPressed() {
		// Any non-empty text, even spaces alone, triggers the confirm dialog; cancelling keeps the
		// draft.
		if(!mInput.getText().toString().equals("")){
			MyDialogTool.showCustomDialog(SNSWriteCommentActivity.this, "是否退出编辑?", new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
		}else{
			AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either button acts, so it does not stay up over the dialog
		// or after the screen closes.
		closeKeyBoard();
		switch (v.getId()) {
		case R.id.imageTitleBack:
			if(!mInput.getText().toString().equals("")){
				MyDialogTool.showCustomDialog(SNSWriteCommentActivity.this, "是否退出编辑?", new MyDialogTool.DialogCallBack() {
					
					@Override
					public void setOnConfrimListener() {
						AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
					}
					
					@Override
					public void setOnCancelListener() {
						
					}
				});
			}else{
				AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
			}
			break;

		case R.id.textTitleRight:
			// Only completely empty input is refused; there is no length limit here.
			if(mInput.getText().toString().equals("")){
					Toast.makeText(SNSWriteCommentActivity.this, "说点什么吧", Toast.LENGTH_SHORT).show();
			}else{
				requestData();
			}
			break;

		}
	}
	
	private void closeKeyBoard(){
		View view = getWindow().peekDecorView();
		if (view != null) {
		    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Sends flag, wid, cid, tid and message in one POST to the same endpoint that new status posts
	 * use, without a progress dialog.
	 */
	private void requestData(){
		BaseService httpUtils = new BaseService(SNSWriteCommentActivity.this);
		RequestParams params = new RequestParams();
        params.addBodyParameter("flag", flag+"");
        params.addBodyParameter("wid", wid);
        params.addBodyParameter("cid",cid);
        params.addBodyParameter("tid", tid);
        params.addBodyParameter("message", mInput.getText().toString());
        httpUtils.executePostRequest("/app/wechat/a/wechat.php", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	try {
            		JSONObject jo = new JSONObject(arg0.result);
            		// Only an "ok" state closes the screen; any other state keeps the text so the
            		// user can retry, with a message fitted to comment (flag 4) or reply.
            		if(jo.getString("state").equals("ok")){
            			Intent intent = new Intent();
            			intent.putExtra("position", position);
            			SNSWriteCommentActivity.this.setResult(RESULT_OK,intent);
            			AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
            		}else{
            			if(flag == 4){
                			Toast.makeText(SNSWriteCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                		}else{
                			Toast.makeText(SNSWriteCommentActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                		}
            		}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reply text that is not valid JSON is reported the same way as a non-ok
					// state.
					Toast.makeText(SNSWriteCommentActivity.this, flag == 4 ? "评论失败" : "回复失败", Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	Toast.makeText(SNSWriteCommentActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
	}
}
