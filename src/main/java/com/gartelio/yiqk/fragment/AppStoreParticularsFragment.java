/*
 * Shows the details of one app-store entry. onCreateView inflates the layout once, binds its
 * widgets, then posts a request whose id comes from the hosting activity's "aid" intent extra. The
 * success callback parses the JSON array response into beans. It writes the description, category,
 * author, company, rating and a horizontal picture list into the views found by initViews, so
 * initViews must run before any response is handled.
 */
package com.gartelio.yiqk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AppStoreParticularsAdapter;
import com.gartelio.yiqk.model.AppStroeParticularsBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.HorizontalListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;

public class AppStoreParticularsFragment extends Fragment {

	private View view;
	private HorizontalListView hListView;
	private TextView contentshow,type,creater,enterprise;
	private RatingBar batingbar;
	private List<AppStroeParticularsBean> pbs;
	private AppStoreParticularsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@android.support.annotation.Nullable ViewGroup container,
			@android.support.annotation.Nullable Bundle savedInstanceState) {
		// The view is kept in a field, so later calls reuse it and the request is sent only on the
		// first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_appstore_particulars,
					container, false);

			initViews();
			initDatas();
			getJson();
		}
		return view;
	}

	private void initViews() {
		hListView = (HorizontalListView) view.findViewById(R.id.horizon_listview);
		contentshow = (TextView) view.findViewById(R.id.tv_category_content_show);
		type = (TextView) view.findViewById(R.id.tv_category_type);  //应用类别
		creater = (TextView) view.findViewById(R.id.tv_category_zuozhe);  //作者
		enterprise = (TextView) view.findViewById(R.id.tv_category_gongsi); //公司
		batingbar = (RatingBar) view.findViewById(R.id.tv_category_pengjia); //评价
	}

	private void initDatas() {
		
		
	}
	void getJson() {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag","3");
		// If the activity was started without an "aid" extra, getStringExtra yields null for this
		// parameter.
		params.addBodyParameter("aid",getActivity().getIntent().getStringExtra("aid"));
		httpUtils.registerRequest("/app/app_store/a/get_pic.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A network failure only shows a toast; the views keep whatever the layout
						// gave them.
						Toast.makeText(getActivity(),
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("mwq", "----" + data.result);
						System.out.println(data.result);
                     
						try {
							JSONArray array = new JSONArray(data.result);
							pbs = JSON.parseArray(array.toString(),
									AppStroeParticularsBean.class);
									
										// Every element writes to the same views, so with several
										// elements the last one is what stays on screen; an empty
										// array leaves the views untouched.
										for(int i=0;i<pbs.size();i++)
										{
											
											contentshow.setText(pbs.get(i).getAdesc());
											type.setText(pbs.get(i).getTname());
											//为空时显示"未知"
											if (TextUtils.isEmpty(pbs.get(i).getCreate_uname())) {
												
												creater.setText("未知");
											}
											else
											{
												creater.setText(pbs.get(i).getCreate_uname());
											}
											
											enterprise.setText(pbs.get(i).getCreate_ename());
											batingbar.setRating(pbs.get(i).getScore());
											// The pics field is a comma-separated list; for
											// example "a.jpg,b.jpg" becomes a two-entry array for
											// the adapter.
											String[] pics=pbs.get(i).getPics().split(",");
											adapter = new  AppStoreParticularsAdapter(pics, getActivity());
											hListView.setAdapter(adapter);
											
										}
										
								

						} catch (Exception e) {
							// Any parse or binding exception is only printed, and views already
							// set during the loop keep their values.
							e.printStackTrace();
						}

					}

				});
	}

}
