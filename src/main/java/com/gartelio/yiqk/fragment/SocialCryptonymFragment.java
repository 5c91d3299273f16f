/*
 * Shows a pull-to-refresh list of social posts that opens from rows stored through
 * CryptonymSQLiteOpenHelper, or from the server when none are stored. InitData posts the request,
 * and its callback parses the reply with getJsonListCryptonym. The callback then appends a page
 * (pull up), replaces the list (pull down), or builds the list view through initSet on the first
 * load. listCryptonymBeans, adapter and the paging cursor nums are shared by these paths.
 * initOnClickToDetail records which row was opened so onActivityResult can write the like and
 * comment counts from the details screen back into that row.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.Social_CryptonymAdapter;
import com.gartelio.yiqk.content.SocialDetailsActivity;
import com.gartelio.yiqk.database.CryptonymSQLiteOpenHelper;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialCryptonymFragment extends Fragment {
    private View view;
    /**
     * Built once with the view and handed to the adapter in initSet.
     */
    private MyProgressDialog dialog;
    private PullToRefreshListView pullToRefreshListView;
    private List<SocialEnterBean> listCryptonymBeans;
    private Social_CryptonymAdapter adapter;
    public static final String SHOW_CONTENT = "showContent";

    /**
     * Paging cursor sent as "curid" on pull-up. A page that returns rows adds 8 and a pull-down
     * resets it to 8: the first pull-up sends "8", and after a non-empty page the next sends "16".
     */
    private int nums = 8;
    /**
     * Index of the row opened in the details screen; it is set in initOnClickToDetail and read in
     * onActivityResult.
     */
    private int positionPraiseItem;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so the list, dialog and adapter
        // are built again only after onDestroyView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_social_cryptonym, null);
            dialog = new MyProgressDialog(getActivity(), "正在加载");
            listCryptonymBeans = new ArrayList<>();
            // The helper is given the new empty list, and findAll is called again for each check.
            // Stored rows are used only when findAll returns a non-null, non-empty list.
            if (CryptonymSQLiteOpenHelper.getHelper(getActivity(), listCryptonymBeans).findAll() != null &&
                    (CryptonymSQLiteOpenHelper.getHelper(getActivity(), listCryptonymBeans).findAll()).size() != 0) {
                listCryptonymBeans = CryptonymSQLiteOpenHelper.getHelper(getActivity(), listCryptonymBeans).findAll();
                initSet(view);
            } else {
                // With an empty type and the list still empty, the success callback takes the
                // first-load branch and calls initSet with this view.
                InitData(view, "", "");
            }
        }
        // The cached view may still be attached to the container of an earlier onCreateView call.
        // It is detached so it can be returned again without already having a parent.
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null){
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        // Redraws the rows on each start when there are any, so bean changes made while the
        // fragment was stopped show up.
        if (!listCryptonymBeans.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    //refresh when user pull down
    public void refreshData() {
        // The request only queues here, so nums is reset before the reply arrives. With rows
        // already shown, an empty type makes the reply replace the whole list.
        InitData(view, "", "");
        nums = 8;
    }

    /**
     * 获得数据后进行视图初始化
     *
     * @param view
     */
    public void initSet(View view) {
        // Must run only once listCryptonymBeans holds the rows to show. The fragment itself is
        // passed to the adapter through cbRepaly.
        adapter = new Social_CryptonymAdapter(getActivity(), dialog, getActivity());
        adapter.cbRepaly(this);
        adapter.setlistCryptonymBeans(listCryptonymBeans);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.plv_cryptonym);
        // BOTH enables pull-down (refresh) and pull-up (load more), which OnRefreshListener2
        // routes to its two methods.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(adapter);
        // (true, false) gives the proxy for the pull-down header only, so these labels do not
        // change the pull-up footer.
        ILoadingLayout startLabels = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉更新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A null view is passed because the load-more branch never calls initSet.
                        InitData(null, "getmore", nums + "");
                    }
                });
    }


    /**
     * 用于连接网络加载数据
     *
     * @param view
     */
    public void InitData(final View view, final String type, String num) {
        // host and uid are read from Cfg with a null default. type and curid carry the paging
        // mode: an empty type for the first load or a refresh, "getmore" with the cursor for the
        // next page.
        final BaseService baseService = new BaseService(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag","1");
        params.addBodyParameter("is_nick","0");
        params.addBodyParameter("host", Cfg.loadStr(getActivity(), "host", null));
        params.addBodyParameter("uid",Cfg.loadStr(getActivity(), "uid", null));
        params.addBodyParameter("type", type);
        params.addBodyParameter("curid",num);
        baseService.registerRequest("/app/qwechat/a/qwechat.php?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(getActivity(), "网络加载失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                        // The list view is still null when the first load fails, because initSet
                        // has not run yet.
                        if (pullToRefreshListView != null) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // An empty body only shows a toast and stops the refresh spinner. A
                        // non-empty body is handled by load-more, refresh or first-load, in that
                        // order.
                        if (!arg0.result.isEmpty()) {
                            if (!type.isEmpty()) {
                                //load more data
                                nums = nums + 8;
                                List<SocialEnterBean> list;
                                list = getJsonListCryptonym(arg0.result.toString());
                                // A parse failure also yields a short or empty list, so malformed
                                // JSON can show the last-item toast too.
                                if (list.size() != 0) {
                                    listCryptonymBeans.addAll(list);
                                } else if(list.size() == 0){
                                    nums = nums - 8;
                                    Toast.makeText(getActivity(), "亲~这是最后一条动态了~", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();
                                pullToRefreshListView.onRefreshComplete();
                            } else if (listCryptonymBeans.size() > 0) {
                                //刷新数据
                                listCryptonymBeans = getJsonListCryptonym(arg0.result.toString());
                                // The field now points to a new list object, so the adapter must
                                // be given it again before redrawing.
                                adapter.setlistCryptonymBeans(listCryptonymBeans);
                                pullToRefreshListView.onRefreshComplete();
                                adapter.notifyDataSetChanged();

                            } else {
                                // This branch is reached only while the list is still empty, that
                                // is, on the first network load.
                                listCryptonymBeans = getJsonListCryptonym(arg0.result.toString());
                                initSet(view);
                            }
                        } else {
                            Toast.makeText(getActivity(), "无法获取数据，请重新加载",
                                    Toast.LENGTH_SHORT).show();
                            if (pullToRefreshListView != null) {
                                pullToRefreshListView.onRefreshComplete();
                            }
                        }
                    }
                });
    }

    // 解析数据Json
    public List<SocialEnterBean> getJsonListCryptonym(String results) {
        // getString and getJSONArray throw when a key is missing. The catch then ends parsing, and
        // an object is added only after all of its fields parse. With three posts where the second
        // lacks "vip", one bean is returned.
        List<SocialEnterBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(results);

            for (int i = 0; i < array.length(); i++) {
                JSONObject objData = array.getJSONObject(i);
                SocialEnterBean CryptonymBean = new SocialEnterBean();
                CryptonymBean.setQwid(objData.getString("qwid"));
                CryptonymBean.setUid(objData.getString("uid"));
                CryptonymBean.setName(objData.getString("name"));
                CryptonymBean.setMessage(objData.getString("message"));
                CryptonymBean.setDate(objData.getString("time"));
                CryptonymBean.setComment_num(objData.getString("comment_num"));
                CryptonymBean.setIs_like(objData.getString("is_like"));
                CryptonymBean.setLike_num(objData.getString("like_num"));
                CryptonymBean.setPname(objData.getString("pname"));
                CryptonymBean.setEname(objData.getString("ename"));
                CryptonymBean.setVip(objData.getString("vip"));
                CryptonymBean.setHeadPicture(objData.getString("avatar"));

                // Each post must carry the "pic", "comment" and "like" arrays. An empty array
                // gives an empty list on the bean.
                JSONArray arrayPics = objData.getJSONArray("pic");  //存放动态图片信息
                List<SocialPics> listPics = new ArrayList<>();
                String pics = "";
                for (int j = 0; j < arrayPics.length(); j++) {
                    JSONObject objPics = arrayPics.getJSONObject(j);
                    SocialPics realNamePics = new SocialPics();
                    realNamePics.setPic(objPics.getString("file_real_path"));
                    pics = pics + realNamePics.getPic() + ",";
                    listPics.add(realNamePics);
                }
                CryptonymBean.setlistPics(listPics);  //发送动态图片信息


                JSONArray arrayComment = objData.getJSONArray("comment");
                List<SocialComments> listComments = new ArrayList<>();
                for (int j = 0; j < arrayComment.length(); j++) {
                    JSONObject objComment = arrayComment.getJSONObject(j);
                    SocialComments comments = new SocialComments();
                    comments.setUid(objComment.getString("uid"));
                    comments.setQwid(objComment.getString("qwid"));
                    comments.setCid(objComment.getString("cid"));
                    comments.setName(objComment.getString("name"));
                    comments.setAvatar(objComment.getString("avatar"));
                    comments.setMessage(objComment.getString("message"));
                    comments.setTime(objComment.getString("time"));
                    comments.setReplay(objComment.getString("reply"));
                    listComments.add(comments);
                }
                CryptonymBean.setListSC(listComments);//发送动态评论

                JSONArray arraySPP = objData.getJSONArray("like");
                List<SocialPraisePeople> listSPP = new ArrayList<>();
                for (int j = 0; j < arraySPP.length(); j++) {
                    JSONObject objSPP = arraySPP.getJSONObject(j);
                    SocialPraisePeople praisePeople = new SocialPraisePeople();
                    praisePeople.setUid(objSPP.getString("uid"));
                    praisePeople.setName(objSPP.getString("name"));
                    praisePeople.setAvatar(objSPP.getString("avatar"));
                    listSPP.add(praisePeople);
                }
                CryptonymBean.setlistSPP(listSPP);
                list.add(CryptonymBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;

    }

    //adapter回调接口的实现
    public void initOnClickToDetail(int position, String fragmentStyle) {
        // The bean travels as a Serializable under SHOW_CONTENT and fragmentStyle travels as
        // "state". Request code 1 is the one onActivityResult acts on.
        Bundle bundle = new Bundle();
        positionPraiseItem = position;
        bundle.putSerializable(SHOW_CONTENT, listCryptonymBeans.get(position));
        bundle.putString("state", fragmentStyle);
        startActivityForResult(new Intent(getActivity(), SocialDetailsActivity.class).putExtras(bundle), 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            String praiseState = data.getStringExtra("praiseState");
            if (praiseState != null) {
                // The count is adjusted only when the returned state differs from the stored one,
                // so repeating the same state does not count twice. For example, is_like "0" with
                // like_num "5" and a returned "1" gives is_like "1" and like_num "6".
                if (!praiseState.equals(listCryptonymBeans.get(positionPraiseItem).getIs_like())) {
                    listCryptonymBeans.get(positionPraiseItem).setIs_like(praiseState);
                    if (praiseState.equals("0")) {
                        int praise = Integer.parseInt(listCryptonymBeans.get(positionPraiseItem).getLike_num()) - 1;
                        listCryptonymBeans.get(positionPraiseItem).setLike_num(praise + "");
                    } else if (praiseState.equals("1")) {
                        int praise = Integer.parseInt(listCryptonymBeans.get(positionPraiseItem).getLike_num()) + 1;
                        listCryptonymBeans.get(positionPraiseItem).setLike_num(praise + "");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // The comment count replaces the stored value as returned, with no arithmetic.
            String commentsNum = (String) data.getSerializableExtra("socialCryptonymCommentsNum");
            if (commentsNum != null) {
                listCryptonymBeans.get(positionPraiseItem).setComment_num(commentsNum);
                adapter.notifyDataSetChanged();
            }
        }
    }


    //发送点赞信息
    public void sendPraise(final Context context, String uid, String qwid) {
        // The reply only produces a toast; the list's like state and count are not changed here.
        BaseService service = new BaseService(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("qwid", qwid);
        service.registerRequest("/app/qwechat/a/qwechat.php?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows and the cached view are dropped, so the next onCreateView builds and loads
        // the list again.
        listCryptonymBeans.clear();
        view = null;
    }
}
