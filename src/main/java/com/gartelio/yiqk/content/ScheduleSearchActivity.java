/*
 * Lists calendar entries from the server and filters them by the typed keyword, opening a tapped
 * entry in ScheduleNewActivity in view mode. onCreate loads the unfiltered list with a null
 * keyword, and each text change empties the shown list and requests again. getJson numbers each
 * request so that only the newest success updates messages and the adapter, which reads the
 * messages field directly.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ScheMegBean;
import com.gartelio.yiqk.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class ScheduleSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout linearLayout;
    private TextView toptext;
    private EditText search;
    private ListView mlistview;
    /**
     * Null until the first successful load. Each "ok" reply to the latest request replaces it;
     * replies to older requests are ignored.
     */
    private List<ScheMegBean> messages;
    /**
     * Incremented by each getJson call; each callback keeps its own number and compares it with
     * the current one.
     */
    private int requestSeq;
    private ScheAdapter scheAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_edittext);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        getJson(null);
    }

    //初始化界面
    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.sche_text_search));
        linearLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        mlistview = (ListView) findViewById(R.id.lv_chooselist);
        search = (EditText) findViewById(R.id.et_search);
        mlistview.setOnItemClickListener(this);
        search.addTextChangedListener(textWatcher);
    }
    //监听键盘输入状态操作
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            // Clears the current list in place and refreshes, so old rows vanish at once while the
            // new request runs; before the first load there is nothing to clear.
            if (messages != null) {
                messages.clear();
                if (scheAdapter != null)
                    scheAdapter.notifyDataSetChanged();
            }
            // Every change sends a request, including one with empty text, which searches with an
            // empty keyword.
            getJson(s.toString());
        }
    };

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ScheduleNewActivity.class);//跳转到新建的界面
        // position indexes messages, which is also the list the adapter shows, so the tapped row
        // and the passed bean match.
        intent.putExtra("schedule", messages.get(position));//把当前获取的数据传出去
        // Flag 1 makes ScheduleNewActivity open the entry read-only and fetch its linked record.
        intent.putExtra("flag", 1); // 表示修改界面
        startActivity(intent);
    }

    /**
     * 初始化数据;
     */
    private void getJson(String e) {
        final int seq = ++requestSeq;
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("ctype", "get");
        params.addBodyParameter("flag", "loadlist");
        params.addBodyParameter("keyword", e);
        httpUtils.executePostRequest("/app/calendar/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        // Failures are not checked against the sequence number, so a failed older
                        // request still shows this toast.
                        Toast.makeText(ScheduleSearchActivity.this,
                                "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // For example, typing a and then ab sends requests 2 and 3; a reply to 2
                        // is dropped whenever it arrives, because requestSeq is already 3.
                        if (seq != requestSeq)
                            return;
                        try {
                            JSONObject mJsonObject = new JSONObject(arg0.result);
                            if ("ok".equalsIgnoreCase(mJsonObject
                                    .getString("state"))) {
                                mlistview.setVisibility(ListView.VISIBLE);
                                linearLayout.setVisibility(LinearLayout.GONE);
                                JSONArray jsonArray = mJsonObject
                                        .getJSONArray("data");
                                // Replaces the list object; the adapter created next reads this
                                // new list.
                                messages = JSON.parseArray(jsonArray.toString(),
                                        ScheMegBean.class);
                                scheAdapter = new ScheAdapter();
                                mlistview.setAdapter(scheAdapter);
                                scheAdapter.notifyDataSetChanged();
                            } else {
                                // Any state other than ok shows the no-data view and leaves
                                // messages as it was.
                                mlistview.setVisibility(ListView.GONE);
                                linearLayout
                                        .setVisibility(LinearLayout.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON leaves the views as they were.
                            e.printStackTrace();
                        }
                    }
                });
    }

    class ScheAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so after messages.clear() it reports 0.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converview, ViewGroup parent) {
            ViewHolder holder;
            if (converview == null) {

                holder = new ViewHolder();
                converview = View.inflate(ScheduleSearchActivity.this,
                        R.layout.item_sche_searchlist, null);
                holder.icon = (ImageView) converview
                        .findViewById(R.id.iv_sche_icon);
                holder.mtitle = (TextView) converview
                        .findViewById(R.id.tv_sche_mtitle);
                holder.time = (TextView) converview
                        .findViewById(R.id.tv_sche_time);
                converview.setTag(holder);
            } else {
                holder = (ViewHolder) converview.getTag();

            }
            ScheMegBean meg = messages.get(position);
            // Only the personal label gets the personal icon; every other type gets the work icon.
            if (meg.getDtype().equalsIgnoreCase("个人")) {
                holder.icon.setBackgroundResource(R.drawable.daily_self);
            } else {
                holder.icon.setBackgroundResource(R.drawable.daily_work);
            }
            holder.mtitle.setText(meg.getMessage());
            holder.time.setText(meg.getBegin_date() + "-" + meg.getEnd_date());

            return converview;
        }
    }

    class ViewHolder {
        ImageView icon;// 类型图标
        TextView mtitle;//标题
        TextView time;// 时间段
    }
}
