/*
 * Shows a server-defined form for one record and lets the user submit it, delete it, and reach its
 * slave tables and related apps. onCreate posts a load request (flag "1"), and the response builds
 * one column view per item into mLayout through customViewUtils. The title button submits the
 * form: flag "0" the first time, and "4" once a submit has succeeded and set isFirst. On success
 * it either runs the caller's callback or opens ApprovalActivity for a result. Slave rows edited
 * in GappSlaveTable return through onActivityResult into slaveMap, and the fields isFirst,
 * isrefresh and state decide the close result.
 */
package com.gartelio.yiqk.gapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.gartelio.yiqk.model.ApplyForBean;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.ConnectBean;
import com.gartelio.yiqk.model.GappTableBean;
import com.gartelio.yiqk.model.MainTableBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.model.TableRowBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.CenterTextView;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc gapp详情页面
 */
public class ApplyForCreateActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = ApplyForCreateActivity.class.getSimpleName();
	private TextView mTitle,  mSave, mDelete;

	private ImageView mBack;
	private TextView mBasic;                  //基本信息按钮
	/**
	 * Only the cooperation button gets a click listener in onCreate; the slave-table and relevance
	 * buttons get one in the load response, and only when that response has slave tables or
	 * related apps.
	 */
	private CenterTextView mPop_st, mPop_relevance, mPop_cooperation;                //从表管理按钮
	private PopupWindow mPopupWindow_st;    //从表管理PopupWindow
	private PopupWindow mPopupWindow_relevance;     //关联数据PopupWindow
	/**
	 * Defaults to true when the "isnew" extra is absent.
	 */
	private boolean isNew;              //是否新建
	/**
	 * Stays "" when the extra is missing; only the exact value "1" enables the delete button and
	 * editable slave tables.
	 */
	private String is_new = "";           //control tab控件  判断主表从表字段 可不可 修改 添加删除
	/**
	 * Read from the intent only for existing records, so it stays 0 for new ones; 1 makes the form
	 * read-only and relabels the title button.
	 */
	private int state;              //主表是否可编辑
	private String gapp_id = "";        //app id
	private LinearLayout mLayout;       //装布局的LinearLayout
	private CustomViewUtils customViewUtils;
	private ArrayList<NewItemBean> mList;   //基本信息列表数据
	private ArrayList<ClientManageDetailBean> detail;      //从表信息
	private String url = "";
	private Context mContext;
	private LinearLayout ll_bottom;
	private ArrayList<ConnectBean> mConnect;            //关联查询
	private MyProgressDialog myProgressDialog;
	/**
	 * Record id; empty for a new record until a successful submit stores the id the server
	 * returns.
	 */
	private String did = "";                                        //表id
	private String FLOW_NEXT_APP;                               //流程
	private String FLOW_STOP;                                   //流程
	private MainTableBean mainTableBean;
	/**
	 * Main table id from the load response; both submit flags and the delete request send it, so
	 * it must be loaded first.
	 */
	private String tab_id = "";
	/**
	 * Set true after the first successful submit; after that the title button uses flag "4" and
	 * slave counts come from the server.
	 */
	private boolean isFirst = false;
	/**
	 * Keyed by slave table id; it is filled only from request-16 results that hold at least one
	 * row, and it is sent whole as JSON with a flag "0" submit.
	 */
	private HashMap<String, ArrayList<TableRowBean>> slaveMap;   //从表保存的map
	/**
	 * 0 until ApprovalActivity returns; then 1 for RESULT_OK or 2 for result code 1.
	 */
	private int isrefresh = 0;
	/**
	 * Holds the "data" extra of the last request-16 result, whichever slave table it came from.
	 */
	private ArrayList<ArrayList<NewItemBean>> list;             //返回数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		// initView must run first because setData uses mContext and mSave, which it assigns.
		initView();
		setData();
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mPop_cooperation.setOnClickListener(this);
		// Loads the form definition and any existing values; this call never passes a callback.
		requestData("1", null);

	}

	/**
	 * Picks the close result in the same way as the back button in onClick. After a submit whose
	 * approval page has not returned, the result is RESULT_OK when state is 0 and 0 otherwise;
	 * approval returning RESULT_OK gives RESULT_OK; approval returning 1 gives 0; with no submit
	 * the result is 1. Example: a new record submitted through a callback path has isFirst true,
	 * isrefresh 0 and state 0, so it closes with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		if (isFirst && isrefresh == 0) {
			if (state == 0) {
				setResult(RESULT_OK);
			} else {
				setResult(0);
			}
		} else if (isrefresh == 1) {
			setResult(RESULT_OK);
		} else if (isrefresh == 2) {
			setResult(0);
		} else {
			setResult(1);
		}
		AppManager.getAppManager().finishActivity(this);
	}

	private void setData() {
		// mContext is already set by initView, so the dialog and helper are bound to this
		// activity.
		myProgressDialog = new MyProgressDialog(mContext, getString(R.string.loading));
		customViewUtils = new CustomViewUtils(mContext);
		gapp_id = getIntent().getStringExtra("gapp_id");
		FLOW_NEXT_APP = getIntent().getStringExtra("FLOW_NEXT_APP");
		FLOW_STOP = getIntent().getStringExtra("FLOW_STOP");
		isNew = getIntent().getBooleanExtra("isnew", true);
		if (getIntent().hasExtra("is_new")) {
			is_new = getIntent().getStringExtra("is_new");
		}

		// An existing record gets its id and edit state from the intent; with state 1 the title
		// button becomes the flow-details link rather than a submit.
		if (!isNew) {
			did = getIntent().getStringExtra("did");
			state = getIntent().getIntExtra("state", 0);
			if (state == 1) {
				mSave.setText("流程详情");
			}
		}

		// A delete button appears only for an existing record with is_new "1" and state 0; it
		// reuses the right title view and sends flag "3".
		if (!isNew) {
			if (is_new.equals("1")) {
				if (state == 0) {
					mDelete = (TextView) findViewById(R.id.textTitleRight);
					mDelete.setText("删除");
					mDelete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestData("3", null);
						}
					});
				}
			}
		}

	}

	private void initView() {
		// Assigned first because setData creates the dialog and helper with it.
		mContext = this;
		slaveMap = new HashMap<String, ArrayList<TableRowBean>>();
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBasic = (TextView) findViewById(R.id.gapp_basic);
		mSave = (TextView) findViewById(R.id.textTitleRight2);
		mPop_st = (CenterTextView) findViewById(R.id.gapp_slave_table);
		mPop_relevance = (CenterTextView) findViewById(R.id.gapp_relevance);
		mPop_cooperation = (CenterTextView) findViewById(R.id.gapp_cooperation);
		ll_bottom = (LinearLayout) findViewById(R.id.gapp_bottom);
		// onClick compares this label text to choose the button's action, so the label and the
		// behaviour must change together.
		mSave.setText("转交");
	}

	/**
	 * Request 5 comes from ApprovalActivity and only records the outcome in isrefresh. Request 16
	 * comes from GappSlaveTable and stores that table's rows. Any other result goes to
	 * customViewUtils.callBackData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK) {
			isrefresh = 1;
		} else if (requestCode == 5 && resultCode == 1) {
			isrefresh = 2;
		} else if (requestCode == 16 && resultCode == RESULT_OK) {
			String id = data.getStringExtra("tableid");
			ArrayList<TableRowBean> saveList = (ArrayList<TableRowBean>) data.getSerializableExtra("savedata");
			list = (ArrayList<ArrayList<NewItemBean>>) data.getSerializableExtra("data");
			// An empty row list is not stored, so rows saved earlier for that table stay in
			// slaveMap.
			if (saveList.size() != 0) {
				slaveMap.put(id, saveList);
			}
		} else {
			customViewUtils.callBackData(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			if (isFirst && isrefresh == 0) {
				if (state == 0) {
					setResult(RESULT_OK);
				} else {
					setResult(0);
				}
			} else if (isrefresh == 1) {
				setResult(RESULT_OK);
			} else if (isrefresh == 2) {
				setResult(0);
			} else {
				setResult(1);
			}
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.textTitleRight2:
			// With the "转交" label the form is submitted, but only if
			// customViewUtils.isMustFillIn() passes; the null listener makes a successful submit
			// open ApprovalActivity.
			if (mSave.getText().equals("转交")) {
				if (isFirst) {
					if (customViewUtils.isMustFillIn()) {
						requestData("4", null);
					}
				} else {
					if (customViewUtils.isMustFillIn()) {
						requestData("0", null);
					}
				}
			} else if (mSave.getText().equals("流程详情")) {
				Intent intent = new Intent(mContext, ApplyForMoreActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("did", did);
				startActivity(intent);
			}
			break;
		case R.id.gapp_slave_table:
			// A new record not yet submitted counts rows locally from slaveMap; otherwise counts
			// come from the server. Example: slaveMap holds 3 rows under id "7" and detail has ids
			// "7" and "8", which gives counts "3" and "0".
			if (isNew) {
				if (isFirst) {
					requestDataNum();
				} else {
					if (slaveMap != null) {
						for (int i = 0; i < detail.size(); i++) {
							String tab_id = detail.get(i).getTab_id();
							if (slaveMap.containsKey(tab_id)) {
								int size = slaveMap.get(tab_id).size();
								detail.get(i).setCount(String.valueOf(size));
							} else {
								detail.get(i).setCount(String.valueOf(0));
							}
						}
						showSlaveTable();
					}
				}
			} else {
				requestDataNum();
			}
			break;
		case R.id.gapp_relevance:
			if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}

			// The pop-up is built once, on the first click, and kept; later clicks hide it if it
			// is showing and show it again at the top of ll_bottom if not.
			if (mPopupWindow_relevance == null) {
				mPopupWindow_relevance = customViewUtils.showRelevancePop(ll_bottom, mConnect, new CustomViewUtils.onNewTableCallBack() {

					@Override
					public void onSchedule(final PopupWindow mPopupWindow) {
						mPopupWindow.dismiss();
						if (customViewUtils.isMustFillIn()) {
							if (customViewUtils.isDifferentToMap(isNew, state)) {
								MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new MyDialogTool.DialogCallBack() {
									@Override
									public void setOnConfrimListener() {
										if (isFirst) {
											requestData("4", new CustomViewUtils.onRequestCallBack() {

												@Override
												public void onHandlerData() {
													// After a successful save, secondMap is replaced
													// with a copy of the current field map, the same
													// copy taken after loading an editable existing
													// record.
													if (customViewUtils.getSecondMap() == null) {
														customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													} else {
														customViewUtils.getSecondMap().clear();
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}
													transferData();
												}
											});
										} else {
											requestData("0", new CustomViewUtils.onRequestCallBack() {

												@Override
												public void onHandlerData() {
													if (customViewUtils.getSecondMap() == null) {
														customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													} else {
														customViewUtils.getSecondMap().clear();
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}
													transferData();
												}
											});
										}
									}

									@Override
									public void setOnCancelListener() {

									}
								});
							} else {
								transferData();
							}
						}
					}

					@Override
					public void onAdd(final int position, PopupWindow mPopupWindow) {
						mPopupWindow.dismiss();
						if (customViewUtils.isMustFillIn()) {
							if (customViewUtils.isDifferentToMap(isNew, state)) {
								MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new MyDialogTool.DialogCallBack() {
									@Override
									public void setOnConfrimListener() {
										if (isFirst) {
											requestData("4", new CustomViewUtils.onRequestCallBack() {

												@Override
												public void onHandlerData() {
													if (customViewUtils.getSecondMap() == null) {
														customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													} else {
														customViewUtils.getSecondMap().clear();
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}
													transferData(position);
												}
											});
										} else {
											requestData("0", new CustomViewUtils.onRequestCallBack() {

												@Override
												public void onHandlerData() {
													if (customViewUtils.getSecondMap() == null) {
														customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													} else {
														customViewUtils.getSecondMap().clear();
														customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
													}
													transferData(position);
												}
											});
										}
									}

									@Override
									public void setOnCancelListener() {

									}
								});
							} else {
								transferData(position);
							}
						}
					}

				});
			} else if (mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
				mPopupWindow_relevance.dismiss();
			} else {
				mPopupWindow_relevance.showAtLocation(ll_bottom, Gravity.TOP, 0, 0);
			}

			break;
		case R.id.gapp_cooperation:
			// Both pop-ups are closed before the cooperation page opens so neither stays over the
			// bottom bar.
			if (mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
				mPopupWindow_relevance.dismiss();
			}
			if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}
			Intent intent = new Intent(mContext, CooperationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the slave-table pop-up once from detail, then toggles it on later calls; it first
	 * hides the relevance pop-up, so only one of the two is shown at a time.
	 */
	private void showSlaveTable() {
		if (mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
			mPopupWindow_relevance.dismiss();
		}
		if (mPopupWindow_st == null) {
			mPopupWindow_st = customViewUtils.showSlaveTablePop(ll_bottom, detail, new CustomViewUtils.onListItemCallBack() {

				@Override
				public void onClick(int position) {
					// The row position indexes detail, the same list the pop-up was built from.
					packingList(position);
				}

			});
		} else if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
			mPopupWindow_st.dismiss();
		} else {
			mPopupWindow_st.showAtLocation(ll_bottom, Gravity.TOP, 0, 0);
		}
	}

	/**
	 * Prefills the related create page. COL_FROM lists column numbers separated by commas; each
	 * number gets the prefix "COL" and is looked up in the field map. A missing column gives "",
	 * and a value holding "|" keeps only the part before the first "|". Example: COL_FROM "3,5",
	 * COL3 "12|abc" and no COL5 give ["12", ""]. A value of "a|" splits into one piece, so it is
	 * passed whole.
	 */
	private void transferData(int position) {
		ArrayList<String> list = new ArrayList<String>();
		String mFrom = mConnect.get(position).getCOL_FROM();
		String[] split = mFrom.split(",");
		for (int i = 0; i < split.length; i++) {
			String col_id = "COL" + split[i];
			String value = "";
			if (customViewUtils.getMap().containsKey(col_id)) {
				value = customViewUtils.getMap().get(col_id);
			}
			if (value.split("\\|").length > 1) {
				list.add(value.split("\\|")[0]);
			} else {
				list.add(value);
			}
		}
		Intent intent = new Intent(mContext, ClientCreateActivity.class);
		intent.putExtra("gapp_id", mConnect.get(position).getCONNECT_APP());
		intent.putExtra("gapp_name", mConnect.get(position).getCONNECT_APP_NAME());
		intent.putExtra("col_id", "COL" + mConnect.get(position).getCONNECT_COLUMN());
		intent.putExtra("must_data", (Serializable) list);
		mContext.startActivity(intent);
	}

	private void transferData() {
		LinkedHashMap<String, String> map = customViewUtils.getMap();
		// Uses the second item of mList, so mList must hold at least two items; its current value
		// and did are handed to the schedule page.
		String col_id = mList.get(1).getCOL_ID();
		String col_value = map.get(col_id);
		Intent intent = new Intent(mContext, ScheduleNewActivity.class);
		intent.putExtra("gapp_id", gapp_id);
		intent.putExtra("col_id", col_id);
		intent.putExtra("col_value", col_value);
		intent.putExtra("value_id", did);
		startActivity(intent);
	}

	/**
	 * Flags: "1" loads the form, "0" submits the first time with slave rows, "4" resubmits the
	 * saved record with did and no slave rows, and "3" deletes. The server's "flag" parameter is
	 * "3" for delete and "1" for every other flag.
	 */
	private void requestData(final String flag, final CustomViewUtils.onRequestCallBack listener) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		if (flag.equals("3")) {
			params.addBodyParameter("flag", "3");
		} else if (flag.equals("0")) {
			params.addBodyParameter("flag", "1");
		} else {
			params.addBodyParameter("flag", "1");
		}

		if (flag.equals("0")) {
			// tableid, and on existing records did, are added into customViewUtils' map before it
			// is serialized as "main".
			Map<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			if (!isNew) {
				map.put("did", did);
				params.addBodyParameter("op", "read");
			} else {
				params.addBodyParameter("op", "add");
			}
			if (slaveMap.size() != 0) {
				String slaveJson = JSONArray.toJSONString(slaveMap);
				params.addBodyParameter("list", slaveJson);
			} else {
				params.addBodyParameter("list", "");
			}
			// automatic_id is dropped from the main JSON for existing records; a new record keeps
			// it.
			if (map.containsKey("automatic_id") && !isNew) {
				map.remove("automatic_id");
			}
			String mainJson = JSONArray.toJSONString(map);
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					// Pictures are numbered file0, file1 and so on, in list order.
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					// Entries starting with "http" are skipped, and local files keep their list
					// index. Example: a remote entry at index 0 and a local path at index 1 send
					// only file061.
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06" + i, new File(attList.get(i)));
					}
				}
			}

			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main", mainJson);
			params.addBodyParameter("gid", gapp_id);
			url = "/gapp/gapp_auto/a/submit.php";
		} else if (flag.equals("1")) {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("gapp_id", gapp_id);
			if (!isNew) {
				params.addBodyParameter("did", did);
				params.addBodyParameter("op", "read");
			} else {
				params.addBodyParameter("op", "add");
			}
		} else if (flag.equals("3")) {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("did", did);
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("gapp_id", gapp_id);
			// Delete goes to the data endpoint with flow "1" rather than op.
			params.addBodyParameter("flow", "1");
		} else if (flag.equals("4")) {
			Map<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);
			params.addBodyParameter("op", "read");
			if (map.containsKey("automatic_id") && !isNew) {
				map.remove("automatic_id");
			}

			String mainJson = JSONArray.toJSONString(map);
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06" + i, new File(attList.get(i)));
					}
				}
			}

			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main", mainJson);
			params.addBodyParameter("gid", gapp_id);
			url = "/gapp/gapp_auto/a/submit.php";
		}

		// The progress dialog opens on start and is closed in both onSuccess and onFailure.
		service.executePostRequest(url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProgressDialog.showProgressDialog();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				myProgressDialog.closeProgressDialog();
				LogUtil.e("dxf", "==result==" + data.result);
				try {
					if (flag.equals("1")) {
						GappTableBean bean = JSON.parseObject(data.result, GappTableBean.class);
						// The main table id saved here is what later submits and deletes send.
						mainTableBean = bean.getMain();
						tab_id = mainTableBean.getTab_id();
						// The basic-info header and a separator are shown only when slave tables
						// exist.
						if (bean.getDetail() != null && bean.getDetail().size() != 0) {
							mBasic.setVisibility(View.VISIBLE);
							mLayout.addView(customViewUtils.createLineView());
						}
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean.getConnect_array();
						LogUtil.e("dxf", "==result==" + mList + "");
						// Formulas are set up on the item list before any column view is created
						// from it.
						customViewUtils.formula(mList);
						// Each column view is followed by a separator line, so mLayout alternates
						// column and line.
						for (int i = 0; i < mList.size(); i++) {
							mLayout.addView(customViewUtils.createColumn(mList.get(i)));
							mLayout.addView(customViewUtils.createLineView());
						}
						detail = (ArrayList<ClientManageDetailBean>) bean.getDetail();
						if (detail != null && detail.size() != 0) {
							// Slave-table and relevance buttons are enabled (colour, icon and
							// listener) only when the response has entries for them.
							mPop_st.setTextColor(getResources().getColor(R.color.textcolor3));
							Drawable drawable = getResources().getDrawable(R.drawable.slave_table);
							mPop_st.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							mPop_st.setOnClickListener(ApplyForCreateActivity.this);
						}
						if (mConnect != null && mConnect.size() != 0) {
							mPop_relevance.setTextColor(getResources().getColor(R.color.textcolor3));
							Drawable drawable = getResources().getDrawable(R.drawable.relevance);
							mPop_relevance.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							mPop_relevance.setOnClickListener(ApplyForCreateActivity.this);
						}

						TextView tv = customViewUtils.createMoreTV();
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, ApplyForMoreActivity.class);
								intent.putExtra("gapp_id", gapp_id);
								intent.putExtra("did", did);
								startActivity(intent);
							}
						});
						mLayout.addView(tv);
						// State 1 disables every field. For an editable existing record the field
						// map is copied into secondMap once, and only if no copy exists yet.
						if (state == 1) {
							customViewUtils.setDisable();
						} else if (state == 0 && !isNew) {
							if (customViewUtils.getSecondMap() == null) {
								customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
								customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
							}
						}
					} else if (flag.equals("0") || flag.equals("4")) {
						ApplyForBean forBean = com.alibaba.fastjson.JSONObject.parseObject(data.result, ApplyForBean.class);
						// On "ok" the returned id becomes did and isFirst is set, so the next save
						// sends flag "4"; a caller's callback takes priority over opening
						// ApprovalActivity for request 5.
						if (forBean.getState().equals("ok")) {
							did = forBean.getId();
							isFirst = true;
							if (listener != null) {
								listener.onHandlerData();
							} else {
								Intent intent = new Intent(mContext, ApprovalActivity.class);
								intent.putExtra("FLOW_NEXT_APP", FLOW_NEXT_APP);
								intent.putExtra("FLOW_STOP", FLOW_STOP);
								intent.putExtra("data", forBean);
								startActivityForResult(intent, 5);
							}
						} else {
							Toast.makeText(ApplyForCreateActivity.this, "新建失败", Toast.LENGTH_SHORT).show();
						}
					} else if (flag.equals("3")) {
						// The delete reply is read with org.json; on "ok" the page closes with
						// RESULT_OK.
						JSONObject object = new JSONObject(data.result);
						String state = object.getString("state");
						if (state.equals("ok")) {
							Toast.makeText(ApplyForCreateActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							AppManager.getAppManager().finishActivity(ApplyForCreateActivity.this);
						} else {
							Toast.makeText(ApplyForCreateActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any parse error or missing field in the reply lands here, after the dialog
					// has already been closed.
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String message) {
				// Network failure only closes the dialog and shows a toast; it does not run the
				// callback.
				myProgressDialog.closeProgressDialog();
				Toast.makeText(ApplyForCreateActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The three trailing arguments passed to disablePackList are is_new, is_delete and is_edit,
	 * always all "1" or all "0". After the first successful submit a new record takes the
	 * existing-record branches.
	 */
	public void packingList(int position) {
		// Only when is_new is "1" may slave rows be added, deleted or edited, and then only while
		// state is 0. An unsaved new record opens the editable page for the picked slave table.
		if (is_new.equals("1")) {
			if (isFirst) {
				if (state == 0) {
					disablePackList(position, "1", "1", "1");
				} else {
					disablePackList(position, "0", "0", "0");
				}
			} else {
				if (isNew) {
					newPackList(position);
				} else {
					if (state == 0) {
						disablePackList(position, "1", "1", "1");
					} else {
						disablePackList(position, "0", "0", "0");
					}
				}
			}
		} else {
			// Without is_new "1" the picked slave table opens read-only.
			disablePackList(position, "0", "0", "0");
		}
	}

	/**
	 * 从表详情页面
	 */
	private void disablePackList(int position, String is_new, String is_delete, String is_edit) {
		// Opened without a result, so changes made on the detail page do not reach slaveMap; the
		// record id is passed in did.
		Intent intent = new Intent(mContext, GappSTDetail.class);
		intent.putExtra("data", (Serializable) detail.get(position).getItem());
		intent.putExtra("title", detail.get(position).getTab_name());
		intent.putExtra("tableid", detail.get(position).getTab_id());
		intent.putExtra("is_delete", is_delete);
		intent.putExtra("is_edit", is_edit);
		intent.putExtra("is_new", is_new);
		intent.putExtra("did", did);
		startActivity(intent);
	}

	/**
	 * 从表可编辑页面
	 */
	private void newPackList(int position) {
		// Opened for request 16, so the rows come back through onActivityResult; rows already
		// stored for this table are passed in as savedata.
		Intent intent = new Intent(mContext, GappSlaveTable.class);
		intent.putExtra("data", (Serializable) detail.get(position).getItem());
		intent.putExtra("title", detail.get(position).getTab_name());
		intent.putExtra("tableid", detail.get(position).getTab_id());
		if (slaveMap.get(detail.get(position).getTab_id()) != null) {
			intent.putExtra("savedata", (Serializable) slaveMap.get(detail.get(position).getTab_id()));
		}
		// The same list goes out as data1 whichever slave table is opened.
		if (list != null && list.size() > 0) {
			intent.putExtra("data1", (Serializable) list);
		}
		startActivityForResult(intent, 16);
	}

	/**
	 * Reached only from the slave-table button, whose listener is set only when detail is
	 * non-empty, so detail is never null here.
	 */
	private void requestDataNum() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "12");
		StringBuilder builder = new StringBuilder();
		// The table ids are joined with commas and no trailing comma. Example: ids 7, 8 and 9 give
		// "7,8,9".
		for (int i = 0; i < detail.size(); i++) {
			if (i != detail.size() - 1) {
				builder.append(detail.get(i).getTab_id()).append(",");
			} else {
				builder.append(detail.get(i).getTab_id());
			}
		}
		params.addBodyParameter("tableid", builder.toString());
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				// The reply maps each table id to an object with a count. A missing id sets "0",
				// and a JSON error leaves that table's old count.
				Map<String, Object> map = JSON.parseObject(data.result);
				for (int i = 0; i < detail.size(); i++) {
					String tab_id = detail.get(i).getTab_id();
					if (map.containsKey(tab_id)) {
						Object object = map.get(tab_id);
						try {
							JSONObject json = new JSONObject(object.toString());
							String count = json.getString("count");
							detail.get(i).setCount(String.valueOf(count));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						detail.get(i).setCount(String.valueOf(0));
					}
				}
				// The pop-up is shown only after the counts arrive; the empty onFailure means
				// nothing is shown when the request fails.
				showSlaveTable();
			}

			@Override
			public void onFailure(HttpException error, String message) {

			}
		});
	}

}
