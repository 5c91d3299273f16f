/*
 * Shows a social feed in a list that can be pulled from both ends, with a header holding the
 * user's avatar, name, sign and a camera button. The first creation builds the list, attaches
 * listeners and shows the cached "snsCache" JSON, or requests the first page when no cache exists.
 * Pull-down resets the paging offset and reloads the first page, replacing the list and the cache.
 * Pull-up requests the next page at curid and advances it by 10, undoing the step on an empty
 * page, a parse error or a network failure. The host activity passes results back through
 * upDateComAndLike and updateCommentNum, which patch single entries by position.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.SNSAdapter;
import com.gartelio.yiqk.content.SNSNewSayActivity;
import com.gartelio.yiqk.model.SNSBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SNSFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private Context mContext;
	// 相机按钮
	private ImageView mCamera;
	// 个人头像
	private CircleImageView mIcon;

	private TextView name, sign;
	private PullToRefreshListView pListView;
	private View view;
	private ListView mListView;
	private ArrayList<SNSBean> mList;

	private SNSAdapter adapter;
	/**
	 * Offset sent with the next "getmore" request. It starts at 10 and is reset to 10 on every
	 * full reload; e.g. the first pull-up sends 10 and leaves 20 for the next one.
	 */
	private int curid = 10;
	/**
	 * Latest parsed page or cache content, kept apart from mList, which the adapter displays.
	 */
	private ArrayList<SNSBean> list;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Same caching as the other tab: the first creation builds the view, later creations only
		// detach and return it.
		if (view == null) {
			view = initView(inflater, container);
			setListener();

			setData();
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;

	}

	@SuppressLint("InflateParams")
	private View initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so adding the view to the container is left to the fragment
		// manager.
		view = inflater.inflate(R.layout.fragment_tab_sns, container, false);
		pListView = (PullToRefreshListView) view.findViewById(R.id.sns_listview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The (false, true) arguments select only the bottom loading layout, so only the pull-up
		// label changes.
		ILoadingLayout end = pListView.getLoadingLayoutProxy(false, true);
		end.setPullLabel("上拉加载...");
		// One second after inflation the list is put into its refreshing state.
		pListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pListView.setRefreshing(true);

			}
		}, 1000);
		mListView = pListView.getRefreshableView();
		View topView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sns_head, null);

		mCamera = (ImageView) topView.findViewById(R.id.sns_head_camera);
		name = (TextView) topView.findViewById(R.id.sns_head_name);
		mIcon = (CircleImageView) topView.findViewById(R.id.sns_head_tuxiang);
		sign = (TextView) topView.findViewById(R.id.sns_head_sign);
		// The header is added here, before setData calls setAdapter, which older Android list
		// views require.
		mListView.addHeaderView(topView);

		return view;
	}

	private void setData() {
		mList = new ArrayList<SNSBean>();
		adapter = new SNSAdapter(getActivity(), mList);
		pListView.setAdapter(adapter);
		// A cached string from the last full reload is shown without any network request; only
		// when none exists is the first page fetched.
		String data = ACache.get(getActivity()).getAsString("snsCache");
		if (data != null) {
			list = (ArrayList<SNSBean>) JSON.parseArray(data, SNSBean.class);
			mList.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			requestData("", "");
		}

	}

	private void setListener() {
		mCamera.setOnClickListener(this);
		pListView.setOnRefreshListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshInfos();
	}

	public void refreshInfos() {
		// 从缓存中取头像
		UtilsTool.imageload(mContext, mIcon, Cfg.loadStr(getActivity(), "avatar", ""));

		name.setText(Cfg.loadStr(getActivity(), "name", ""));

		if (TextUtils.isEmpty(Cfg.loadStr(getActivity(), "sign", ""))) {
			sign.setText("这个人很懒，什么都没留下");
		} else {
			sign.setText(Cfg.loadStr(getActivity(), "sign", ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sns_head_camera:
			Intent intent = new Intent(mContext, SNSNewSayActivity.class);
			// Started through the activity, so the result reaches the host activity's
			// onActivityResult with request code 1, not this fragment's.
			getActivity().startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Same as a pull-down: resets the offset and reloads the first page.
	 */
	public void refeshData() {
		curid = 10;
		requestData("", "");
	}

	// 更新点赞和评论后的数据
	public void upDateComAndLike(Intent data) {
		// position defaults to 0 and indexes mList directly; like_num and is_like are stored
		// exactly as passed.
		int pos = data.getIntExtra("position", 0);
		int com_num = data.getIntExtra("com_num", 0);
		mList.get(pos).setLike_num(data.getStringExtra("like_num"));
		mList.get(pos).setComment_num(com_num + "");
		mList.get(pos).setIs_like(data.getStringExtra("is_like"));

		adapter.notifyDataSetChanged();
	}

	public void updateCommentNum(Intent data) {
		int pos = data.getIntExtra("position", 0);
		// The stored count is parsed as an int and incremented, e.g. "4" becomes "5".
		int comment_num = Integer.parseInt(mList.get(pos).getComment_num()) + 1;
		mList.get(pos).setComment_num(comment_num + "");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		curid = 10;
		requestData("", "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current offset is sent first and then advanced by 10; the callbacks step it back if
		// nothing is loaded.
		requestData("getmore", curid + "");
		curid = curid + 10;
	}

	private void requestData(final String type, String curid) {

		BaseService mBaseService = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid", Cfg.loadStr(getActivity().getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("type", type);
		params.addBodyParameter("curid", curid);

		mBaseService.executePostRequest("/app/wechat/a/wechat.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				LogUtil.e("dxf", "--==" + msg.result);
				try {
					JSONArray json = new JSONArray(msg.result);
					list = (ArrayList<SNSBean>) JSON.parseArray(json.toString(), SNSBean.class);
					// An empty type means a full reload: the raw response replaces the cache and
					// the list is cleared before the new page is appended.
					if (type.equals("")) {
						ACache.get(getActivity()).put("snsCache", msg.result.toString());
						mList.clear();
					} else {
						if (list.size() == 0) {
							// The field is named through SNSFragment.this because the curid
							// parameter shadows it.
							SNSFragment.this.curid = SNSFragment.this.curid - 10;
							Toast.makeText(mContext, "亲~没有更多数据了!", Toast.LENGTH_SHORT).show();
							pListView.onRefreshComplete();
							return;
						}
					}
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					pListView.onRefreshComplete();

				} catch (JSONException e) {
					e.printStackTrace();
					// A non-array response leaves the list unchanged; only a load-more undoes its
					// offset step, and the refresh indicator is stopped.
					if (type.equals("getmore")) {
						SNSFragment.this.curid = SNSFragment.this.curid - 10;
					}
					pListView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure gets the same rollback as a parse error, plus a toast.
				Toast.makeText(mContext, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				if (type.equals("getmore")) {
					SNSFragment.this.curid = SNSFragment.this.curid - 10;
				}
				pListView.onRefreshComplete();
			}
		});
	}
}
