/*
 * Loads the company's department tree with its members from the server and shows it as an
 * expandable list. onCreateView starts with an empty deptlists, wires the views in initTop and
 * calls getJson. getDept flattens the reply into deptlists, giving each row a numeric id and
 * parent id, and SimpleTreeAdapter turns that list into the tree. A failed or unparsable load
 * hides the list and shows a no-data text that retries when tapped. Tapping a member row opens
 * their contact details, and admins also get an invite-colleague footer.
 */
package com.gartelio.yiqk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.SimpleTreeAdapter;
import com.gartelio.yiqk.content.ContactInfoActivity;
import com.gartelio.yiqk.content.MineInviteActivity;
import com.gartelio.yiqk.model.DeptBean;
import com.gartelio.yiqk.model.UserDept2Bean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.view.tree.Node;
import com.gartelio.yiqk.view.tree.TreeListViewAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 框架
 */
@SuppressWarnings("unused")
public class FrameFragment extends Fragment {
	/**
	 * Flat list of department and member rows in tree order; getDept appends to it and the adapter
	 * reads it.
	 */
	private List<UserDept2Bean> deptlists;
	private ListView listView;
	private View view;
	private SimpleTreeAdapter<UserDept2Bean> mAdapter;
	private ProgressBar mProgressBar;
	private TextView compName;
	private View topView;
	private TextView nodata;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_comm_frame, container, false);
		deptlists = new ArrayList<UserDept2Bean>();
		initTop();
		getJson();
		return view;
	}

	public void initTop() {

		compName = (TextView) view.findViewById(R.id.tv_frame_compName);
		// Company name saved in settings under "ename", empty when missing.
		compName.setText(Cfg.loadStr(getActivity(), "ename", ""));

		listView = (ListView) view.findViewById(R.id.lv_frame_listView1);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		nodata = (TextView) view.findViewById(R.id.tv_nodata);
		// Retry path: shows the spinner again, hides the no-data text and repeats the request.
		nodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				getJson();

			}
		});
		// Footer reusing the favourites bottom-row layout, relabelled to invite colleagues;
		// getJson attaches it only for admins.
		topView = View.inflate(getActivity(), R.layout.item_fav_list_bottom,
				null);
		TextView TView = (TextView) topView.findViewById(R.id.add_new_app);
		TView.setText(R.string.invite_colleague);
		TView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						MineInviteActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the saved eid to the department endpoint, whose reply is read as a JSON array of
	 * top-level departments.
	 */
	public void getJson() {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid",
				Cfg.loadStr(getActivity().getApplicationContext(), "eid", ""));
		httpUtils.executePostRequest("/app/dept/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mProgressBar.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						// Any exception while building the tree is logged and the no-data retry
						// text is shown instead of the list.
						try {
							JSONArray json = new JSONArray(data.result);
							// Level 0 makes the top-level departments roots.
							deptlists = getDept(json, 0);
							mAdapter = new SimpleTreeAdapter<UserDept2Bean>(listView, getActivity(), deptlists, 10);
							mAdapter.setOnTreeNodeClickListener(onTreeNodeClickListener);
							// When is_admin in settings is "1", the invite footer is added before
							// the adapter is set.
							if(Cfg.loadStr(getActivity(), "is_admin", "").equals("1")) {

								listView.addFooterView(topView);
							}
							listView.setAdapter(mAdapter);
						} catch (Exception e) {
							e.printStackTrace();
							// Clearing drops any rows added before the failure, so a retry starts
							// from an empty list.
							deptlists.clear();
							mProgressBar.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
							return;
						}
						mProgressBar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Appends each department in json, then its users, then its child departments. Each row gets
	 * the id deptlists.size()+1 and its parent's id (level). level1 holds the department's own id
	 * while its users and children are added, then is restored from level2 for the next sibling.
	 * For example, A with user u and child B, followed by sibling C, at level 0 gives A(1, parent
	 * 0), u(2, parent 1), B(3, parent 1), C(4, parent 0). A JSONException, such as a user missing
	 * name, uid or avatar, skips the rest of that department but keeps the rows already added.
	 * Returns the shared list itself.
	 */
	private List<UserDept2Bean> getDept(JSONArray json, int level) {
		int level1 = level;
		int level2 = level;
		for (int i = 0; i < json.length(); i++) {
			DeptBean deptBean;
			try {
				JSONObject jsons = json.getJSONObject(i);
				String dname = jsons.getString("dname");
				deptBean = new DeptBean();
				deptBean.setDname(dname);
				deptlists.add(new UserDept2Bean(deptlists.size() + 1, level1,
						deptBean));
				level1 = deptlists.size();
				// optJSONArray returns null when "user" is absent or not an array, so departments
				// without members are skipped without an exception.
				if (jsons.optJSONArray("user") != null) {
					JSONArray jsonObjectss = jsons.getJSONArray("user");
					for (int j = 0; j < jsonObjectss.length(); j++) {
						JSONObject jsonss = jsonObjectss.getJSONObject(j);
						deptBean = new DeptBean();
						deptBean.setDname(jsonss.getString("name"));
						deptBean.setUid(jsonss.getString("uid"));
						deptBean.setAvatar(jsonss.getString("avatar"));
						deptlists.add(new UserDept2Bean(deptlists.size() + 1,
								level1, deptBean));
					}
				}
				if (jsons.has("child")) {
					getDept(jsons.getJSONArray("child"), level1);
				}
				level1 = level2;
			} catch (JSONException e) {
				e.printStackTrace();
				level1 = level2;
			}
		}
		return deptlists;
	}

	TreeListViewAdapter.OnTreeNodeClickListener onTreeNodeClickListener = new TreeListViewAdapter.OnTreeNodeClickListener() {

		@Override
		public void onClick(Node node, int position) {
			// Each row carries a DeptBean as its name. Only member rows are given a uid in
			// getDept, and a row opens contact details only when its uid is set.
			DeptBean deptBean = (DeptBean) node.getName();
			if (deptBean.getUid() != null) {
				Intent intent = new Intent(getActivity(),
						ContactInfoActivity.class);
				intent.putExtra("uid", deptBean.getUid());
				intent.putExtra("name", deptBean.getDname());
				getActivity().startActivity(intent);
			}

		}
	};

}
