/*
 * Shows one record of a gapp form and lets the user view, edit, save or delete it. onCreate sends
 * a flag "1" request to load the record. Its reply stores tab_id, the item list, the connect list
 * and the slave-table details, builds one column view per item through CustomViewUtils, and
 * enables the slave-table and relevance buttons only when their lists are non-empty. The same
 * requestData method also submits edits (flag "0") and deletes (flag "3"). The text of mEdit
 * serves as the mode state, and the second map held by customViewUtils is refilled from the
 * current map when editing starts and after each save. The relevance popup and the schedule entry
 * pass collected column values on to other activities, asking whether to save first when the form
 * reports a difference.
 */
package com.gartelio.yiqk.gapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ScheduleNewActivity;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.ConnectBean;
import com.gartelio.yiqk.model.GappTableBean;
import com.gartelio.yiqk.model.MainTableBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.CenterTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	protected static final String TAG = ClientDetailActivity.class.getSimpleName();
	private TextView mTitle;
	private ImageView mBack; // 退出
	private LinearLayout mLayout;
	private TextView mBasic; // 基本信息
	private CenterTextView mPop_st; // 从表
	private CenterTextView mPop_relevance; // 关联
	private CenterTextView mPop_cooperation; // 协作
	private MainTableBean mainTableBean;
	private LinearLayout ll_bottom;
	private String gapp_id = "";
	private String url = "";
	/**
	 * Stays empty until the flag "1" reply fills it, so the first load request sends an empty
	 * tableid.
	 */
	private String tab_id = "";
	private String did = "";
	private String is_edit = "";
	private String is_delete = "";
	private String is_new = "";
	private TextView mEdit;
	private PopupWindow mPopupWindow_st;
	private PopupWindow mPopupWindow_relevance;
	private ArrayList<ConnectBean> mConnect;
	private ArrayList<NewItemBean> mList;
	private CustomViewUtils customViewUtils;
	private List<ClientManageDetailBean> detail;
	private TextView mDelete;
	/**
	 * When true, the right button reads "完成" and closes the screen without saving, no delete
	 * button is set up, and the save prompts are skipped.
	 */
	private boolean aflag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		initView();
		customViewUtils = new CustomViewUtils(mContext);
		mBack.setOnClickListener(this);
		mPop_cooperation.setOnClickListener(this);
		// No listener is passed, so a successful load only builds the form and never finishes the
		// screen.
		requestData("1", null);
	}

	private void initView() {
		mContext = this;
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mDelete = (TextView) findViewById(R.id.textTitleRight);
		mEdit = (TextView) findViewById(R.id.textTitleRight2);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBasic = (TextView) findViewById(R.id.gapp_basic);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		
		mPop_st = (CenterTextView) findViewById(R.id.gapp_slave_table);
		mPop_relevance = (CenterTextView) findViewById(R.id.gapp_relevance);
		mPop_cooperation = (CenterTextView) findViewById(R.id.gapp_cooperation);
		ll_bottom = (LinearLayout) findViewById(R.id.gapp_bottom);
		
		gapp_id = getIntent().getStringExtra("gapp_id");
		did = getIntent().getStringExtra("did");
		is_delete = getIntent().getStringExtra("is_delete");
		is_edit = getIntent().getStringExtra("is_edit");
		is_new = getIntent().getStringExtra("is_new");
		aflag = getIntent().getBooleanExtra("aflag", false);
		// The edit and delete buttons get a listener only when their extras equal "1"; otherwise
		// they keep their layout text and do nothing when tapped.
		if (aflag) {
			mEdit.setText("完成");
			mEdit.setOnClickListener(this);
		}else {
			if (is_edit.equals("1")) {
				mEdit.setText("编辑");
				mEdit.setOnClickListener(this);
			}
			if (is_delete.equals("1")) {
				mDelete.setText("删除");
				mDelete.setOnClickListener(this);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities that CustomViewUtils started are handed back to it, so it can
		// fill in the matching field.
		customViewUtils.callBackData(requestCode, resultCode, data);
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gapp_slave_table: // 从表
			// The slave-table popup is not opened here; requestDataNum first fetches the row
			// counts, and its reply opens the popup.
			requestDataNum();
			break;
		case R.id.gapp_relevance: // 关联
			// The two popups share ll_bottom, so the other one is closed first and only one is
			// showing at a time.
			if(mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}
			// The popup is built once, on the first tap, with the mConnect list as it is then;
			// later taps only toggle its visibility.
			if (mPopupWindow_relevance == null) {
				mPopupWindow_relevance = customViewUtils.showRelevancePop(ll_bottom, mConnect, new CustomViewUtils.onNewTableCallBack() {
					
					@Override
					public void onSchedule(PopupWindow mPopupWindow) {
						mPopupWindow.dismiss();
						// Nothing happens after the popup is dismissed unless isMustFillIn returns
						// true.
						if(customViewUtils.isMustFillIn()) {
							if(customViewUtils.isDifferentToMap(mEdit.getText().toString())) {
								MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new MyDialogTool.DialogCallBack() {
									
									@Override
									public void setOnConfrimListener() {
										requestData("0", new CustomViewUtils.onRequestCallBack() {
											
											@Override
											public void onHandlerData() {
												// After a successful save the current map is copied
												// into the second map, so the saved values become
												// the new baseline before the schedule screen opens.
												if (customViewUtils.getSecondMap() == null) {
													customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
													customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
												}else {
													customViewUtils.getSecondMap().clear();
													customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
												}
												transferData();
											}
										});
									}
									
									@Override
									public void setOnCancelListener() {
										
									}
								});
							}else {
								transferData();
							}
						}
					}
					
					@Override
					public void onAdd(int position, PopupWindow mPopupWindow) {
						mPopupWindow.dismiss();
						if(customViewUtils.isMustFillIn()) {
							// In aflag mode the save prompt is skipped and the values go straight
							// to the connected app.
							if (!aflag) {
								if(customViewUtils.isDifferentToMap(mEdit.getText().toString())) {
									MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new MyDialogTool.DialogCallBack() {
										
										@Override
										public void setOnConfrimListener() {
											requestData("0", new CustomViewUtils.onRequestCallBack() {
												
												@Override
												public void onHandlerData() {
													if (customViewUtils.getSecondMap() == null) {
														customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}else {
														customViewUtils.getSecondMap().clear();
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}
													// position is the index of the tapped connect entry
													// and selects which mConnect entry transferData
													// reads.
													transferData(position);
												}
											});
										}
										
										@Override
										public void setOnCancelListener() {
											
										}
									});
								}else {
									transferData(position);
								}
							}else {
								transferData(position);
							}
						}
						
					}
				});
			}else {
				if (mPopupWindow_relevance.isShowing()) {
					mPopupWindow_relevance.dismiss();
				}else {
					mPopupWindow_relevance.showAtLocation(ll_bottom, Gravity.TOP, 0, 0);
				}
			}
			break;
		case R.id.gapp_cooperation: // 协作
			if (mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
				mPopupWindow_relevance.dismiss();
			}
			if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}
			Intent intent = new Intent(mContext, CooperationActivity.class);
			startActivity(intent);
			break;
		case R.id.imageTitleBack:
			handleBack();
			break;
		case R.id.textTitleRight2:
			// In aflag mode this button only closes the screen; no submit is sent.
			if (aflag) {
				AppManager.getAppManager().finishActivity(this);
			}else {
				// A label of "编辑" means view mode. Tapping it takes a snapshot of the map, but
				// only if none exists yet, switches the label to "完成" and enables the fields.
				// Tapping again submits with a null listener, so the screen finishes after a
				// successful save.
				if(mEdit.getText().toString().equals("编辑")) {
					if (customViewUtils.getSecondMap() == null) {
						customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
						customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
					}
					mEdit.setText("完成");
					customViewUtils.setUsable();
				}else {
					if (customViewUtils.isMustFillIn()) {
						requestData("0", null);
					}
				}
			}
			
			break;
		case R.id.textTitleRight:
			// Deleting asks for confirmation first; the flag "3" request finishes the screen when
			// the server replies "ok".
			MyDialogTool.showCustomDialog(mContext, "你确定删除吗?", new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					requestData("3", null);
					
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
			
		default:
			break;
		}
	}
	
	/**
	 * Runs only from the requestDataNum reply, after each detail entry has received its count.
	 */
	private void showSlaveTable() {
		if(mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
			mPopupWindow_relevance.dismiss();
		}
		if(mPopupWindow_st == null) {
			mPopupWindow_st = customViewUtils.showSlaveTablePop(ll_bottom, detail, new CustomViewUtils.onListItemCallBack() {
				
				@Override
				public void onClick(int position) {
					Intent intent = new Intent(mContext,GappSTDetail.class);
					intent.putExtra("data", (Serializable) detail.get(position).getItem());
					intent.putExtra("title", detail.get(position).getTab_name());
					intent.putExtra("tableid", detail.get(position).getTab_id());
					// Slave-table rows are opened read-only (all three flags "0") unless the label
					// reads "完成", which happens in edit mode or in aflag mode; only then are this
					// screen's own permissions passed on.
					if (TextUtils.isEmpty(mEdit.getText().toString()) ) {
						intent.putExtra("is_delete", "0");
						intent.putExtra("is_edit", "0");
						intent.putExtra("is_new", "0");
					}else if (mEdit.getText().toString().equals("编辑")) {
						intent.putExtra("is_delete", "0");
						intent.putExtra("is_edit", "0");
						intent.putExtra("is_new", "0");
					} 	
					else{
						intent.putExtra("is_delete", is_delete);
						intent.putExtra("is_edit", is_edit);
						intent.putExtra("is_new", is_new);
					}
					intent.putExtra("did", did);
					startActivity(intent);
				
				}
			});
		}else {
			if(mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}else {
				mPopupWindow_st.showAtLocation(ll_bottom, Gravity.TOP, 0, 0);
			}
		}
	}
	
	/**
	 * Sends the column values named by the connect entry's COL_FROM to a new ClientCreateActivity.
	 * For example, "2,5" gives the keys COL2 and COL5. A value such as "abc|12" is reduced to
	 * "abc", and a missing key gives "". The list keeps the order of COL_FROM.
	 */
	private void transferData(int position) {
		ArrayList<String> arrayList = new ArrayList<String>();
		String col_from = mConnect.get(position).getCOL_FROM();
		String[] split = col_from.split(",");
		for (int i = 0; i < split.length; i++) {
			String key = "COL" + split[i];
			String str = "";
			if(customViewUtils.getMap().containsKey(key)) {
				str = customViewUtils.getMap().get(key);
			}
			String string = "";
			// The value is split on the literal pipe; a value without one is passed through whole.
			if(str.split("\\|").length>1) {
				 string = str.split("\\|")[0];
			}else {
				 string = str;
			}
			arrayList.add(string);
		}
		Intent intent = new Intent(mContext, ClientCreateActivity.class);
		intent.putExtra("gapp_id", mConnect.get(position).getCONNECT_APP());
		intent.putExtra("gapp_name", mConnect.get(position).getCONNECT_APP_NAME());
		intent.putExtra("col_id", "COL" + mConnect.get(position).getCONNECT_COLUMN());
		intent.putExtra("must_data", arrayList);
		mContext.startActivity(intent);
	}
	/**
	 * Opens a schedule screen with the column of the second item in mList (index 1) and its
	 * current value. col_value is null if the map has no such key.
	 */
	private void transferData() {
		LinkedHashMap<String, String> map = customViewUtils.getMap();
		String col_id = mList.get(1).getCOL_ID();
		String col_value = map.get(col_id);
		Intent intent2 = new Intent(mContext, ScheduleNewActivity.class);
		intent2.putExtra("gapp_id", gapp_id);
		intent2.putExtra("col_id", col_id);
		intent2.putExtra("col_value", col_value);
		intent2.putExtra("value_id", did);
		startActivity(intent2);
	}
	@Override
	public void onBackPressed() { 
		handleBack();
	}
	
	/**
	 * flag "1" loads the record, "0" submits the edited map with its files, and "3" deletes.
	 * listener, when given, runs after a successful "0" or "3" reply in place of closing the
	 * screen.
	 */
	private void requestData(final String flag,final CustomViewUtils.onRequestCallBack listener){
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("op", "edit");
		params.addBodyParameter("tableid", tab_id);
		if (flag.equals("0")) {
			// The map returned by customViewUtils is changed in place: tableid and did are added
			// and automatic_id is removed before it is serialised as the "main" parameter.
			Map<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);
			if (map.containsKey("automatic_id")) {
				map.remove("automatic_id");
			}
			String mainJson = JSONArray.toJSONString(map);
			LogUtil.e("dxf","===="+mainJson);
			ArrayList<String> picList = customViewUtils.getPicList();
			if(picList!=null&&picList.size()>0){
				for(int i=0;i<picList.size();i++){
					// Pictures are sent as file0, file1, and so on, in list order.
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if(attList!=null&&attList.size()>0){
				for(int i=0;i<attList.size();i++){
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06" + i, new File(attList.get(i)));
					}
				}
			}
			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main",mainJson);
			params.addBodyParameter("gid", gapp_id);
			url = "/gapp/gapp_auto/a/submit.php";
		}else if (flag.equals("3")) {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("did", did);
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("gapp_id", gapp_id);
		}else {
			url = "/gapp/gapp_auto/a/data.php";
			LogUtil.e("dxf", "==gapp_id=="+gapp_id);
			params.addBodyParameter("gapp_id", gapp_id);
			params.addBodyParameter("did", did);
		}
		service.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// The progress dialog is closed before parsing, so a parse error cannot leave it
				// showing.
				dialog.closeProgressDialog();
				mBasic.setVisibility(View.VISIBLE); // 基本信息
				LogUtil.e(TAG, "---result---" + result.result);
				try {
					if(flag.equals("1")) {  // 拉取数据
						GappTableBean mDtailBean = JSON.parseObject(result.result ,GappTableBean.class);
						mainTableBean = mDtailBean.getMain();
						tab_id = mainTableBean.getTab_id();
						customViewUtils.setDid(did);
						customViewUtils.setGapp_id(gapp_id);
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean.getConnect_array();
						LogUtil.e(TAG, "---result---" + mList );
						// A divider goes before the first column and after each one, so n items
						// produce n+1 dividers.
						mLayout.addView(customViewUtils.createLineView());
						// formula is given the whole item list before any column view is created.
						customViewUtils.formula(mList);
						for (int i = 0; i < mList.size(); i++) {
							mLayout.addView(customViewUtils.createColumn(mList.get(i)));
							mLayout.addView(customViewUtils.createLineView());
						}
						
						detail = mDtailBean.getDetail();
						// The slave-table and relevance buttons get their listener only here, so
						// they do nothing until a load returns non-empty lists.
						if (detail == null || detail.size() == 0) {
							
						}else {
							mPop_st.setTextColor(getResources().getColor(R.color.textcolor3));
							Drawable drawable = getResources().getDrawable(R.drawable.slave_table);
							mPop_st.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							mPop_st.setOnClickListener(ClientDetailActivity.this);
						}
						if (mConnect == null || mConnect.size() == 0) {
							
						}else {
							mPop_relevance.setTextColor(getResources().getColor(R.color.textcolor3));
							Drawable drawable1 = getResources().getDrawable(R.drawable.relevance);
							mPop_relevance.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
							mPop_relevance.setOnClickListener(ClientDetailActivity.this);
						}
							// After a load every field starts disabled, which matches the "编辑"
							// label used for view mode.
							customViewUtils.setDisable();
					}else {
						LogUtil.e("dxf", "---result---" + result.result);
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							String state = jsonObject.getString("state");
							// Only a "state" of "ok" counts as success; any other value shows a
							// failure toast and the screen stays open.
							if(state.equals("ok")) {
								String msg = "";
								if(flag.equals("3")) {
									msg = "删除成功";
								}else {
									msg = "编辑成功";
								}
								Toast.makeText(ClientDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								if(listener != null) {
									listener.onHandlerData();
								}else {
									AppManager.getAppManager().finishActivity(ClientDetailActivity.this);
								}
								
							}else {
								String msg = "";
								if(flag.equals("3")) {
									msg = "删除失败";
								}else {
									msg = "编辑失败";
								}
								Toast.makeText(ClientDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(ClientDetailActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}

		});

	}
	/**
	 * When a difference is reported, the user must confirm leaving; either way RESULT_OK is set
	 * before the screen is closed through AppManager.
	 */
	private void handleBack() {
		if(!aflag) {
			if (customViewUtils.isDifferentToMap(mEdit.getText().toString())) {
				MyDialogTool.showCustomDialog(mContext, "是否退出编辑?", new MyDialogTool.DialogCallBack() {
					
					@Override
					public void setOnConfrimListener() {
						// 点击返回时，返回值
						setResult(Activity.RESULT_OK);
						AppManager.getAppManager().finishActivity(ClientDetailActivity.this);
					}
					
					@Override
					public void setOnCancelListener() {
						
					}
				});
			}else {
				// 点击返回时，返回值
				setResult(Activity.RESULT_OK);
				AppManager.getAppManager().finishActivity(this);
			}
		}else {
			// 点击返回时，返回值
			setResult(Activity.RESULT_OK);
			AppManager.getAppManager().finishActivity(this);
		}
	}
	/**
	 * Asks for the row count of every slave table in one request, using flag "12".
	 */
	private void requestDataNum(){
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "12");
		// 拼tab_id
		StringBuilder sb = new StringBuilder();
		// The tab_ids are joined with commas and no trailing comma: ["7", "9"] gives "7,9". This
		// assumes detail is non-null, which holds because the button is only active when detail
		// has entries.
		for (int i = 0; i < detail.size(); i++) {
			if(i != detail.size() -1) {
				sb.append(detail.get(i).getTab_id());
				sb.append(",");
			}else {
				sb.append(detail.get(i).getTab_id());
			}
		}
		// tab_id
		params.addBodyParameter("tableid", sb.toString());
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				// The reply is read as an object keyed by tab_id, where each value carries a
				// "count" field.
				Map<String, Object> map = JSON.parseObject(data.result);
				for (int i = 0; i < detail.size(); i++) {
					String key = detail.get(i).getTab_id();
					// A table missing from the reply gets count "0". If an entry's JSON is
					// malformed, that entry keeps its previous count.
					if (map.containsKey(key)) {
						Object object = map.get(key);
						String count;
						try {
							JSONObject jsonObject = new JSONObject(object.toString());
							count = jsonObject.getString("count");
							detail.get(i).setCount(String.valueOf(count));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						detail.get(i).setCount(String.valueOf(0));
					}
				}
				// The popup opens even if some entries failed to parse. A network failure does
				// nothing, so no popup appears.
				showSlaveTable();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});

	}

}
