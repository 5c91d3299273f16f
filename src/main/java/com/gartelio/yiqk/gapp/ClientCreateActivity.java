/*
 * Builds a form for entering one record of a table whose columns are defined by the server, saves
 * it, and links out to child tables, related apps and schedules. onCreate calls requestData with
 * flag "1" to fetch the column definitions. CustomViewUtils renders those columns into mLayout and
 * holds the entered values in getMap. Saves use flag "0" (add, which also sends locally collected
 * child rows from slaveMap) until a save made with a follow-up callback succeeds. That save sets
 * isFirst and the server's did, and later saves use flag "2" (edit by did). The popups,
 * child-table screens and back navigation all branch on isFirst.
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
import com.gartelio.yiqk.model.CamCardBean;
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
 * 创建主表(新建)
 * 
 */

public class ClientCreateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * ll_bottom is the anchor for both popups; mLayout receives the generated column views and the
	 * divider lines between them.
	 */
	private LinearLayout ll_bottom, mLayout;
	private TextView mSave, mTitle, mBasic, mPop_st;
	private CenterTextView mPop_cooperation, mPop_relevance;
	private ImageView mBack;
	/**
	 * Child-table descriptors from the flag "1" response; null until that response arrives, and
	 * the child-table button gets its click listener only when this is non-empty.
	 */
	private ArrayList<ClientManageDetailBean> detail;
	private MainTableBean mainTableBean;
	private MyProgressDialog myProgressDialog;
	private CustomViewUtils customViewUtils;

	/**
	 * The last "data" extra returned by GappSlaveTable, which is handed back to it as "data1" the
	 * next time it opens.
	 */
	private ArrayList<ArrayList<NewItemBean>> list;
	/**
	 * Rows entered for each child table while the record is unsaved, keyed by table id; sent as
	 * the "list" parameter of an add.
	 */
	private HashMap<String, ArrayList<TableRowBean>> slaveMap;

	private PopupWindow mPopupWindow_st, mPopupWindow_relevance;

	/**
	 * mList holds the main table's column definitions in server order; mConnect holds the relation
	 * definitions behind the relevance popup.
	 */
	private ArrayList<NewItemBean> mList;
	private ArrayList<ConnectBean> mConnect;
	private Context mContext;

	/**
	 * tab_id and did are filled from server responses; url is set by each requestData call before
	 * posting; isFirst below becomes true only after a save made from the relevance or schedule
	 * callbacks succeeds.
	 */
	private String gapp_id = "", url = "", tab_id = "", did = "";
	protected static final String TAG = ClientCreateActivity.class
			.getSimpleName();
	// 是否新建
	private boolean isFirst = false;

	/**
	 * Binds views and listeners, then starts the flag "1" load; the child-table and relevance
	 * buttons get their listeners only inside that load's success handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);

		mContext = this;
		// Created here so that onActivityResult and requestData can use it before any child table
		// has been opened.
		slaveMap = new HashMap<String, ArrayList<TableRowBean>>();

		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mSave = (TextView) findViewById(R.id.textTitleRight);
		mSave.setText("保存");

		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));

		mBack = (ImageView) findViewById(R.id.imageTitleBack);

		mBasic = (TextView) findViewById(R.id.gapp_basic);
		mPop_st = (TextView) findViewById(R.id.gapp_slave_table);
		mPop_relevance = (CenterTextView) findViewById(R.id.gapp_relevance);
		mPop_cooperation = (CenterTextView) findViewById(R.id.gapp_cooperation);

		ll_bottom = (LinearLayout) findViewById(R.id.gapp_bottom);
		ll_bottom.setVisibility(View.VISIBLE);

		myProgressDialog = new MyProgressDialog(mContext,
				getString(R.string.loading));
		customViewUtils = new CustomViewUtils(mContext);

		// Identifies the app whose table is loaded; every load and save sends it.
		gapp_id = getIntent().getStringExtra("gapp_id");

		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mPop_cooperation.setOnClickListener(this);

		// A null listener is fine for a load, because the flag "1" success branch never calls the
		// listener.
		requestData("1", null);

	}

	/**
	 * Request code 5 is used only by the GappSlaveTable launch in showSlaveTable; every other
	 * result is passed to customViewUtils.callBackData.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5 && resultCode == RESULT_OK) {
			String id = data.getStringExtra("tableid");
			ArrayList<TableRowBean> saveList = (ArrayList<TableRowBean>) data
					.getSerializableExtra("savedata");
			list = (ArrayList<ArrayList<NewItemBean>>) data
					.getSerializableExtra("data");

			// An empty returned list leaves any rows stored earlier for that table in place rather
			// than clearing them.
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
		// 从表
		case R.id.gapp_slave_table:
			// Once the record is saved, counts come from the server through requestDataNum, which
			// then shows the popup. Before that, counts are the sizes of the local lists: three
			// stored rows for a table give "3", and a table with no entry gives "0".
			if (isFirst) {
				requestDataNum();
			} else {
				if (slaveMap != null) {
					for (int i = 0; i < detail.size(); i++) {
						String tab_id = detail.get(i).getTab_id();
						if (slaveMap.containsKey(tab_id)) {
							ArrayList<TableRowBean> rowList = slaveMap
									.get(tab_id);
							int size = rowList.size();
							detail.get(i).setCount(String.valueOf(size));

						} else {
							detail.get(i).setCount(String.valueOf(0));
						}
					}

					showSlaveTable();
				}

			}

			break;

		case R.id.gapp_relevance:
			// Closes the child-table popup first so that only one popup is open at a time.
			if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}

			// The popup is built once with its callbacks; later clicks only toggle its visibility.
			if (mPopupWindow_relevance == null) {
				mPopupWindow_relevance = customViewUtils.showRelevancePop(
						ll_bottom, mConnect,
						new CustomViewUtils.onNewTableCallBack() {

							@Override
							public void onAdd(final int position,
									final PopupWindow mPopupWindow) {
								mPopupWindow.dismiss();

								// Nothing follows unless the required fields are filled, and the
								// popup has already been dismissed by then.
								if (customViewUtils.isMustFillIn()) {
									// When the form has changes, the related screen opens only
									// from inside the save's success callback, so the user must
									// confirm the save.
									if (customViewUtils.isDifferentToMap()) {
										MyDialogTool
												.showCustomDialog(
														mContext,
														"是否保存?",
														"保存",
														"不保存",
														new MyDialogTool.DialogCallBack() {

															@Override
															public void setOnConfrimListener() {

																// A saved record is edited (flag "2") and an unsaved
																// one is added (flag "0"); on success, requestData
																// sets did and isFirst before it calls
																// onHandlerData.
																if (isFirst) {
																	requestData(
																			"2",
																			new CustomViewUtils.onRequestCallBack() {

																				@Override
																				public void onHandlerData() {
																					// Copies the current field values into
																					// customViewUtils' second map, creating that map on
																					// first use and otherwise clearing and refilling it.
																					if (customViewUtils
																							.getSecondMap() == null) {
																						customViewUtils
																								.setSecondMap(new LinkedHashMap<String, String>());
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					} else {
																						customViewUtils
																								.getSecondMap()
																								.clear();
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					}

																					// position is the index of the clicked relation in
																					// mConnect.
																					transferData(position);
																				}
																			});
																} else {
																	requestData(
																			"0",
																			new CustomViewUtils.onRequestCallBack() {

																				@Override
																				public void onHandlerData() {
																					if (customViewUtils
																							.getSecondMap() == null) {
																						customViewUtils
																								.setSecondMap(new LinkedHashMap<String, String>());
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					} else {
																						customViewUtils
																								.getSecondMap()
																								.clear();
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					}

																					transferData(position);
																				}
																			});
																}

															}

															// The cancel choice only closes the dialog; no
															// navigation follows it.
															@Override
															public void setOnCancelListener() {
															}
														});
									} else {
										// The form is unchanged, so the related app opens without
										// saving.
										transferData(position);
									}
								}

							}

							// Follows the same save-then-navigate logic as onAdd, but opens the
							// schedule screen through transferData().
							@Override
							public void onSchedule(final PopupWindow mPopupWindow) {
								mPopupWindow.dismiss();

								if (customViewUtils.isMustFillIn()) {
									if (customViewUtils.isDifferentToMap()) {
										MyDialogTool
												.showCustomDialog(
														mContext,
														"是否保存?",
														"保存",
														"不保存",
														new MyDialogTool.DialogCallBack() {

															@Override
															public void setOnConfrimListener() {
																if (isFirst) {
																	requestData(
																			"2",
																			new CustomViewUtils.onRequestCallBack() {

																				@Override
																				public void onHandlerData() {
																					if (customViewUtils
																							.getSecondMap() == null) {
																						customViewUtils
																								.setSecondMap(new LinkedHashMap<String, String>());
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					} else {
																						customViewUtils
																								.getSecondMap()
																								.clear();
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					}
																					// transferData() sends did, which the successful
																					// save has just set.
																					transferData();
																				}
																			});
																} else {
																	requestData(
																			"0",
																			new CustomViewUtils.onRequestCallBack() {

																				@Override
																				public void onHandlerData() {
																					if (customViewUtils
																							.getSecondMap() == null) {
																						customViewUtils
																								.setSecondMap(new LinkedHashMap<String, String>());
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
																					} else {
																						customViewUtils
																								.getSecondMap()
																								.clear();
																						customViewUtils
																								.getSecondMap()
																								.putAll(customViewUtils
																										.getMap());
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
										// The form is unchanged, so the schedule screen opens
										// directly with the current did.
										transferData();
									}
								}

							}

						});
			} else {
				// Toggles the popup once it already exists; it is shown at the top of the window
				// relative to ll_bottom.
				if (mPopupWindow_relevance.isShowing()) {
					mPopupWindow_relevance.dismiss();
				} else {
					int[] location = new int[2];
					ll_bottom.getLocationOnScreen(location);
					mPopupWindow_relevance.showAtLocation(ll_bottom,
							Gravity.TOP, 0, 0);
				}
			}
			break;

		// Closes whichever popup is open, then opens the cooperation screen with no extras.
		case R.id.gapp_cooperation:
			if (mPopupWindow_relevance != null
					&& mPopupWindow_relevance.isShowing()) {
				mPopupWindow_relevance.dismiss();
			}

			if (mPopupWindow_st != null && mPopupWindow_st.isShowing()) {
				mPopupWindow_st.dismiss();
			}

			Intent intent = new Intent(mContext, CooperationActivity.class);
			startActivity(intent);
			break;

		// 返回
		case R.id.imageTitleBack:
			back();
			break;

		// 保存
		case R.id.textTitleRight:
			// Saves only when the required fields are filled. With a null listener, a successful
			// save closes this screen.
			if (isFirst) {
				if (customViewUtils.isMustFillIn()) {
					// The dialog is replaced before the request so that onStart shows the sending
					// message instead of the loading one.
					myProgressDialog = new MyProgressDialog(mContext,
							getString(R.string.loadsend));
					requestData("2", null);
				}
			} else {

				if (customViewUtils.isMustFillIn()) {
					myProgressDialog = new MyProgressDialog(mContext,
							getString(R.string.loadsend));

					requestData("0", null);
				}

			}

			break;

		default:
			break;
		}
	}

	// 从表的pop
	private void showSlaveTable() {
		// Closes the relevance popup so that the two popups never overlap.
		if (mPopupWindow_relevance != null && mPopupWindow_relevance.isShowing()) {
			mPopupWindow_relevance.dismiss();
		}

		// The popup is built once from detail; its item callback checks isFirst at click time, so
		// the target screen changes after the first save.
		if (mPopupWindow_st == null) {
			mPopupWindow_st = customViewUtils.showSlaveTablePop(ll_bottom,
					detail, new CustomViewUtils.onListItemCallBack() {

						@Override
						public void onClick(int position) {
							// For a saved record, opens GappSTDetail with did and the delete, edit
							// and new flags all set to "1"; no result is awaited.
							if (isFirst) {
								Intent intent = new Intent(mContext,
										GappSTDetail.class);
								intent.putExtra("data",
										(Serializable) detail.get(position)
												.getItem());
								intent.putExtra("title", detail.get(position)
										.getTab_name());
								intent.putExtra("tableid", detail.get(position)
										.getTab_id());
								intent.putExtra("is_delete", "1");
								intent.putExtra("is_edit", "1");
								intent.putExtra("is_new", "1");
								intent.putExtra("did", did);
								startActivity(intent);
							} else {
								// For an unsaved record, opens GappSlaveTable with the rows stored
								// so far as "savedata" and the last returned list as "data1";
								// onActivityResult stores what it returns under request code 5.
								Intent intent = new Intent(mContext,
										GappSlaveTable.class);
								intent.putExtra("data",
										(Serializable) detail.get(position)
												.getItem());
								intent.putExtra("title", detail.get(position)
										.getTab_name());
								intent.putExtra("tableid", detail.get(position)
										.getTab_id());

								if (slaveMap.get(detail.get(position)
										.getTab_id()) != null) {
									intent.putExtra(
											"savedata",
											(Serializable) slaveMap.get(detail
													.get(position).getTab_id()));

								}

								if (list != null && list.size() > 0) {
									intent.putExtra("data1", list);
								}

								startActivityForResult(intent, 5);
							}

						}
					});
		} else if (mPopupWindow_st.isShowing()) {
			mPopupWindow_st.dismiss();
		} else {
			int[] location = new int[2];
			ll_bottom.getLocationOnScreen(location);
			mPopupWindow_st.showAtLocation(ll_bottom, Gravity.TOP, 0, 0);
		}
	}

	// 传值
	private void transferData(int position) {
		// Collects the source column values that are passed to the related app as "must_data".
		ArrayList<String> list = new ArrayList<String>();
		// COL_FROM is a comma-separated list of column numbers, so "3,5" looks up COL3 and then
		// COL5; a missing key contributes "".
		String[] split = mConnect.get(position).getCOL_FROM().split(",");

		for (int i = 0; i < split.length; i++) {
			String col_id = "COL" + split[i];
			String value = "";

			if (customViewUtils.getMap().containsKey(col_id)) {
				value = customViewUtils.getMap().get(col_id);
			}

			// Keeps the part before the first "|" when more parts follow, so "Acme|42" becomes
			// "Acme". Both "Acme" and "Acme|" are kept whole, because split drops trailing empty
			// strings.
			if (value.split("\\|").length > 1) {
				list.add(value.split("\\|")[0]);
			} else {
				list.add(value);
			}

		}

		// Opens another instance of this activity for the related app. Its flag "1" load writes
		// must_data into consecutive columns, starting at the column named by col_id.
		Intent intent = new Intent(mContext, ClientCreateActivity.class);
		intent.putExtra("gapp_id", mConnect.get(position).getCONNECT_APP());
		intent.putExtra("gapp_name", mConnect.get(position)
				.getCONNECT_APP_NAME());
		intent.putExtra("col_id", "COL"
				+ mConnect.get(position).getCONNECT_COLUMN());
		intent.putExtra("must_data", list);

		mContext.startActivity(intent);
	}

	/**
	 * Always takes the second column of mList (index 1) as the key for the schedule screen, so
	 * mList needs at least two entries; col_value is null when the map lacks that key.
	 */
	private void transferData() {
		LinkedHashMap<String, String> map = customViewUtils.getMap();

		String col_id = mList.get(1).getCOL_ID();
		String col_value = map.get(col_id);

		Intent intent = new Intent(mContext, ScheduleNewActivity.class);
		intent.putExtra("gapp_id", gapp_id);
		intent.putExtra("col_id", col_id);
		intent.putExtra("col_value", col_value);
		// did is the saved record's id, and "" until a save succeeds.
		intent.putExtra("value_id", did);

		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// 是否修改
		if (customViewUtils.isDifferentToMap()) {
			// Asks for confirmation only when customViewUtils reports changes; otherwise the
			// screen closes at once.
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							// RESULT_OK is set only while isFirst is false; after a
							// callback-triggered save, the screen closes with no result set.
							if (!isFirst) {
								setResult(RESULT_OK);
							}
							AppManager.getAppManager()
									.finishActivity(
											ClientCreateActivity.this);
						}

						@Override
						public void setOnCancelListener() {
						}
					});
		} else {
			if (!isFirst) {
				setResult(RESULT_OK);
			}

			AppManager.getAppManager().finishActivity(this);
		}
	}

	
	// 请求数据
	private void requestData(String flag,
			final CustomViewUtils.onRequestCallBack listener) {
		// Flag "1" loads the form, "0" adds the record and "2" edits it. The success handler
		// builds the form for "1" and reads a state field for the other two.
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();

		// 新增提交
		if (flag.equals("0")) {
			// Add request: op "add" with the field map as "main" and child rows as "list", posted
			// to submit.php.
			params.addBodyParameter("op", "add");
			params.addBodyParameter("flag", flag);

			Map<String, String> map = customViewUtils.getMap();
			// tableid is put into the field map before the map is serialized as "main"; it is also
			// sent as its own parameter below.
			map.put("tableid", tab_id);
			String str = JSONArray.toJSONString(map);

			// Child rows are sent as one JSON object keyed by table id, with each value holding
			// that table's row list; with no rows, "list" is an empty string.
			if (slaveMap.size() != 0) {
				String str2 = JSONArray.toJSONString(slaveMap);
				params.addBodyParameter("list", str2);
			} else {
				params.addBodyParameter("list", "");
			}

			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);

			// Pictures are sent as file0, file1 and so on, by list index.
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					params.addBodyParameter("file" + i,
							new File(picList.get(i)));
				}
			}

			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					// Attachments starting with "http" are skipped but still use up an index, so
					// [http link, /sd/a.pdf] sends only file061.
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06" + i, new File(attList
								.get(i)));
					}
				}
			}

			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");

			url = "/gapp/gapp_auto/a/submit.php";

		} else if (flag.equals("1")) {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("op", "add");
			params.addBodyParameter("flag", flag);
			params.addBodyParameter("gapp_id", gapp_id);
		} else if (flag.equals("2")) {
			// 提交
			params.addBodyParameter("op", "edit");
			params.addBodyParameter("flag", "0");
			params.addBodyParameter("tableid", tab_id);

			Map<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);

			// automatic_id is removed from the field map before it is serialized.
			if (map.containsKey("automatic_id")) {
				map.remove("automatic_id");
			}

			String str = JSONArray.toJSONString(map);

			LogUtil.e("dxf", "====" + str);

			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					params.addBodyParameter("file" + i,
							new File(picList.get(i)));
				}
			}

			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06" + i, new File(attList
								.get(i)));
					}
				}
			}

			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);

			url = "/gapp/gapp_auto/a/submit.php";

		}

		// The callback reads flag and listener, so one handler serves the load, add and edit
		// requests.
		service.executePostRequest(url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProgressDialog.showProgressDialog();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				myProgressDialog.closeProgressDialog();
				// The basic section is shown after any successful response, whatever the flag.
				mBasic.setVisibility(View.VISIBLE);

				LogUtil.e(TAG, "---result---" + data.result);

				try {
					// Handles the load response: it stores the table definition, then builds one
					// view per column.
					if (flag.equals("1")) {
						GappTableBean gappTableBean = JSON.parseObject(
								data.result, GappTableBean.class);

						mainTableBean = gappTableBean.getMain();
						// tab_id must be set here before any save, because both save flags send
						// it.
						tab_id = mainTableBean.getTab_id();
						customViewUtils.setGapp_id(gapp_id);
						customViewUtils.setDid(mainTableBean.getDid());

						mList = (ArrayList<NewItemBean>) mainTableBean
								.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean
								.getConnect_array();

						LogUtil.e(TAG, "---result---" + mList);

						// A divider comes before the first column, and each column is followed by
						// another divider.
						mLayout.addView(customViewUtils.createLineView());
						customViewUtils.formula(mList);

						// 字段外来传
						if (getIntent().hasExtra("must_data")) {
							// must_data prefill: the column at index i that matches col_id
							// receives value 0, and value j goes to column i+j. A match at 2 with
							// two values sets columns 2 and 3. Column 3 gets its value before its
							// view is created on the next pass of the loop.
							@SuppressWarnings("unchecked")
							ArrayList<String> list = (ArrayList<String>) getIntent()
									.getSerializableExtra("must_data");
							String id = getIntent().getStringExtra("col_id");
							for (int i = 0; i < mList.size(); i++) {
								if (id.equals(mList.get(i).getCOL_ID())) {
									for (int j = 0; j < list.size(); j++) {
										mList.get(i + j).setCOL_VALUE(
												list.get(j));
									}
								}

								mLayout.addView(customViewUtils
										.createColumn(mList.get(i)));
								mLayout.addView(customViewUtils
										.createLineView());
							}

						} else if (getIntent().hasExtra("card")) {
							CamCardBean cardBean = (CamCardBean) getIntent()
									.getSerializableExtra("card");
							// Card prefill is matched by column display name; columns whose names
							// are not listed keep their server values.
							for (int i = 0; i < mList.size(); i++) {

								String col_NAME = mList.get(i).getCOL_NAME();
								switch (col_NAME) {
								// 客户名称
								case "客户名称":
									mList.get(i).setCOL_VALUE(
											cardBean.getORGWORK());
									break;

								// 地址
								case "地址":
									mList.get(i).setCOL_VALUE(
											cardBean.getADRWORK());
									break;

								// 联系电话
								case "联系电话":
									mList.get(i).setCOL_VALUE(
											cardBean.getTELCELL());
									break;

								// 传真
								case "传真":
									mList.get(i).setCOL_VALUE(
											cardBean.getTELWORKFAX());
									break;

								// 首选联系方式
								case "首选联系方式":
									// The contact-method column gets a fixed literal rather than a
									// value from the card.
									mList.get(i).setCOL_VALUE("QQ");
									break;

								// 联系号码
								case "联系号码":
									mList.get(i).setCOL_VALUE(
											cardBean.getX_IS_IMQQWORK());
									break;

								// 公司网址
								case "公司网址":
									mList.get(i).setCOL_VALUE(
											cardBean.getURLHOMEPAGE());
									break;

								// 主要联系人
								case "主要联系人":
									mList.get(i).setCOL_VALUE(cardBean.getN());
									break;

								// 潜在客户名称
								case "潜在客户名称":
									mList.get(i).setCOL_VALUE(
											cardBean.getORGWORK());
									break;

								default:
									break;
								}

								mLayout.addView(customViewUtils
										.createColumn(mList.get(i)));
								mLayout.addView(customViewUtils
										.createLineView());
							}

						} else {
							// With no prefill source, columns are rendered with their server
							// values.
							for (int i = 0; i < mList.size(); i++) {
								mLayout.addView(customViewUtils
										.createColumn(mList.get(i)));
								mLayout.addView(customViewUtils
										.createLineView());
							}
						}

						detail = (ArrayList<ClientManageDetailBean>) gappTableBean
								.getDetail();

						// 从表pop
						if (detail != null && detail.size() != 0) {
							// The child-table button is enabled (colour, icon and listener) only
							// when the response lists child tables.
							mPop_st.setTextColor(getResources().getColor(
									R.color.textcolor3));
							Drawable slave_table = getResources().getDrawable(
									R.drawable.slave_table);
							mPop_st.setCompoundDrawablesWithIntrinsicBounds(
									slave_table, null, null, null);
							mPop_st.setOnClickListener(ClientCreateActivity.this);
						}

						// 关联
						if (mConnect != null && mConnect.size() != 0) {
							// The relevance button is enabled the same way, only when relations
							// exist.
							mPop_relevance.setTextColor(getResources().getColor(
									R.color.textcolor3));
							Drawable relevance = getResources().getDrawable(
									R.drawable.relevance);
							mPop_relevance
									.setCompoundDrawablesWithIntrinsicBounds(
											relevance, null, null, null);
							mPop_relevance
									.setOnClickListener(ClientCreateActivity.this);
						}

					} else {
						// Add and edit responses are JSON with a "state" field, and "ok" carries
						// the record's did.
						JSONObject jsonObject = new JSONObject(data.result);
						String state = jsonObject.getString("state");
						if (state.equals("ok")) {
							did = jsonObject.getString("did");

							Toast.makeText(ClientCreateActivity.this, "新建成功",
									Toast.LENGTH_SHORT).show();

							// A non-null listener means the save came from the relevance or
							// schedule flow, so the screen stays open and isFirst turns true. A
							// null listener means the Save button, which closes the screen.
							if (listener != null) {
								isFirst = true;
								listener.onHandlerData();
							} else {
								AppManager.getAppManager().finishActivity(
										ClientCreateActivity.this);
							}

						} else {
							// Any other state only shows a toast; the form stays open for another
							// attempt.
							Toast.makeText(ClientCreateActivity.this, "新建失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// Any exception, including a missing field or an unparsable response, shows
					// one generic toast; the form may be left partly built.
					Toast.makeText(mContext, "数据错误,请联系管理员",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure closes the dialog and shows a toast; nothing is retried.
				myProgressDialog.closeProgressDialog();
				Toast.makeText(ClientCreateActivity.this, "连接服务器失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 获取子表数量
	private void requestDataNum() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();

		// Asks the server for the row counts of each child table of the saved record did, under
		// flag "12".
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "12");
		StringBuilder sb = new StringBuilder();

		// Joins the table ids with commas, so ids "4" and "9" become "4,9".
		for (int i = 0; i < detail.size(); i++) {
			if (i != detail.size() - 1) {
				sb.append(detail.get(i).getTab_id()).append(",");
			} else {
				sb.append(detail.get(i).getTab_id());
			}

		}

		params.addBodyParameter("tableid", sb.toString());

		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {

						// The response is keyed by table id, and each value is an object with a
						// "count" field.
						Map<String, Object> map = JSON.parseObject(data.result);

						for (int i = 0; i < detail.size(); i++) {
							String tab_id = detail.get(i).getTab_id();

							// A malformed entry is logged and keeps its previous count; a missing
							// table id gets "0".
							if (map.containsKey(tab_id)) {
								Object object = map.get(tab_id);
								try {
									JSONObject object2 = new JSONObject(
											object.toString());
									String count = object2.getString("count");
									detail.get(i).setCount(
											String.valueOf(count));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								detail.get(i).setCount(String.valueOf(0));
							}
						}

						// The popup opens only after the counts arrive.
						showSlaveTable();

					}

					// On failure nothing is shown, so the child-table button has no visible
					// effect.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});

	}

}
