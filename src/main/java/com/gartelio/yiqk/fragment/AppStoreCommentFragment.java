/*
 * Shows an app's score and a list of entries for the app whose "aid" the hosting activity received
 * in its intent. The view is inflated once and then initViews binds widgets, initDatas sets the
 * score text, and getJson posts the request. The response is expected to be a JSON array, which is
 * parsed into AppStoreCategoryPayBean objects and bound to the MyListView through a new
 * AppStoreCategoryPayAdapter.
 */
package com.gartelio.yiqk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AppStoreCategoryPayAdapter;
import com.gartelio.yiqk.model.AppStoreCategoryPayBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;

/**
 * 
 * 应用评论的Fragment
 *
 */
public class AppStoreCommentFragment extends Fragment {

	private TextView fenshu;
	private RatingBar ratingbar;
	private MyListView mlist;
    private List<AppStoreCategoryPayBean> apbs;
    private AppStoreCategoryPayAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflation and the request happen only on first creation. Later calls return the same
		// view without reloading.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_appstore_comment,
					container, false);
			initViews();
			initDatas();
			getJson();
		}
		return view;
	}

	private void initViews() {
		ratingbar = (RatingBar) view.findViewById(R.id.fg_comment_ratingbar);
		fenshu = (TextView) view.findViewById(R.id.fg_comment_fenshu);
		mlist = (MyListView) view.findViewById(R.id.fg_comment_listview);
	}

	private void initDatas() {
		// A fixed value, not taken from the server response.
		fenshu.setText("5");
	}

	void getJson() {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		// Read from the activity's intent, so it is null when the extra is missing.
		params.addBodyParameter("aid", getActivity().getIntent()
				.getStringExtra("aid"));
		params.addBodyParameter("flag", "4");
		// Sends the stored "host" setting, or null if none was saved.
		params.addBodyParameter("host",
				Cfg.loadStr(getActivity(), "host", null));
		httpUtils.registerRequest("/app/app_store/a/get_pic.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						Toast.makeText(getActivity(),
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("app", "----" + data.result);
						System.err.println(data.result);
						try {
							// The body must be a top-level JSON array, or org.json throws and the
							// catch below only logs it, leaving the list without an adapter. The
							// array is re-serialized and parsed again by fastjson into beans.
							JSONArray array = new JSONArray(data.result);
							apbs = JSON.parseArray(array.toString(),
									AppStoreCategoryPayBean.class);
							adapter = new AppStoreCategoryPayAdapter(apbs,
									getActivity());
							mlist.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
