/*
 * Shows a list of notices in two tabs, published and unpublished, with a keyword search, pull-down
 * refresh and pull-up paging, all fed by one POST endpoint. The tab listener, the search box and
 * both pull gestures all call getJson with different flag, sflag, keyword and curid values. Its
 * default callback replaces or extends noticeBeans, which is shared with NoticeAdapter. Tapping a
 * row marks it read locally, then fetches that notice through requestCallBack2, which opens the
 * editor or the detail screen depending on sflag_status.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.NoticeAdapter;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【通知管理】页面
 */
public class NoticeManageActivity extends BaseActivity {
    private RadioGroup mRadioGroup;
    private TextView toptext,righttext;
    private RadioButton read,unread;
    private LinearLayout linearLayout;
    private PullToRefreshListView pListView;
    private ListView mListView;
    private List<NoticeBean> noticeBeans;
    private EditText searchView;
    /**
     * Values sent as the ntype and flag body parameters: loadlist asks for a fresh page and
     * getmore asks for the next one.
     */
    private final String ntype_refresh="refresh",flag_loadlist="loadlist",flag_getmore="getmore";
    /**
     * sflag values sent to the server: "0" selects unpublished notices and "1" selects published
     * ones, matching the two radio buttons.
     */
    private final String sflag_unre="0",sflag_re="1";

    private NoticeAdapter noticeAdapter;
    /**
     * Always holds one of the two sflag constants; the reference comparison in requestCallBack2
     * depends on that.
     */
    private String sflag_status =sflag_re;

