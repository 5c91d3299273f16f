/*
 * Shows the user's favourite apps as a list and opens the matching screen when one is tapped.
 * onCreateView reads an AppBean from ACache under "appBean", takes its favor2 groups and hands
 * them to FavListAdapter in initView, together with the itemClick callback. The static isChanged
 * flag, set through refreshList, makes the next onResume reload from the cache and rebuild the
 * list. Taps are routed by code_type: type "2" opens path_url in WebActivity, type "3" first asks
 * the server for a flow style and then opens a form or list screen, and type "1" maps path_url
 * onto a native activity or a built web address.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.FavListAdapter;
import com.gartelio.yiqk.content.AppStoreActivity;
import com.gartelio.yiqk.content.AttendActivity;
import com.gartelio.yiqk.content.CamCardActivity;
import com.gartelio.yiqk.content.ContactActivity;
import com.gartelio.yiqk.content.DailyActivity;
import com.gartelio.yiqk.content.DeptActivity;
import com.gartelio.yiqk.content.EmailActivity;
import com.gartelio.yiqk.content.KnowActivity;
import com.gartelio.yiqk.content.NoteActivity;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.NoticeManageActivity;
import com.gartelio.yiqk.content.QueryTraceInfoActivity;
import com.gartelio.yiqk.content.RoleActivity;
import com.gartelio.yiqk.content.ScheduleActivity;
import com.gartelio.yiqk.content.UISettingActivity;
import com.gartelio.yiqk.content.UnitActivity;
import com.gartelio.yiqk.content.UserActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.content.WorkReportActivity;
import com.gartelio.yiqk.gapp.ApplyForActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.ClientMapActivity;
import com.gartelio.yiqk.gapp.UserSearchActivity;
import com.gartelio.yiqk.model.AppBean;
import com.gartelio.yiqk.model.ClientManageBean;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.model.FavorBean2;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 我的常用
 */
@SuppressWarnings("unused")
public class FavFragment extends Fragment {
	private ListView groupList;
	private View view;
	private FavListAdapter listAdapter;
	private AppBean appBean;
	private List<FavorBean2> favorBean2;
	private MyProgressDialog dialog;

