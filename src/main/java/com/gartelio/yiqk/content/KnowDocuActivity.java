/*
 * Shows one level of a knowledge-center folder tree as a swipeable list, loading its subfolders
 * and files from the server and letting the user open, delete or create entries. getJson loads a
 * folder's rows, installs a fresh listAdapter and pushes or replaces an entry on mPathList, which
 * works as a navigation stack of visited folders with their cached rows. Clicking a folder row
 * loads one level deeper. The header's two rows go back to the root or up one level using the
 * cached rows, without a network call. The sdataBean field holds the folder being shown, and the
 * create, delete-permission and refresh code reads it.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.KnowCdataBean;
import com.gartelio.yiqk.model.KnowSdataBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件夹界面列表界面
 * 
 */
public class KnowDocuActivity extends BaseActivity {

	/**
	 * Knowledge-type code from the launching intent; it is sent with every list request and passed
	 * as "stype" to the create screens.
	 */
	private String ktype;
	private TextView toptext, add_text;
	private RelativeLayout top1, top2;
	private ImageView icon, arrow;
	private TextView name;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private listAdapter adapter;
	/**
	 * view is the navigation header holding top1 and top2; it is inflated once and added to or
	 * removed from mListView as the depth changes.
	 */
	private View view, popupWindow_view;
	private PopupWindow mPopupWindow;

