/*
 * Loads a gapp's column list from the server, lets the user tick columns as filter conditions, and
 * opens ClientCondActivity with the ticked ones. onCreate reads the gapp id and starts the POST at
 * once. The success callback fills itemBeans, title and tabid, drops the first column named 客户编号,
 * and only then attaches the adapter and the row click listener. Tapping a row flips that bean's
 * select flag in place, and the adapter redraws from the same list, so itemBeans holds all
 * checkbox state. The title-bar button copies the selected columns into GSelectBean objects and
 * passes them on with the gapp id, table id and title.
 */
package com.gartelio.yiqk.gapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.GSelectBean;
import com.gartelio.yiqk.model.GappTableBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private TextView mSelect;
    private String gappid;
    private ListAdapter adapter;
    /**
     * Column beans from the reply; null until a response is parsed, which onClick checks before
     * reading it.
     */
    private List<NewItemBean> itemBeans;
    /**
     * Starts as "" so the title extra is still a string if the reply never sets it.
     */
    private String title = "";
    /**
     * Table id from the reply; null until a response is parsed, and forwarded as gselect_tabid.
     */
    private String tabid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gapp_select);
        mSelect = (TextView) findViewById(R.id.textTitleRight);
        mSelect.setText("选择");
        mSelect.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_select);
        // Read once here and used twice: as a request parameter and as the gselect_id extra for
        // the next screen.
        gappid = getIntent().getStringExtra("gapp_id");
        // The list has no adapter and shows nothing until the response arrives.
        getJson();
    }

    /**
     * Posts flag=1, op=add and the gapp id to the data endpoint and builds the list from the
     * reply. Any JSON or runtime error, such as a missing main object, shows an error dialog and
     * leaves the list without an adapter. The progress dialog is closed on both paths.
     */
    private void getJson() {
        BaseService service = new BaseService(ClientSelectActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("gapp_id", gappid);
        params.addBodyParameter("op", "add");
        String url = "/gapp/gapp_auto/a/data.php";
        service.executePostRequest(url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                LogUtil.d("Sel", "-----" + data.result);
                try {
                    // Parsing with org.json first makes a malformed body throw JSONException; the
                    // text is then passed to fastjson to map onto GappTableBean.
                    JSONObject array = new JSONObject(data.result);
                    GappTableBean bean = JSON.parseObject(array.toString(),
                            GappTableBean.class);
                    title = bean.getMain().getGapp_name();
                    tabid = bean.getMain().getTab_id();
                    itemBeans = bean.getMain().getItem();
                    //去除搜索框中的客户编号
                    for (int j = 0; j < itemBeans.size(); j++) {
                        // equals is called on the column name, so a bean with a null name throws a
                        // NullPointerException, which the RuntimeException handler catches.
                        if (itemBeans.get(j).getCOL_NAME().equals("客户编号")) {
                            itemBeans.remove(j);//集合中原有内容会删除，size会变小，坐标会变化，所以删除第一个就行
                            break;
                        }

                    }
                    // Attached only after itemBeans is set, because getCount reads the list
                    // directly.
                    adapter = new ListAdapter();
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyDialogTool.showSigleDialog(ClientSelectActivity.this, "当前无法查询",
                            "确定", false);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    MyDialogTool.showSigleDialog(ClientSelectActivity.this, "当前无法查询",
                            "确定", false);
                }

                dialog.closeProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.closeProgressDialog();
                Toast.makeText(ClientSelectActivity.this, "连接服务器失败，请稍后重试!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * getItem returns the bean from itemBeans, so the toggle is kept in the shared list, and
     * notifyDataSetChanged redraws the checkbox from it. Example: tapping a row twice sets its
     * flag to true, then back to false.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NewItemBean b = (NewItemBean) parent.getAdapter().getItem(position);
            if (!b.getSelect()) {
                b.setSelect(true);
            } else {
                b.setSelect(false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textTitleRight:
                // Pressed before a reply has been parsed, there is nothing to choose from, so the
                // click is ignored.
                if (itemBeans == null) {
                    break;
                }
                // Selected columns keep list order, not the order in which they were tapped.
                List<GSelectBean> beans = new ArrayList<GSelectBean>();
                for (int i = 0; i < itemBeans.size(); i++) {
                    if (itemBeans.get(i).getSelect()) {
                        GSelectBean bean = new GSelectBean();
                        bean.setName(itemBeans.get(i).getCOL_NAME());
                        bean.setCol_id(itemBeans.get(i).getCOL_ID());
                        bean.setCol_type(itemBeans.get(i).getCOL_TYPE());
                        bean.setCol_ktype(itemBeans.get(i).getCOL_KTYPE());
                        beans.add(bean);
                    }
                }
                // With nothing ticked, a dialog asks for a condition and no screen opens.
                if (beans.size() == 0) {
                    MyDialogTool.showSigleDialog(this, "请选择筛选条件", "确定", false);
                    return;
                }
                Intent intent = new Intent(this, ClientCondActivity.class);
                // The cast works because beans is an ArrayList, which is Serializable; the
                // receiver reads it back under the gselect key.
                intent.putExtra("gselect", (Serializable) beans);
                intent.putExtra("gselect_id", gappid);
                intent.putExtra("gselect_tabid", tabid);
                intent.putExtra("title", title);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows rows straight from itemBeans, with the position used as the row id.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return itemBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and caches its child views in
            // the tag so that recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ClientSelectActivity.this,
                        R.layout.item_checkright_list, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_check_title);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_check_icon);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_check_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is hidden on every bind, recycled rows included.
            holder.imageView.setVisibility(View.GONE);
            holder.name.setText(itemBeans.get(position).getCOL_NAME());
            // Set on every bind from the bean, so a recycled view never keeps the previous row's
            // tick.
            holder.checkBox.setChecked(itemBeans.get(position).getSelect());
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView imageView;
            CheckBox checkBox;
        }

    }
}