	/**
	 * Callback the adapter uses to report which FavorBean was tapped; itemClick is the only
	 * implementation here.
	 */
	public static interface onGridViewItemClick {
		public void onClick(FavorBean gappBean);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fav, container, false);
		appBean = (AppBean) ACache.get(getActivity().getApplicationContext())
				.getAsObject("appBean");
		favorBean2 = appBean.getFavor2();
		initView();
		return view;
	}

	/**
	 * Static, so it is shared by every FavFragment instance; a refreshList call made while this
	 * fragment is hidden is picked up on its next resume.
	 */
	static boolean isChanged = false;

	public static void refreshList() {
		isChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when flagged, so ordinary resumes keep the existing adapter; the flag is
		// cleared after the rebuild, so one refresh request causes one reload.
		if (isChanged) {
			appBean = (AppBean) ACache.get(getActivity().getApplicationContext())
					.getAsObject("appBean");
			favorBean2 = appBean.getFavor2();
			initView();
			isChanged = false;
		}

	}

	/**
	 * Builds a new adapter on each call, so a reload replaces the list contents rather than
	 * updating them. It also creates the progress dialog that requestData's callbacks show and
	 * close, so it has to run before any tap can reach requestData.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		listAdapter = new FavListAdapter(getActivity(), favorBean2, itemClick);
		groupList = (ListView) view.findViewById(R.id.favgroup_list);
		groupList.setDivider(null);
		groupList.setAdapter(listAdapter);
		dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));
	}

	/**
	 * Dispatches a tapped favourite. An empty code_type or path_url shows the not-a-module dialog,
	 * and a code_type other than "1", "2" or "3" does nothing at all.
	 */
	onGridViewItemClick itemClick = new onGridViewItemClick() {

		@Override
		public void onClick(FavorBean gappBean) {
			LogUtil.e("dxf", JSON.toJSONString(gappBean));
			Intent intent = new Intent();
			if (gappBean.getCode_type().equals("")
					|| gappBean.getPath_url().equals("")) {
				MyDialogTool.showSigleDialog(getActivity(),
						getString(R.string.err_notmodule),
						getString(R.string.text_right), false);
			} else {
				if (gappBean.getCode_type().equals("2")) {

					// For code_type "2", path_url is itself the page address, passed on with the
					// app id and name.
					intent.setClass(getActivity(), WebActivity.class);
					intent.putExtra("aid", gappBean.getAid());
					intent.putExtra("title", gappBean.getAname());
					intent.putExtra("url", gappBean.getPath_url());
					getActivity().startActivity(intent);
				} else if (gappBean.getCode_type().equals("3")) {
					// For code_type "3", path_url is sent as the gapp id, and the screen is chosen
					// only after the server replies.
					requestData(gappBean.getPath_url(), gappBean.getAname());

				} else if (gappBean.getCode_type().equals("1")) {
					String module = gappBean.getPath_url();
					// For code_type "1", path_url names a built-in module; names with no case fall
					// to default, which opens them as a web app.
					switch (module) {
					case "attend":
						intent.setClass(getActivity(), AttendActivity.class);
						getActivity().startActivity(intent);
						break;
					case "notice":
						intent.setClass(getActivity(), NoticeActivity.class);
						getActivity().startActivity(intent);
						break;
					case "work_briefing":
						intent.setClass(getActivity(), WorkReportActivity.class);
						startActivity(intent);
						break;
					case "add_book":
						intent.setClass(getActivity(),
								ContactActivity.class);
						getActivity().startActivity(intent);
						break;
					case "mail":
						intent.setClass(getActivity(), EmailActivity.class);
						getActivity().startActivity(intent);
						break;
					case "card_scan":
						intent.setClass(getActivity(), CamCardActivity.class);
						getActivity().startActivity(intent);
						break;
					case "note":
						intent.setClass(getActivity(), NoteActivity.class);
						getActivity().startActivity(intent);
						break;
					case "dept":
						intent.setClass(getActivity(), DeptActivity.class);
						getActivity().startActivity(intent);
						break;
					case "priv":
						intent.setClass(getActivity(), RoleActivity.class);
						getActivity().startActivity(intent);
						break;
					case "knowledge_center":
						intent.setClass(getActivity(), KnowActivity.class);
						getActivity().startActivity(intent);
						break;
					case "calendar":
						intent.setClass(getActivity(), ScheduleActivity.class);
						getActivity().startActivity(intent);
						break;
					case "unit":
						intent.setClass(getActivity(), UnitActivity.class);
						getActivity().startActivity(intent);
						break;
					case "user":
						intent.setClass(getActivity(), UserActivity.class);
						getActivity().startActivity(intent);
						break;
					case "daily":
						intent.setClass(getActivity(), DailyActivity.class);
						getActivity().startActivity(intent);
						break;
                    case "foot_dept":
                        intent.setClass(getActivity(), QueryTraceInfoActivity.class);
                        // QueryTraceInfoActivity serves two entries, told apart by the type extra:
                        // 2 here, 3 for foot_all.
                        intent.putExtra("type", 2);
                        getActivity().startActivity(intent);
                        break;
                    case "foot_all":
                        intent.setClass(getActivity(), QueryTraceInfoActivity.class);
                        intent.putExtra("type", 3);
                        getActivity().startActivity(intent);
                        break;
					case "app_store":
						intent.setClass(getActivity(), AppStoreActivity.class);
						startActivity(intent);
						break;
					case "ui_set":
						intent.setClass(getActivity(), UISettingActivity.class);
						getActivity().startActivity(intent);
						break;
					case "customer_rechecking":
						intent.setClass(getActivity(),
								UserSearchActivity.class);
						getActivity().startActivity(intent);
						break;
					case "customer_map":
						intent.setClass(getActivity(), ClientMapActivity.class);
						// ClientMapActivity serves both map entries, told apart by the state
						// extra: 0 here, 1 for pocustomer_map.
						intent.putExtra("state", 0);
						getActivity().startActivity(intent);
						break;
					case "pocustomer_map":
						intent.setClass(getActivity(), ClientMapActivity.class);
						intent.putExtra("state", 1);
						getActivity().startActivity(intent);
						break;
					case "notice_manage":
						intent.setClass(getActivity(),
								NoticeManageActivity.class);
						getActivity().startActivity(intent);
						break;
					default:
						intent.setClass(getActivity(), WebActivity.class);
						intent.putExtra("aid", gappBean.getAid());
						intent.putExtra("title", gappBean.getAname());
						// Base addresses come from saved settings; regUrl falls back to the login
						// URL string, while host has no fallback.
						String host = Cfg.loadStr(getActivity(), "host", null);
						String regurl = Cfg.loadStr(getActivity(),
								"regUrl",
								getString(R.string.text_login_url));
						// Address by tid, for path_url "crm": tid "1007" gives host +
						// "/gapp/crm/index.php", tid "1015" or "1016" gives regUrl +
						// "/app/crm/p/index.php", and any other tid gives host +
						// "/app/crm/p/index.php".
						if (gappBean.getTid().equals("1007")) {
							intent.putExtra("url", host + "/gapp/"
									+ gappBean.getPath_url() + "/index.php");
						} else if (gappBean.getTid().equals("1015")
								|| gappBean.getTid().equals("1016")) {
							intent.putExtra("url", regurl + "/app/"
									+ gappBean.getPath_url() + "/p/index.php");
						} else {
							intent.putExtra("url", host + "/app/"
									+ gappBean.getPath_url() + "/p/index.php");
						}
						getActivity().startActivity(intent);
						break;
					}
				}
			}

		}
	};

	/**
	 * Posts flag 2, the gapp id and type getlist to the gapp data endpoint. It opens
	 * ApplyForActivity when the reply's priv_info FLOW_STYLE is "1" and ClientManageActivity
	 * otherwise, passing the id as gapp_url and the name as title. The progress dialog opened in
	 * onStart is closed in each outcome handled below.
	 */
	private void requestData(final String url, final String aname) {
		final BaseService baseService = new BaseService(getActivity());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("flag", "2");
		requestParams.addBodyParameter("gapp_id", url);
		requestParams.addBodyParameter("type", "getlist");
		baseService.executePostRequest("/gapp/gapp_auto/a/data.php", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						// Shows a short network-failure toast after closing the dialog.
						Toast.makeText(getActivity(), "网络连接失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("APP", data.result);

						try {
							// Parsing with org.json first means a reply that is not a JSON object
							// raises JSONException and lands in the catch before fastjson maps it
							// onto ClientManageBean.
							JSONObject jsonObject = new JSONObject(
									data.result.toString());
							ClientManageBean bean = JSON.parseObject(
									jsonObject.toString(),
									ClientManageBean.class);
							Intent intent = new Intent();
							if (bean.getPriv_info().getFLOW_STYLE()
									.equals("1")) {
								intent.setClass(getActivity(),
										ApplyForActivity.class);
								intent.putExtra("gapp_url", url);
								intent.putExtra("title", aname);
								getActivity().startActivity(intent);
							} else {
								intent.setClass(getActivity(),
										ClientManageActivity.class);
								intent.putExtra("gapp_url", url);
								intent.putExtra("title", aname);
								getActivity().startActivity(intent);
							}
							dialog.closeProgressDialog();
						} catch (JSONException e) {
							// A malformed reply is treated as an unavailable module: the dialog is
							// closed and the not-a-module message is shown.
							e.printStackTrace();
							dialog.closeProgressDialog();
							MyDialogTool.showSigleDialog(getActivity(),
									getActivity().getString(R.string.err_notmodule), "确定", false);
						}

					}
				});
	}
}