	/**
	 * True while the header is detached; set false when the header is added on entering a
	 * subfolder, and reset when the stack returns to one level.
	 */
	private boolean showheader = true; // 是否需要添加顶部头布局
	private KnowSdataBean sdataBean;
	/**
	 * Each entry maps "itembean" to a folder bean and "itemlist" to the same list object given to
	 * that level's adapter, so deletions made through the adapter also change the cached rows.
	 * Index 0 is the folder the screen was opened with.
	 */
	private List<Map<String, Object>> mPathList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_docu);

		// The launching intent must supply the "sdataBean" extra; its sid is requested as the
		// first level and its name becomes the title.
		Intent intent = getIntent();
		ktype = intent.getStringExtra("ktype");
		sdataBean = (KnowSdataBean) intent.getSerializableExtra("sdataBean");
		initView();
		setlistener();
		dialog.showProgressDialog();
		// The stack is empty here, so this first load pushes the root entry.
		getJson(sdataBean.getSid(), 1);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		add_text = (TextView) findViewById(R.id.textTitleRight);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		view = View.inflate(this, R.layout.item_know_list_top, null);
		top1 = (RelativeLayout) view.findViewById(R.id.rl_know_top1);
		top2 = (RelativeLayout) view.findViewById(R.id.rl_know_top2);
	}

	void setlistener() {

		toptext.setText(sdataBean.getSname());
		add_text.setText("新建");
		add_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
		// The inner ListView receives the header view and item clicks; the pull wrapper only
		// triggers refreshes.
		mListView = pListView.getRefreshableView();
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				dialog.showProgressDialog();
				// Index 2 reloads the current folder and replaces the top stack entry instead of
				// pushing a new level.
				getJson(sdataBean.getSid(), 2);
			}
		});
		top1.setOnClickListener(top1Listener);
		top2.setOnClickListener(top2Listener);
		mListView.setOnItemClickListener(itemClickListener);

		// The "新建" button is hidden only when the stored is_admin is "0" and ktype is "1"; for
		// example, is_admin "0" with ktype "2" still shows it.
		if (!Cfg.loadStr(this, "is_admin", "").equals("0")
				|| !ktype.equals("1")) {
			add_text.setVisibility(View.VISIBLE);
		} else {
			add_text.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		// Returning to this screen, such as from the create screens, reloads the current folder in
		// place so new items appear.
		super.onRestart();
		dialog.showProgressDialog();
		getJson(sdataBean.getSid(), 2);
	}

	/**
	 * 顶部文件夹点击监听，返回最上层文件夹
	 */
	View.OnClickListener top1Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Entry 0 holds the root folder and its cached rows, so no request is made.
			Map<String, Object> item = mPathList.get(0);
			ArrayList<Map<String, Object>> itemlist = (ArrayList<Map<String, Object>>) item
					.get("itemlist");

			adapter = new listAdapter(KnowDocuActivity.this,
					itemlist);
			mListView.setAdapter(adapter);
			sdataBean = (KnowSdataBean) item.get("itembean");
			toptext.setText(sdataBean.getSname());

			mListView.removeHeaderView(view);

			// Trims the stack to just the root so later pushes start again from depth one.
			while (mPathList.size() > 1) {
				mPathList.remove(mPathList.size() - 1);
			}

			showheader = true;
		}
	};

	/**
	 * 顶部文件夹点击监听，返回上一级文件夹
	 */
	View.OnClickListener top2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Drops the current level so its parent becomes the top; with stack [root, A, B] this
			// leaves [root, A] and shows A's cached rows.
			mPathList.remove(mPathList.size() - 1);

			// Back at the root the header is detached, matching how the root looks on first load.
			if (mPathList.size() == 1) {
				mListView.removeHeaderView(view);
				showheader = true;
			}

			Map<String, Object> item = mPathList.get(mPathList.size() - 1);
			ArrayList<Map<String, Object>> itemlist = (ArrayList<Map<String, Object>>) item
					.get("itemlist");

			adapter = new listAdapter(KnowDocuActivity.this,
					itemlist);
			mListView.setAdapter(adapter);

			sdataBean = (KnowSdataBean) item.get("itembean");
			toptext.setText(sdataBean.getSname());
		}
	};

	/**
	 * 列表项点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {

			// Rows are maps built in getJson: "filetype" is "folder" or "file", and "file" holds
			// the matching bean type.
			Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
					.getItem(position);

			if (((String) map.get("filetype")).equalsIgnoreCase("folder")) {

				// The header is added on the first descent from the root; deeper descents keep the
				// one already attached.
				if (showheader) {
					mListView.addHeaderView(view);
					showheader = false;
				}

				// sdataBean and the title switch before the response arrives; if the load fails,
				// restoreCurrentLevel resets them from the stack top.
				sdataBean = (KnowSdataBean) map.get("file");
				dialog.showProgressDialog();
				getJson(sdataBean.getSid(), 1);
				toptext.setText(sdataBean.getSname());
			} else {

				Intent intent = new Intent();
				intent.setClass(KnowDocuActivity.this, KnowFileActivity.class);
				intent.putExtra("bean", (KnowCdataBean) map.get("file"));
				// Download permission comes from the folder currently shown, not from the file
				// bean.
				intent.putExtra("has_down", sdataBean.getHas_down());
				startActivity(intent);
			}
		}
	};

	/**
	 * Adapter over the row maps of one folder level; it keeps the caller's list by reference, so
	 * removing from that list and notifying updates the view.
	 */
	class listAdapter extends BaseSwipeAdapter {
		private Activity mContext;
		private ArrayList<Map<String, Object>> list;

		public listAdapter(Activity context,
				ArrayList<Map<String, Object>> messagelList) {
			super();
			this.mContext = context;
			this.list = messagelList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			View v = mContext.getLayoutInflater().inflate(
					R.layout.item_know_list, parent, false);
			return v;
		}

		@Override
		public void fillValues(final int position, View convertView) {

			// The delete button sits inside the swipe item, which is closed before the request is
			// sent.
			final ZSwipeItem swipeItem = (ZSwipeItem) convertView
					.findViewById(R.id.swipe);
			final String filetype = (String) list.get(position)
					.get("filetype");
			convertView.findViewById(R.id.ll_email_del).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							swipeItem.close();
							if (filetype.equalsIgnoreCase("folder")) {
								// Folders are deleted by "sid"; files send their getSid value
								// under "cid".
								delJson(
										"sid",
										((KnowSdataBean) list.get(position)
												.get("file")).getSid(), list,
										position);
							} else {
								delJson(
										"cid",
										((KnowCdataBean) list.get(position)
												.get("file")).getSid(), list,
										position);
							}

						}
					});
			// These views are looked up again for each row and stored in activity fields, so they
			// refer only to the row being filled at that moment.
			arrow = (ImageView) convertView.findViewById(R.id.iv_know_arrow);
			icon = (ImageView) convertView.findViewById(R.id.iv_know_icon);
			name = (TextView) convertView.findViewById(R.id.tv_know_name);

			if (filetype.equalsIgnoreCase("folder")) {

				KnowSdataBean sdataBean = (KnowSdataBean) list.get(position)
						.get("file");
				icon.setBackgroundResource(R.drawable.file_folder);
				name.setText(sdataBean.getSname());
				arrow.setVisibility(View.VISIBLE);
			} else {
				KnowCdataBean cdataBean = (KnowCdataBean) list.get(position)
						.get("file");
				icon.setBackgroundResource(R.drawable.file);
				name.setText(cdataBean.getName());
				arrow.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 从服务器获取文件
	 * 
	 * @param sid
	 * @param index 1：进入新的文件夹 其他：刷新当前文件夹
	 */
	private void getJson(String sid, final int index) {
		// Requests the children of folder sid; eid comes from saved configuration.
		BaseService httpUtils = new BaseService(KnowDocuActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("dtype", "refresh");
		params.addBodyParameter("flag", "loadlist");
		params.addBodyParameter("ktype", ktype);
		params.addBodyParameter("pid", sid);
		httpUtils.executePostRequest("/app/knowledge_center/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						pListView.onRefreshComplete();
						// A failed descent (index 1) has already switched sdataBean and the title,
						// so they are put back to the stack top; a failed refresh changes nothing.
						if (index == 1) {
							restoreCurrentLevel();
						}
						Toast.makeText(KnowDocuActivity.this, "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						LogUtil.d("KNno", "----" + response.result);
						// Folders are added before files, so subfolders list first.
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						try {
							JSONObject object = new JSONObject(response.result);
							// A missing or non-array "sdata" or "cdata" key is skipped, so a
							// response with neither gives an empty list.
							if (object.optJSONArray("sdata") != null) {
								List<KnowSdataBean> sdataBeans = JSON
										.parseArray(
												object.getJSONArray("sdata")
														.toString(),
												KnowSdataBean.class);
								for (int i = 0; i < sdataBeans.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("filetype", "folder");
									map.put("file", sdataBeans.get(i));
									list.add(map);
								}
							}

							if (object.optJSONArray("cdata") != null) {
								List<KnowCdataBean> cdataBeans = JSON
										.parseArray(
												object.getJSONArray("cdata")
														.toString(),
												KnowCdataBean.class);
								for (int j = 0; j < cdataBeans.size(); j++) {
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("filetype", "file");
									map1.put("file", cdataBeans.get(j));
									list.add(map1);
								}
							}

							// A new adapter is set even when the list is empty, replacing the
							// previous level's rows.
							adapter = new listAdapter(KnowDocuActivity.this,
									list);
							mListView.setAdapter(adapter);

							Map<String, Object> mPathItem = new HashMap<String, Object>();
							mPathItem.put("itembean", sdataBean);
							mPathItem.put("itemlist", list);

							// A descent pushes; a refresh replaces the top entry with the reloaded
							// rows. The empty check also makes a refresh that finishes before any
							// entry exists push instead of failing.
							if (index == 1 || mPathList.isEmpty()) {
								mPathList.add(mPathItem);
							} else {
								mPathList.set(mPathList.size() - 1, mPathItem);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON the old adapter stays, and a descent's
							// already-changed state is rolled back.
							if (index == 1) {
								restoreCurrentLevel();
							}
						}
						// Reached on both success and parse failure, so the spinner and the pull
						// indicator stop either way.
						pListView.onRefreshComplete();
						dialog.closeProgressDialog();
					}
				});
	}

	/**
	 * Puts the title, current folder and header back to the top entry of the path stack.
	 */
	private void restoreCurrentLevel() {
		// Nothing to restore when the first load itself failed.
		if (mPathList.isEmpty()) {
			return;
		}
		sdataBean = (KnowSdataBean) mPathList.get(mPathList.size() - 1).get("itembean");
		toptext.setText(sdataBean.getSname());
		// Removes the header only if it was added, keeping showheader matched to whether it is
		// attached.
		if (mPathList.size() == 1 && !showheader) {
			mListView.removeHeaderView(view);
			showheader = true;
		}
	}

	/**
	 * 删除
	 * 
	 * @param id
	 * @param sid
	 * @param list
	 * @param position
	 */
	void delJson(String id, String sid,
			final ArrayList<Map<String, Object>> list, final int position) {

		// Permission is read from the folder being viewed; a null has_manage lets the delete go
		// ahead.
		if ((sdataBean.getHas_manage() != null)
				&& (sdataBean.getHas_manage().equals("0"))) {
			MyDialogTool.showSigleDialog(KnowDocuActivity.this, "您没有权限删除文件！",
					"确定", false);
		} else {

			BaseService httpUtils = new BaseService(KnowDocuActivity.this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("flag", "3");
			params.addBodyParameter(id, sid);
			httpUtils.executePostRequest("/app/knowledge_center/a/add.php", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.closeProgressDialog();
							Toast.makeText(KnowDocuActivity.this,
									"连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String info = JSON.parseObject(response.result)
									.getString("state");
							// Any state other than "ok" leaves the row in place with no message.
							if (info.equals("ok")) {
								// list is the shown level's row list, which is also the cached
								// "itemlist" in mPathList, so returning to this level does not
								// bring the row back.
								list.remove(position);
								adapter.notifyDataSetChanged();
								Toast.makeText(KnowDocuActivity.this, "删除成功", Toast.LENGTH_SHORT)
										.show();
							}
							dialog.closeProgressDialog();
						}
					});
		}

	}

	/**
	 * 新建文件夹或文件界面
	 */
	@SuppressLint("InflateParams")
	private void showWindow(View parent) {

		popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
		LinearLayout layout1 = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_konw_cfolder);
		LinearLayout layout2 = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_know_cfile);
		// A new popup is inflated on each tap of the button.
		mPopupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A non-null background lets touches outside dismiss the popup; the fully transparent
		// color leaves only the layout visible.
		mPopupWindow.setBackgroundDrawable(dw);

		// Shown below the button, shifted 5 pixels right and down.
		mPopupWindow.showAsDropDown(parent, 5, 5);

		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KnowDocuActivity.this,
						KnowCreateDocuActivity.class);
				// Both create screens receive the knowledge type and the id of the folder being
				// shown as parent; onRestart reloads the list when this screen comes back.
				intent.putExtra("stype", ktype);
				intent.putExtra("pid", sdataBean.getSid());
				startActivity(intent);
				mPopupWindow.dismiss();

			}
		});

		layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KnowDocuActivity.this,
						KnowCreateFileActivity.class);
				intent.putExtra("stype", ktype);
				intent.putExtra("pid", sdataBean.getSid());
				startActivity(intent);
				mPopupWindow.dismiss();

			}
		});
	}

}
