/*
 * Composes a text post with up to nine pictures and sends it. onCreate reads "is_nick" from the
 * intent, creates listPics before initSet hands that list to the grid adapter, and attaches the
 * word counter. The adapter's CallBackImageView opens ImageGridActivity; onActivityResult appends
 * the returned paths to the same listPics and refreshes the grid. The title's right-hand text
 * calls releaseMessage, which posts flag 3 with ids read from Cfg, the message and every picture.
 * On an "ok" state it hands the server's "num" back to the caller.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.SocialReleaseGridViewAdapter;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_titleRight, tv_wordCount;
	private EditText et_releaseValues;

	private String strReleaseValues;
	private String is_nick;

	private SocialReleaseGridViewAdapter adapter;
	private GridView gv_addPic;

	private List<String> listPics;

	public static final int RESQUEST_OK = 1;
	private HashMap<String, String> map;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_release);
		intent = getIntent();
		is_nick = intent.getStringExtra("is_nick");
		// initData must run before initSet, because the adapter and the picker callback both hold
		// listPics; reversed, the adapter would receive null.
		initData();
		initSet();
		selectorEditWords();
	}

	public void initSet() {
		tv_titleRight = (TextView) findViewById(R.id.textTitleRight2);
		tv_titleRight.setVisibility(View.VISIBLE);
		tv_titleRight.setText("发布");
		tv_titleRight.setOnClickListener(this);
		tv_wordCount = (TextView) findViewById(R.id.tv_wordCount); // 用户输入字数
		et_releaseValues = (EditText) findViewById(R.id.et_releaseValues);

		gv_addPic = (GridView) findViewById(R.id.gv_addPic);

		adapter = new SocialReleaseGridViewAdapter(this);
		adapter.setListPics(listPics);
		gv_addPic.setAdapter(adapter);

		adapter.gotoIV(new CallBackImageView() {

			@Override
			public void gotoImageView() {

				// The picker is limited to the remaining slots; with 3 pictures already chosen,
				// BitmapBucket.max becomes 6.
				BitmapBucket.max = 9 - listPics.size();
				Intent intent = new Intent(SocialReleaseActivity.this,
						ImageGridActivity.class);

				// Request code 1 equals RESQUEST_OK, the code onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});

	}

	// 初始化数据
	public void initData() {
		listPics = new ArrayList<String>();
	}

	/**
	 * 发送信息
	 */
	public void releaseMessage(final String is_nick) {
		// Space characters are stripped only to test for emptiness, so "   " is rejected; the text
		// actually sent is reread unchanged and keeps its spaces.
		strReleaseValues = et_releaseValues.getText().toString()
				.replace(" ", "");
		if (!strReleaseValues.equals("") && strReleaseValues.length() != 0) {
			strReleaseValues = et_releaseValues.getText().toString();
			BaseService service = new BaseService(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("flag", "3");
			params.addBodyParameter("eid",
					Cfg.loadStr(getApplicationContext(), "eid", null));
			params.addBodyParameter("uid",
					Cfg.loadStr(getApplicationContext(), "uid", null));
			params.addBodyParameter("is_nick", is_nick);
			params.addBodyParameter("message", strReleaseValues);
			// Each picture is reloaded through ImageTools.getimage and saved again, and that saved
			// file is attached as "file0", "file1" and so on, so the upload uses these rewritten
			// copies.
			for (int i = 0; i < listPics.size(); i++) {
				Bitmap bitmap = ImageTools.getimage(listPics.get(i));
				String path = ImageTools.saveBitmapToSDcard(this, bitmap);
				params.addBodyParameter("file" + i, new File(path));
			}

			service.registerRequest("/app/qwechat/a/qwechat.php?", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							dialog.showProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.closeProgressDialog();
							try {
								JSONObject object = new JSONObject(
										responseInfo.result.toString());
								// State "1" means the user is blocked from posting, "ok" means the
								// post succeeded, and any other value shows a retry message.
								String state = object.getString("state");
								if (state.equals("1")) {
									Toast.makeText(
											SocialReleaseActivity.this,
											"您已被加入企业人员黑名单，无法发送动态，请联系客服",
											Toast.LENGTH_SHORT).show();
								} else if (state
										.equals("ok")) {

									// The launching intent is reused as the result, so the caller
									// receives the server's count under "LB_num".
									intent.putExtra("LB_num",object.getString("num"));
									setResult(RESULT_OK,
											intent);
									AppManager.getAppManager().finishActivity(
											SocialReleaseActivity.this);
								} else {
									Toast.makeText(
											SocialReleaseActivity.this,
											"发布失败，请重新发送",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										SocialReleaseActivity.this,
										"发布失败，请重新发送",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.closeProgressDialog();
							Toast.makeText(SocialReleaseActivity.this, "发布失败,请检查网络",
									Toast.LENGTH_SHORT).show();

						}
					});
		} else {
			Toast.makeText(this, "请填写内容~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 字数查询
	 */
	public void selectorEditWords() {
		TextWatcher textWatcher = new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Shows the current length against the limit, for example "12/300"; spaces count
				// too.
				tv_wordCount.setText(temp.length() + "/300");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_releaseValues.getSelectionStart();
				editEnd = et_releaseValues.getSelectionEnd();
				// Past 300 characters, one character before the cursor is deleted (editStart-1 to
				// editEnd), or the text is cut to 300 when the cursor sits at the start. Typing a
				// 301st character at the end gives editStart 301, which deletes index 300 and
				// leaves 300 characters. The cursor is then placed at min(editStart, new length).
				if (temp.length() > 300) {
					Toast.makeText(SocialReleaseActivity.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT).show();
					if (editStart > 0) {
						s.delete(editStart - 1, editEnd);
					} else {
						s.delete(300, s.length());
					}
					int tempSelection = Math.min(editStart, s.length());
					et_releaseValues.setText(s);
					et_releaseValues.setSelection(tempSelection);
				}
			}
		};
		et_releaseValues.addTextChangedListener(textWatcher);
	}

	@Override
	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight2:
			// Without the "is_nick" extra, nothing is sent.
			if(is_nick!=null){
				releaseMessage(is_nick);
			}else{
				Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code -1 is Activity.RESULT_OK; the picker returns an "image_map", and only its
		// values are added, in HashMap iteration order. Result code 5 returns one "path". Both
		// branches append, so pictures accumulate across picks.
		if (requestCode == RESQUEST_OK && resultCode == -1) {
			map = (HashMap<String, String>) data
					.getSerializableExtra("image_map");
			for (String str : map.values()) {
				listPics.add(str);
			}
			adapter.setListPics(listPics);
			adapter.notifyDataSetChanged();
		}else if(requestCode == RESQUEST_OK && resultCode == 5){
			String path = data.getStringExtra("path");
			listPics.add(path);
			adapter.setListPics(listPics);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开照片选择器
	 */
	public interface CallBackImageView {
		/**
		 * Implemented in initSet and given to the adapter, which calls it to open the picture
		 * picker.
		 */
		public void gotoImageView();
	}

}
