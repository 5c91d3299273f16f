/*
 * Shows one business card in ten edit fields and sends it back to the server or on to client
 * creation. onCreate reads the card and a type extra. For type "3", a saved card, the fields start
 * locked and the title button toggles edit mode, saving with flag "3" when editing ends. For other
 * types the title button opens a popup whose first item saves a new card with flag "1". saveJson
 * posts the fields serialised by getString, and back1 or back2 finish the screen when the reply
 * state is "1".
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.ClientCreateActivity;
import com.gartelio.yiqk.model.CamCardBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CamCardResultActivity extends BaseActivity {

	/**
	 * The card received as result_vcf. Its CID identifies the card in updates, and the
	 * client-creation screens receive this object.
	 */
	private CamCardBean v;

	private PopupWindow mPopupWindow;

	private TextView mTitle, mSave;

	private EditText urlhomepage, title, x_is_imqq, telcell, adrwork, orgwork,
			emailwork, name, telwork, telworkfax;

	private Button save1, save2;

	private String type;

	private LinearLayout layout;

	/**
	 * Starts false, so a saved card opens read-only. edit() copies this flag into every field's
	 * enabled state.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camcard);

		Intent data = getIntent();
		// Both callers in CamCardActivity put a CamCardBean under this key.
		v = (CamCardBean) data.getSerializableExtra("result_vcf");
		type = data.getStringExtra("type");

		initView();

		setText();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mSave = (TextView) findViewById(R.id.textTitleRight);

		urlhomepage = (EditText) findViewById(R.id.et_camcard_http);
		title = (EditText) findViewById(R.id.et_camcard_dept);
		x_is_imqq = (EditText) findViewById(R.id.et_camcard_qq);
		telcell = (EditText) findViewById(R.id.et_camcard_phone);
		adrwork = (EditText) findViewById(R.id.et_camcard_address);
		orgwork = (EditText) findViewById(R.id.et_camcard_company);
		emailwork = (EditText) findViewById(R.id.et_camcard_mail);
		name = (EditText) findViewById(R.id.et_camcard_name);
		telwork = (EditText) findViewById(R.id.et_camcard_mobile);
		telworkfax = (EditText) findViewById(R.id.et_camcard_fax);

		save1 = (Button) findViewById(R.id.bt_camcard_save1);
		save2 = (Button) findViewById(R.id.bt_camcard_save2);

		layout = (LinearLayout) findViewById(R.id.ll_camcard);
	}

	private void setText() {
		mTitle.setText("名片详情");
		mSave.setText("操作");

		mSave.setOnClickListener(listener);

		save1.setOnClickListener(listener);
		save2.setOnClickListener(listener);

		// Only saved cards show ll_camcard and lock their fields; for other types the layout's
		// defaults apply.
		if (type.equals("3")) {
			layout.setVisibility(View.VISIBLE);

			edit();
		}

		// A value the scan did not fill is null in the bean, and the field shows as empty.
		urlhomepage.setText(v.getURLHOMEPAGE());
		title.setText(v.getTITLE());
		x_is_imqq.setText(v.getX_IS_IMQQWORK());
		telcell.setText(v.getTELCELL());
		adrwork.setText(v.getADRWORK());
		orgwork.setText(v.getORGWORK());
		emailwork.setText(v.getEMAILWORK());
		name.setText(v.getN());
		telwork.setText(v.getTELWORK());
		telworkfax.setText(v.getTELWORKFAX());
	}

	/**
	 * Must run after every change to isEdit so that all ten fields follow it.
	 */
	private void edit() {
		urlhomepage.setEnabled(isEdit);
		title.setEnabled(isEdit);
		x_is_imqq.setEnabled(isEdit);
		telcell.setEnabled(isEdit);
		adrwork.setEnabled(isEdit);
		orgwork.setEnabled(isEdit);
		emailwork.setEnabled(isEdit);
		name.setEnabled(isEdit);
		telwork.setEnabled(isEdit);
		telworkfax.setEnabled(isEdit);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The parameter v is the clicked view and hides the card field v, which is why the
			// card is reached as CamCardResultActivity.this.v below.
			switch (v.getId()) {
			case R.id.textTitleRight:

				if (type.equals("3")) {
					// Second tap of the toggle: the fields are locked and the form is sent as an
					// update for this card's CID.
					if (isEdit) {
						isEdit = false;
						edit();
						mSave.setText("编辑");

						saveJson("3", CamCardResultActivity.this.v.getCID(), getString(), back1);

					} else {
						// First tap: the fields are unlocked and the label changes so that the
						// next tap saves.
						isEdit = true;
						edit();

						mSave.setText("保存");
					}
				} else {

					showWindow(v);
				}
				break;

			case R.id.bt_camcard_save1:
				// Passes the card as it was received, not the form contents. The two buttons
				// differ only in gapp_id and gapp_name.
				Intent intent = new Intent(CamCardResultActivity.this,
						ClientCreateActivity.class);
				intent.putExtra("card", CamCardResultActivity.this.v);
				intent.putExtra("gapp_id", "101014435185193603017236");
				intent.putExtra("gapp_name", "潜在客户");

				startActivity(intent);
				break;

			case R.id.bt_camcard_save2:
				Intent intent1 = new Intent(CamCardResultActivity.this,
						ClientCreateActivity.class);
				intent1.putExtra("card", CamCardResultActivity.this.v);
				intent1.putExtra("gapp_id", "101014435221794990296600");
				intent1.putExtra("gapp_name", "客户管理");

				startActivity(intent1);
				break;
			}
		}
	};

	/**
	 * Handles replies to updates sent with flag "3". On state "1" it finishes this screen;
	 * otherwise the screen stays open with a failure toast. A failed request only closes the
	 * dialog.
	 */
	RequestCallBack<String> back1 = new RequestCallBack<String>() {

		@Override
		public void onStart() {
			dialog.showProgressDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			LogUtil.d("Resu", arg0.result);
			dialog.closeProgressDialog();
			try {
				JSONObject j = new JSONObject(arg0.result);
				if (j.getString("state").equals("1")) {
					AppManager.getAppManager().finishActivity(
							CamCardResultActivity.this);
					Toast.makeText(CamCardResultActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CamCardResultActivity.this, "未修改成功",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialog.closeProgressDialog();
		}
	};

	/**
	 * Works like back1, but handles new cards saved with flag "1" and shows its own messages.
	 */
	RequestCallBack<String> back2 = new RequestCallBack<String>() {

		@Override
		public void onStart() {
			super.onStart();
			dialog.showProgressDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			dialog.closeProgressDialog();
			LogUtil.d("Resu", arg0.result);
			try {
				JSONObject j = new JSONObject(arg0.result);
				if (j.getString("state").equals("1")) {
					AppManager.getAppManager().finishActivity(
							CamCardResultActivity.this);
					Toast.makeText(CamCardResultActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CamCardResultActivity.this, "未保存成功",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialog.closeProgressDialog();
		}
	};

	/**
	 * Builds a new CamCardBean from the trimmed text of every field and returns it as JSON text.
	 * The CID is left unset because saveJson sends it in its own cid parameter. This no-argument
	 * method is an overload beside the inherited getString(int).
	 */
	String getString() {
		CamCardBean v = new CamCardBean();
		v.setURLHOMEPAGE(urlhomepage.getText().toString().trim());
		v.setTITLE(title.getText().toString().trim());
		v.setX_IS_IMQQWORK(x_is_imqq.getText().toString().trim());
		v.setTELCELL(telcell.getText().toString().trim());
		v.setADRWORK(adrwork.getText().toString().trim());
		v.setORGWORK(orgwork.getText().toString().trim());
		v.setEMAILWORK(emailwork.getText().toString().trim());
		v.setN(name.getText().toString().trim());
		v.setTELWORK(telwork.getText().toString().trim());
		v.setTELWORKFAX(telworkfax.getText().toString().trim());
		return JSON.toJSONString(v);
	}

	/**
	 * Posts to the same endpoint that CamCardActivity uses for listing and deleting. A new card is
	 * sent as flag "1" with a null cid; an update is sent as flag "3" with the card's CID.
	 */
	private void saveJson(String flag, String cid, String item,
			RequestCallBack<String> back) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("items", item);
		httpUtils.executePostRequest("/app/card_scan/data.php", params, back);
	}

	/**
	 * Builds a new popup on each call and anchors it below the tapped title button.
	 */
	private void showWindow(View parent) {
		View pop_view = View.inflate(this, R.layout.pop_camcard_view, null);

		TextView textView1 = (TextView) pop_view
				.findViewById(R.id.pop_camcard_item1);
		TextView textView2 = (TextView) pop_view
				.findViewById(R.id.pop_camcard_item2);
		TextView textView3 = (TextView) pop_view
				.findViewById(R.id.pop_camcard_item3);
		TextView textView4 = (TextView) pop_view
				.findViewById(R.id.pop_camcard_item4);

		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends an update of the existing card for type "3"; for any other type it saves
				// the form as a new card.
				if (type.equals("3")) {
					saveJson("3", CamCardResultActivity.this.v.getCID(), getString(), back1);
				} else {
					saveJson("1", null, getString(), back2);
				}
				mPopupWindow.dismiss();
			}

		});

		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamCardResultActivity.this,
						ClientCreateActivity.class);
				intent.putExtra("card", CamCardResultActivity.this.v);
				intent.putExtra("gapp_id", "101014435185193603017236");
				intent.putExtra("gapp_name", "潜在客户");

				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});

		textView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamCardResultActivity.this,
						ClientCreateActivity.class);
				intent.putExtra("card", CamCardResultActivity.this.v);
				intent.putExtra("gapp_id", "101014435221794990296600");
				intent.putExtra("gapp_name", "客户管理");

				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});

		textView4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first so that it does not stay attached to the window of
				// the finishing activity.
				mPopupWindow.dismiss();
				AppManager.getAppManager().finishActivity(
						CamCardResultActivity.this);
			}
		});

		mPopupWindow = new PopupWindow(pop_view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with a background drawable, let a tap outside
		// or the back key close the popup. Older platform versions dismiss on an outside touch
		// only when a background is set.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAsDropDown(parent, 0, 0);
	}
}
