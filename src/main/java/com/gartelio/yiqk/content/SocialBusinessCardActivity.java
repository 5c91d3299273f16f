/*
 * Shows one person's card. onCreate runs initSet to bind the views, then initData. initData takes
 * the person from either a "cardItem" SocialEnterBean extra or a "panelCardItem" SocialComments
 * extra, shows the name and head picture at once, and passes the uid to obtainData. obtainData
 * posts flag 16 with that uid and fills the count, email, company and job views from the JSON
 * reply. getEmail replaces an empty email with placeholder text.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialBusinessCardActivity extends BaseActivity {
	private static final String TAG = "SocialBusinessCardActivity";
	private TextView tv_titleCenterValues, tv_card_name, tv_card_job,
			tv_card_company, tv_card_emailValues, tv_card_addressValues, tv_card_counts;
	private ImageView civ_socialBusinessHeadPic;
	private SocialEnterBean realNameBean;
	// 当昵称的邮箱为空时
	private String nullEmail = "暂无";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_businesscard);
		// initSet must come first because initData writes to the views it looks up; reversed,
		// those fields would still be null.
		initSet();
		initData();
	}

	public void initData() {
		Intent intent = getIntent();
		String name = "";
		String headPic = "";
		// "cardItem" wins when both extras exist; with neither, name and headPic stay empty
		// strings and no request is sent, yet the empty values are still written below.
		if (intent.getSerializableExtra("cardItem") != null) {
			realNameBean = (SocialEnterBean) intent.getSerializableExtra("cardItem");
			obtainData(realNameBean.getUid());
			name = realNameBean.getName();
			headPic = realNameBean.getHeadPicture();

		} else if (intent.getSerializableExtra("panelCardItem") != null) {
			SocialComments SCBean = (SocialComments) intent
					.getSerializableExtra("panelCardItem");
			obtainData(SCBean.getUid());
			name = SCBean.getName();
			headPic = SCBean.getAvatar();
		}
		// Name and picture come straight from the extra, while the remaining fields fill in only
		// when the request returns.
		UtilsTool.imageload(SocialBusinessCardActivity.this,
				civ_socialBusinessHeadPic, headPic);
		tv_card_name.setText(name);
	}

	public void initSet() {
		tv_titleCenterValues = (TextView) findViewById(R.id.textTitleName);
		tv_titleCenterValues.setText("个人详情");
		tv_titleCenterValues.setVisibility(View.VISIBLE);
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_card_job = (TextView) findViewById(R.id.tv_card_job);
		tv_card_company = (TextView) findViewById(R.id.tv_card_company);
		tv_card_emailValues = (TextView) findViewById(R.id.tv_card_emailValues);
		tv_card_addressValues = (TextView) findViewById(R.id.tv_card_addressValues);
		tv_card_counts = (TextView) findViewById(R.id.tv_card_counts);
		civ_socialBusinessHeadPic = (ImageView) findViewById(R.id.iv_titleCard);
	}

	/**
	 * 根据UID获取名片详情
	 */
	public void obtainData(String uid) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "16");
		params.addBodyParameter("uid", uid);

		service.registerRequest("/app/qwechat/a/qwechat.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.closeProgressDialog();
						LogUtil.d(TAG,
								"panelCardItemUID = "
										+ responseInfo.result.toString());
						// getString throws on a missing key, which skips every setText after it;
						// for example, a reply without "email" sets the count but leaves company
						// and job unfilled.
						try {
							JSONObject object = new JSONObject(responseInfo.result.toString());
							tv_card_counts.setText(object.getString("count"));
							tv_card_emailValues.setText(getEmail(object.getString("email")));
							tv_card_company.setText(object.getString("pname"));
							tv_card_job.setText(object.getString("ename"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only hides the dialog, so the detail views keep their layout
						// defaults.
						dialog.closeProgressDialog();
					}

				});
	}

	public String getEmail(String str){
		// Both null and "" map to nullEmail, so the view never shows a blank email.
		if (str == null || str.equals("")) {
			return nullEmail;
		}else{
			return str;
		}
	}
}