    /**
     * itemPosition and scrolledY are updated on every scroll so a row tap can restore the view;
     * realPosition is the index of the last tapped notice.
     */
    private int scrolledY,itemPosition,realPosition;
    /**
     * isQuery and keyword are set by the text watcher; a pull-up sends keyword only while isQuery
     * is true, and a pull-down clears both the flag and the box.
     */
    private boolean isQuery=false;
    private String keyword=null;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        initView();
        setListener();
        // Checking the button fires the group listener, which loads the published list, so this
        // must run after setListener has created noticeBeans and the adapter.
        read.setChecked(true);//显示已发布的列表
    }

    void initView(){
        toptext   = (TextView)findViewById(R.id.textTitleName);
        righttext = (TextView)findViewById(R.id.textTitleRight);
        mRadioGroup = (RadioGroup)findViewById(R.id.rg_daily_type);

        read   = (RadioButton)findViewById(R.id.rb_self_daily);
        unread = (RadioButton)findViewById(R.id.rb_work_daily);
        pListView = (PullToRefreshListView) findViewById(R.id.daily_listview);
        linearLayout = (LinearLayout)findViewById(R.id.daily_empty_list);
        searchView = (EditText)findViewById(R.id.et_search);
    }

    void setListener(){
        toptext.setText(getString(R.string.notice_text_manage));
        righttext.setBackgroundResource(R.drawable.btn_add);
        righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent writeIntent=new Intent(NoticeManageActivity.this,NoticeWriteActivity.class);
                // flag "1" opens the writer empty; the edit path in requestCallBack2 passes "2"
                // together with the notice.
                writeIntent.putExtra("flag","1");
                startActivity(writeIntent);
            }
        });

        read.setText("已发布");
        unread.setText("未发布");
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb_self_daily){
                    sflag_status=sflag_re;
                    pListView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    // The published branch does not clear the list first; the old rows are
                    // replaced when the response arrives, because size is null.
                    getJson(ntype_refresh,flag_loadlist,sflag_status,null,null,null,null);
                }else if(checkedId==R.id.rb_work_daily){
                    sflag_status=sflag_unre;
                    // The unpublished branch empties the list at once, so rows from the other tab
                    // never show while the request is pending.
                    noticeBeans.clear(); //清空list
                    noticeAdapter.notifyDataSetChanged();
                    pListView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    getJson(ntype_refresh,flag_loadlist,sflag_status,null,null,null,null);
                }
            }
        });

        // 监听输入框内容变化，按输入内容刷新listview
        searchView.addTextChangedListener(textWatcher);

        // listview
        mListView = pListView.getRefreshableView();
        noticeBeans = new ArrayList<NoticeBean>();
        noticeAdapter = new NoticeAdapter(noticeBeans,this);
        mListView.setAdapter(noticeAdapter);
        mListView.setOnItemClickListener(itemClickListener);

        // 下拉刷新、上拉加载
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isQuery){
                    isQuery=false;
                    // Clearing the box fires the text watcher, which itself sends a load with an
                    // empty keyword and sets isQuery to true again.
                    searchView.setText("");//重置搜索项
                }
                getJson(ntype_refresh,flag_loadlist,sflag_status,null,null,null,null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isQuery) {
                    // curid carries the count of loaded rows as the offset; for example, with 20
                    // rows loaded it is "20", and the non-null size makes the callback append.
                    getJson(ntype_refresh, flag_getmore, sflag_status,keyword,getsize(),null,null);
                }else{
                    getJson(ntype_refresh, flag_getmore, sflag_status,null,getsize(),null,null);
                }
            }
        });

        // 当上拉加载的时候
        pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        // Tracks the first visible row and its pixel offset for mScrollListener, used after a tap.
        mListView.setOnScrollListener(mScrollListener); // set listener

    }

    ///////////////////监听///////////////////////////
    // 记住listview的当前位置
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            itemPosition = firstVisibleItem;
            //获得listivew滚动条的位置
            View v = view.getChildAt(0);
            if(v!=null){
                // For example, with top -30, curHeight is 30 and scrolledY is -30.
                int curHeight = Math.abs(v.getTop());
                // The negative offset is the form setSelectionFromTop expects, so the partly
                // hidden top row keeps its exact position.
                scrolledY = -curHeight;
            }
        }
    };

    // 根据输入框内容查询结果
    TextWatcher textWatcher = new TextWatcher() {
        @SuppressLint("DefaultLocale")
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Each edit empties the list and sends a fresh search with size null, so the response
        // replaces rather than appends.
        public void afterTextChanged(final Editable s) {
            keyword=s.toString();
            noticeBeans.clear(); //清空list
            noticeAdapter.notifyDataSetChanged();
            isQuery=true;
            getJson(ntype_refresh, flag_loadlist, sflag_status,keyword,null,null,null);
        }
    };

    /**
     * 编辑通知 or 通知详情
     */
    RequestCallBack<String> requestCallBack2=new RequestCallBack<String>() {
        // A failed detail request only closes the progress dialog; no screen is opened.
        @Override
        public void onFailure(HttpException error, String msg) {
            dialog.closeProgressDialog();
        }
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogUtil.d("Not","msg:"+responseInfo.result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseInfo.result);
                // On "ok", the data object becomes a NoticeBean attached to the intent before the
                // target screen is chosen.
                if ("ok".equalsIgnoreCase(jsonObject.getString("state"))) {
                    JSONObject dataObject=jsonObject.getJSONObject("data");
                    NoticeBean noticeBean = JSON.parseObject(dataObject.toString(), NoticeBean.class);
                    Intent intent=new Intent();
                    intent.putExtra("noticebean",noticeBean);
                    // Unpublished notices open the writer in edit mode (flag "2"); published ones
                    // open the read-only detail screen.
                    if(sflag_status==sflag_unre) {
                        //未发布：跳到编辑通知页面
                        intent.setClass(NoticeManageActivity.this, NoticeWriteActivity.class);
                        intent.putExtra("flag", "2");
                    }else{
                        //已发布：显示通知详情
                        intent.setClass(NoticeManageActivity.this, NoticeDetailActivity.class);
                    }
                    // has_file is compared as the string "1"; if the key is missing, get throws
                    // JSONException, the catch below runs and nothing is opened.
                    if(dataObject.get("has_file").equals("1")){
                        List<FileBean> fileInfo = JSON.parseArray(dataObject.getJSONArray("file_info").toString(), FileBean.class);
                        // The attachment list goes under "noticeinfo" only when the notice has
                        // files.
                        intent.putExtra("noticeinfo",(Serializable)fileInfo);
                    }
                    NoticeManageActivity.this.startActivity(intent);
                }else {
                    Toast.makeText(NoticeManageActivity.this,getString(R.string.err_msg_over),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                // A malformed response is only logged; the dialog is still closed below.
                e1.printStackTrace();
            }
            dialog.closeProgressDialog();
        }
    };

    /**
     * 点击通知管理
     */
    AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's row id, not the list position, is used as the index into noticeBeans.
            realPosition=(int)id;
            // A read value of "0" marks an unread notice; it is set to "1" here only in memory,
            // and no separate mark-read request is sent.
            if(noticeBeans.get(realPosition).getRead().equalsIgnoreCase("0")){
                //未读：状态改变为已读
                noticeBeans.get(realPosition).setRead("1");
                noticeAdapter.notifyDataSetChanged();
                // Redrawing after notifyDataSetChanged can move the list, so the saved first row
                // and offset are restored.
                mListView.setSelectionFromTop(itemPosition, scrolledY);//当前位置
            }
            // A detail request uses ntype "get" and the notice id, leaves every list parameter
            // null and routes the response to requestCallBack2.
            getJson("get",null,null,null,null,noticeBeans.get(realPosition).getNid(),requestCallBack2);
        }
    };

    ///////////////////加载json数据//////////////////
    private void getJson(String ntype,String flag,String sflag,
                         String keyword,String size,String nid,
                         RequestCallBack<String> requestCallBack){
        // A new BaseService is built for each request; every call goes to the same data.php path
        // with the six parameters below.
        BaseService httpUtils=new BaseService(NoticeManageActivity.this);
        //网络请求路径和参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("ntype",ntype);
        params.addBodyParameter("flag",flag);
        params.addBodyParameter("sflag",sflag);
        params.addBodyParameter("keyword",keyword);
        params.addBodyParameter("curid",size);
        params.addBodyParameter("nid",nid);

        // A supplied callback (the detail request) bypasses the list handling; otherwise the
        // inline callback updates noticeBeans.
        if (requestCallBack != null) {
            httpUtils.executePostRequest("/app/notice_manage/a/data.php", params, requestCallBack);
        } else {
            httpUtils.executePostRequest("/app/notice_manage/a/data.php", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the refresh indicator and progress dialog are both closed, so the
                    // pull gesture does not stay stuck.
                    pListView.onRefreshComplete();
                    dialog.closeProgressDialog();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.d("Not", "msg:" + responseInfo.result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        // The server state decides the branch: "ok" carries rows, "no" means the
                        // list is empty, and "nodata" means no further page.
                        if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
                            pListView.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            List<NoticeBean> noticeBean = JSON.parseArray(jsonArray.toString(), NoticeBean.class);
                            // A null size marks a fresh load (tab switch, pull-down or search), so
                            // existing rows are dropped; a paging request appends after them.
                            if(size==null){
                                noticeBeans.removeAll(noticeBeans);
                            }
                            noticeBeans.addAll(noticeBean);
                            noticeAdapter.notifyDataSetChanged();
                        }else if(jsonObject.getString("state").equalsIgnoreCase("no")){
                            pListView.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }else if(jsonObject.getString("state").equalsIgnoreCase("nodata")){
                            Toast.makeText(NoticeManageActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                            pListView.onRefreshComplete();
                            dialog.closeProgressDialog();
                            return;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // This is reached for "ok", "no", any other state and parse errors alike, so
                    // the refresh indicator is always ended.
                    pListView.onRefreshComplete();
                    dialog.closeProgressDialog();
                }
            });
        }
    }

    // 获取已加载的通知条数
    private String getsize() {
        // Returns the loaded row count as a string for curid, for example "15" with 15 rows, and
        // "0" when the list is null or empty.
        String size = "0";
        if (noticeBeans == null || noticeBeans.size() == 0) {
            return size;
        }
        int i = noticeBeans.size();
        size = String.valueOf(i);
        return size;
    }
}
