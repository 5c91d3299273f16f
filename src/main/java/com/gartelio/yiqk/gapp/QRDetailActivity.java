/*
 * Shows one gapp form record, chosen by the "gapp_id" and "did" extras, as a read-only view built
 * from a server response. onCreate runs initView first, because it sets mContext, which the
 * progress dialog and CustomViewUtils need. It then calls requestData("1"). On success this adds
 * one column view per main-table item with separator lines, then one clickable row per detail
 * table that opens GappSTDetail with editing, deleting and adding all set to "0", and last calls
 * setDisable. Activity results are passed on to customViewUtils, which built the form views.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.GappTableBean;
import com.gartelio.yiqk.model.MainTableBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QRDetailActivity extends BaseActivity {

	protected static final String TAG = QRDetailActivity.class.getSimpleName();
	private TextView mTitle;
	private LinearLayout mLayout;
	private MyProgressDialog myProgressDialog;
	private TextView mBasic;
	private CustomViewUtils customViewUtils;
	private ArrayList<NewItemBean> mList;
	private Context mContext;
	private MainTableBean mainTableBean;
	private String gapp_id = "";
	private String did = "";
	private String url = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_gapp_create);
		// Must come before the next two lines, which read mContext.
		initView();

		myProgressDialog = new MyProgressDialog(mContext, getString(R.string.loading));
		customViewUtils = new CustomViewUtils(mContext);

		// Only the flag value "1" is handled in onSuccess; any other value would just reveal the
		// basic header.
		requestData("1");
	}

	private void initView() {
		mContext = this;
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mBasic = (TextView) findViewById(R.id.gapp_basic);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		// This title from the extra is replaced by gapp_name from the response once loading
		// succeeds.
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		gapp_id = getIntent().getStringExtra("gapp_id");
		did = getIntent().getStringExtra("did");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示 resultCode表示有数据
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes on to customViewUtils, with no filtering on requestCode here.
		customViewUtils.callBackData(requestCode, resultCode, data);
	}

	private void requestData(final String flag) {

		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// The same flag is sent to the server and also chooses the branch in onSuccess.
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("op", "edit");
		url = "/gapp/gapp_auto/a/data.php";
		params.addBodyParameter("gapp_id", gapp_id);
		params.addBodyParameter("did", did);

		service.executePostRequest(url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProgressDialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myProgressDialog.closeProgressDialog();
				Toast.makeText(QRDetailActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				myProgressDialog.closeProgressDialog();
				// Shown on every successful response, even when parsing later fails.
				mBasic.setVisibility(View.VISIBLE);
				LogUtil.e(TAG, "---result---" + arg0.result);
				try {
					if (flag.equals("1")) {
						GappTableBean gappTableBean = JSON.parseObject(arg0.result, GappTableBean.class);

						mainTableBean = gappTableBean.getMain();
						mTitle.setText(mainTableBean.getGapp_name());
						customViewUtils.setDid(did);
						customViewUtils.setGapp_id(gapp_id);
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						LogUtil.e(TAG, "---result---" + mList + "");
						// There is a leading separator, then a column and a separator for each
						// item, so 3 items add 7 views.
						mLayout.addView(customViewUtils.createLineView());
						for (int i = 0; i < mList.size(); i++) {
							mLayout.addView(customViewUtils.createColumn(mList.get(i)));
							mLayout.addView(customViewUtils.createLineView());
						}

						final List<ClientManageDetailBean> detail = gappTableBean.getDetail();
						LogUtil.e(TAG, "---detail---" + detail);
						// A null or empty detail list adds no detail section.
						if (detail != null && detail.size() != 0) {
							// This header gets no click listener; its 333 value is not a detail
							// index.
							mLayout.addView(customViewUtils.createNormalTextView("明细信息", 333));
							mLayout.addView(customViewUtils.createLineView());
							for (int i = 0; i < detail.size(); i++) {
								// The click handler reads the view's tag back as this index i to
								// choose the detail table.
								TextView textView = customViewUtils.createNormalTextView(detail.get(i).getTab_name(), i);
								textView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// 视图的tag为明细表的下标
										int i = (Integer) arg0.getTag();
										Intent intent = new Intent(mContext, GappSTDetail.class);
										// The cast relies on the item list's runtime type being
										// Serializable.
										intent.putExtra("data", (Serializable) detail.get(i).getItem());
										intent.putExtra("title", detail.get(i).getTab_name());
										intent.putExtra("tableid", detail.get(i).getTab_id());
										intent.putExtra("is_delete", "0");
										intent.putExtra("is_edit", "0");
										intent.putExtra("is_new", "0");
										intent.putExtra("did", did);
										startActivity(intent);
									}
								});
								mLayout.addView(textView);
								mLayout.addView(customViewUtils.createLineView());
							}
						}
						// Called only after every column and detail row has been added.
						customViewUtils.setDisable();
					}
				} catch (Exception e) {
					// Any parse or null error lands here. Views added before the failure stay on
					// screen under the toast.
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
