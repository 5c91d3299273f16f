/*
 * Hosts a two-page ViewPager, with a CrmFragment first and a FavFragment second, under two header
 * tabs that switch pages and restyle each other, plus a scan button and a message entry that open
 * other activities. On the first onCreateView it registers with the application's watched set, so
 * unread-message counts reach updateNotify, and then builds the header. The app list is read from
 * ACache key "appBean". When that entry is absent it is fetched from the server, cached, and split
 * into "crm" and "icon" cache entries before the pager is built. The inflated view is kept in a
 * field and reused by later onCreateView calls.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.MainTabActivity;
import com.gartelio.yiqk.MyApplication;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.MessageCenterActivity;
import com.gartelio.yiqk.gapp.CaptureActivity;
import com.gartelio.yiqk.inferface.WatcherListener;
import com.gartelio.yiqk.model.AppBean;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.model.FavorBean2;
import com.gartelio.yiqk.model.IconBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.CircleView;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * APPHub页面的Fragment
 */
public class AppHubFragment extends Fragment implements View.OnClickListener,
		WatcherListener {

	/**
	 * Inflated once and kept for the fragment's lifetime, so the header and pager survive view
	 * recreation instead of being rebuilt.
	 */
	private View view;
	/** 顶部标题切换控件 */
	private TextView topNav, topFav;
	/** 消息数量显示,红色圆点 */
	private CircleView righttext;
	private RelativeLayout topmessage_rl;
	private ImageView shot;
	private ViewPager viewPager;
	private AppPagerAdapter appPagerAdapter;
	private List<Fragment> list;
	private CrmFragment crmFragment;
	private MyProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Only the first call inflates, registers the watcher and runs initTop, so the fragment is
		// registered and the request is made at most once per instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_tab_apphub, container,
					false);
			// Registering before initTop matters, because initTop immediately calls notifyWatcher
			// and this fragment must already be in the set to receive the current unread count.
			MyApplication.getInstance().watched.add(this);
			initTop();
		}

		// A reused view can still be attached to the container of a previous creation, and Android
		// throws if a view that already has a parent is added again, so it is detached first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@SuppressLint("ResourceAsColor")
	private void initTop() {

		shot = (ImageView) view.findViewById(R.id.app_shot);
		shot.setOnClickListener(this);

		topNav = (TextView) view.findViewById(R.id.app_nav);
		topFav = (TextView) view.findViewById(R.id.app_fav);

		topNav.setOnClickListener(this);
		topFav.setOnClickListener(this);

		// Starts with the left tab focused and the right one normal, the same styling
		// onPageSelected applies for position 0, since the pager opens on page 0.
		topNav.setTextColor(getResources().getColor(R.color.white));
		topNav.setBackgroundResource(R.drawable.apphub_top_left_focused);

		topFav.setTextColor(getResources().getColor(R.color.topview));
		topFav.setBackgroundResource(R.drawable.apphub_top_right_normal);

		topmessage_rl = (RelativeLayout) view
				.findViewById(R.id.topview_message_rl);
		topmessage_rl.setOnClickListener(this);

		righttext = (CircleView) view.findViewById(R.id.topview_message_count);
		righttext.setBackgroundColor(getResources().getColor(R.color.red));
		righttext.setVisibility(View.GONE);

		/** 通知未读消息数量 */
		MyApplication.getInstance().watched
				.notifyWatcher(MainTabActivity.unreadMessageCount);

		// A cached bean from an earlier fetch skips the network entirely. The progress dialog is
		// only created on the fetch path, and it is created before getApp because the request's
		// onStart shows it.
		AppBean appBean = (AppBean) ACache.get(getActivity()).getAsObject(
				"appBean");
		if (appBean == null) {
			dialog = new MyProgressDialog(getActivity(), getResources()
					.getString(R.string.loading));
			getApp();
		} else {
			initPager(0);
		}
	}

	@Override
	public void updateNotify(Object object) {
		// The object must be an Integer or the cast throws. A count of 3 shows "3" on the red dot,
		// while 0 or a negative value hides it.
		if ((Integer) object > 0) {
			righttext.setText((Integer) object + "");
			righttext.setVisibility(View.VISIBLE);
		} else {
			righttext.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the tab styling in sync when the user swipes between pages. Positions other than 0 and
	 * 1 change nothing.
	 */
	@SuppressLint("ResourceAsColor")
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				topNav.setTextColor(getResources().getColor(R.color.white));
				topNav.setBackgroundResource(R.drawable.apphub_top_left_focused);

				topFav.setTextColor(getResources().getColor(R.color.topview));
				topFav.setBackgroundResource(R.drawable.apphub_top_right_normal);

			} else if (position == 1) {
				topNav.setTextColor(getResources().getColor(R.color.topview));
				topNav.setBackgroundResource(R.drawable.apphub_top_left_normal);

				topFav.setTextColor(getResources().getColor(R.color.white));
				topFav.setBackgroundResource(R.drawable.apphub_top_right_focused);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_nav:
			// Any open CRM popup is dismissed before switching pages so it is not left showing
			// over the other page.
			if (crmFragment != null) {
				if (crmFragment.getmPopupWindow() != null) {
					if (crmFragment.getmPopupWindow().isShowing()) {
						crmFragment.getmPopupWindow().dismiss();
					}
				}
			}
			// viewPager stays null until initPager has run, so while the first fetch is pending,
			// or after it failed, tab clicks only dismiss the popup.
			if (viewPager != null) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.app_fav:
			if (crmFragment != null) {
				if (crmFragment.getmPopupWindow() != null) {
					if (crmFragment.getmPopupWindow().isShowing()) {
						crmFragment.getmPopupWindow().dismiss();
					}
				}
			}
			if (viewPager != null) {
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.app_shot:
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.topview_message_rl:

			Intent intent1 = new Intent(getActivity(),MessageCenterActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器获取APP图标信息
	 */
	private void getApp() {
		// Posts with no parameters. The whole response body is expected to parse as an AppBean.
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		httpUtils.executePostRequest("/app/home/a/app.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						// On failure nothing is cached and the pager is not built. Because initTop
						// only runs for a fresh view, this instance does not retry.
						dialog.closeProgressDialog();
						Toast.makeText(getActivity(), "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppBean appBean;
						try {
							// The bean is cached under "appBean" before the pager is built, so
							// later creations skip this request. The CRM subset is saved before
							// the pager too, as CrmFragment reads it when its view is made.
							appBean = new AppBean();
							appBean = JSON.parseObject(responseInfo.result,
									AppBean.class);
							ACache.get(getActivity().getApplicationContext())
									.put("appBean", appBean);
							saveCrmData(appBean);
							saveIconData(appBean);
							initPager(0);
							dialog.closeProgressDialog();
						} catch (Exception e) {
							// Any exception, from parsing or from the save helpers, only closes
							// the dialog and logs, so the pager stays unbuilt for this view.
							dialog.closeProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 选取CRM里面的数据并且重新排序保存到ACache {key=crm}
	 * 
	 * @param appBean
	 */
	private void saveCrmData(AppBean appBean) {
		/**
		 * CRM的ID，从AppBean里面选取其中的数据
		 */
		String[] crmId = new String[] { "101014435185193603017236",
				"101014442684515225457909", "101014471526544738643952",
				"101014435221794990296600", "customer_map",
				"customer_rechecking", "101014442693056325536001",
				"101014442702895169667521" };
		// The outer loop walks crmId, so the saved list follows crmId order rather than server
		// order. For example, if crmId[0] is found in group 2 and crmId[1] in group 0, the list is
		// [match for crmId[0], match for crmId[1]]. The inner break takes only the first match
		// within a group, and ids that match nothing are simply absent.
		List<FavorBean2> favorBean2 = appBean.getFavor2();
		List<FavorBean> app;
		List<FavorBean> mList = new ArrayList<FavorBean>();
		for (int k = 0; k < crmId.length; k++) {
			for (int i = 0; i < favorBean2.size(); i++) {
				app = favorBean2.get(i).getApp();
				for (int j = 0; j < app.size(); j++) {
					if (app.get(j).getPath_url().equals(crmId[k])) {
						mList.add(app.get(j));
						break;
					}
				}
			}
		}
		// Stored as a JSON array string under "crm", which is the subset CrmFragment later reads.
		String crmData = JSONArray.toJSONString(mList);
		ACache.get(getActivity().getApplicationContext()).put("crm", crmData);
		mList.clear();
	}

	/**
	 * 各应用的名称和图标，按应用ID保存到ACache {key=icon}
	 */
	private void saveIconData(AppBean appBean) {
		// Maps path_url to an IconBean of name and image. If two apps share a path_url, the later
		// one overwrites the earlier.
		JSONObject icon = new JSONObject();
		for (FavorBean2 group : appBean.getFavor2()) {
			for (FavorBean app : group.getApp()) {
				IconBean bean = new IconBean();
				bean.setName(app.getAname());
				bean.setPic(app.getImg());
				icon.put(app.getPath_url(), bean);
			}
		}
		ACache.get(getActivity().getApplicationContext()).put("icon", icon.toJSONString());
	}

	@SuppressLint("InflateParams")
	public void initPager(int type) {
		// Each call creates new page fragments and a new adapter. type picks the initial page: 0
		// for CRM, 1 for favorites.
		viewPager = (ViewPager) view.findViewById(R.id.vp_app_viewpager);
		list = new ArrayList<Fragment>();
		FavFragment favFragment = new FavFragment();
		crmFragment = new CrmFragment(viewPager);
		list.add(crmFragment);
		list.add(favFragment);

		// Uses the child fragment manager because the pages are nested inside this fragment.
		appPagerAdapter = new AppPagerAdapter(getChildFragmentManager());
		// The listener is set before setCurrentItem so that starting on page 1 restyles the tabs.
		// Starting on page 0 relies on the styling from initTop.
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(appPagerAdapter);
		viewPager.setCurrentItem(type);
	}

	/**
	 * Serves pages straight from the list field, so it only works after initPager has filled that
	 * list (two entries).
	 */
	public class AppPagerAdapter extends FragmentPagerAdapter {

		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

}
