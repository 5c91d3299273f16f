/*
 * Lets the user create a schedule entry, or view and then edit an existing one, and post it to the
 * calendar service. With flag 1, onCreate fills the form from the passed ScheMegBean in read-only
 * mode, and GetGappSchedule fetches the linked record; otherwise a linked record may come from the
 * cached icon map. The right title button first turns read-only mode into editing, then validates
 * and calls SendJson. The ids gapp_id, col_id, col_value and value_id are shared state: they are
 * set from the intent or the server reply, sent with the save, and used by getGapp to open the
 * record.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.ScheduleGappAdapter;
import com.gartelio.yiqk.gapp.ApplyForCreateActivity;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.model.ClientManageBean;
import com.gartelio.yiqk.model.IconBean;
import com.gartelio.yiqk.model.ScheMegBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleNewActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick {
    /**
     * True while the time fields and message can be edited; false after opening an existing entry,
     * until the right title button is tapped once.
     */
    private boolean isput = true;
    //设置接口访问变量的初始值
    private String dtype = "1"; // 1 工作 0个人
    private String app_name;
    /**
     * Null for a new entry; with flag 1 it holds the opened entry's id, which SendJson sends as
     * did.
     */
    private String did; 	//修改不同日程的标识
    private TextView begin_time, end_time;
    private RadioGroup group;
    private RadioButton self, work;
    private EditText message;
    private TextView toptext, righttext;
    /**
     * Cached icon data parsed as a JSON object keyed by gapp id; only the new-entry path reads it.
     */
    private Map<String, Object> map;
    private RelativeLayout mRelativeLayout;
    private ListView mListView;
    private ScheMegBean meg;
    private String gapp_id = "", col_id = "", col_value = "", value_id = ""; // 应用id 、详细信息表、列表名称、详细信息标识id
    /**
     * Is 1 when the screen was opened on an existing entry, as the search screen does; a missing
     * extra gives 0, which is the new-entry path.
     */
    private int flag;//管理日程的修改删除标识

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sche_new);
        // JSON string cached under "icon"; when it is null or empty, a new entry shows no linked
        // record.
        String data = ACache.get(getApplicationContext()).getAsString("icon");
        flag = this.getIntent().getIntExtra("flag", 0);
        meg = (ScheMegBean) getIntent().getSerializableExtra("schedule");
        gapp_id = getIntent().getStringExtra("gapp_id");
        col_id = getIntent().getStringExtra("col_id");
        col_value = getIntent().getStringExtra("col_value");
        value_id = getIntent().getStringExtra("value_id");
        initView();
        // Listeners are attached before the form is filled, so checking a radio button below also
        // runs the group listener and sets dtype to match the stored type.
        initListener();
        if (flag == 1) {
            righttext.setText("编辑");
            // Any type other than the work label is shown as personal.
            if (meg.getDtype().equalsIgnoreCase("工作"))
                work.setChecked(true);
            else
                self.setChecked(true);
            message.setText(meg.getMessage());
            begin_time.setText(meg.getBegin_date());
            end_time.setText(meg.getEnd_date());
            did = meg.getDid();
            // The entry opens read-only: the message is disabled and isput is false, so the time
            // pickers stay closed until editing is switched on.
            message.setEnabled(false);
            isput = false;
            GetGappSchedule(meg.getDid());
        } else if ((!TextUtils.isEmpty(gapp_id)) && (!TextUtils.isEmpty(data))) {
            mRelativeLayout.setVisibility(View.VISIBLE);
            map = JSON.parseObject(data);
            if (map.containsKey(gapp_id)) {
                IconBean bean = JSON.parseObject(map.get(gapp_id).toString(), IconBean.class);
                // Passes this as the MyOnItemClick callback, so the adapter can reach onItemClick
                // at the end of the class.
                mListView.setAdapter(new ScheduleGappAdapter(bean, col_value, this, false, this));
            }
        }

    }

    /**
     * 获取该日程应该是哪种形式管理
     */
    private void GetGappSchedule(String did2) {
        // Posts the entry id to get_connect.php and turns the reply into a one-item linked-record
        // list.
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", did2);
        httpUtils.executePostRequest("/app/calendar/a/get_connect.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.d("Sche",arg0.result);
                try {
                    // The row is shown before parsing and hidden again if any key is missing.
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(arg0.result);
                    IconBean bean = new IconBean();
                    app_name = object.getString("app_name");
                    bean.setName(app_name);
                    bean.setPic(object.getString("pic"));
                    // The three ids and value_id are all read before any of them is assigned, so a
                    // missing key leaves them unchanged; app_name is set earlier and may change
                    // even then.
                    String newGappId = object.getString("gapp_id");
                    String newColId = object.getString("col_id");
                    String newColValue = object.getString("col_value");
                    value_id = object.getString("value_id");
                    gapp_id = newGappId;
                    col_id = newColId;
                    col_value = newColValue;
                    // These values replace the intent values, so a later SendJson or getGapp uses
                    // the server's linkage. No callback is passed here, unlike the new-entry path.
                    mListView.setAdapter(new ScheduleGappAdapter(bean, col_value, ScheduleNewActivity.this, true, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRelativeLayout.setVisibility(View.GONE);
                }
                // This runs after the catch as well, so the progress dialog closes whether or not
                // parsing succeeded.
                dialog.closeProgressDialog();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed request only closes the dialog; the row stays hidden and the ids keep
                // their intent values.
                dialog.closeProgressDialog();
            }
        });
    }

    private void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.sche_text_new));
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText("保存");
        group = (RadioGroup) findViewById(R.id.rg_sche_radiogroup);
        work = (RadioButton) findViewById(R.id.rg_sche_radio0);
        self = (RadioButton) findViewById(R.id.rg_sche_radio1);
        message = (EditText) findViewById(R.id.et_sche_message);
        begin_time = (TextView) findViewById(R.id.tv_sche_begin_time);
        end_time = (TextView) findViewById(R.id.tv_sche_endtime);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_sche_gapp);
        mListView = (ListView) findViewById(R.id.lv_sche_list);
        mListView.setOnItemClickListener(itemClickListener);
    }

    private void initListener() {
        group.setOnCheckedChangeListener(listener);
        righttext.setOnClickListener(this);
        begin_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Opening the linked record is only offered for an existing entry, where gapp_id and
            // app_name come from GetGappSchedule.
            if (flag == 1) {
                getGapp(gapp_id,app_name);
            }
        }
    };

    /**
     * 判断 gapp
     */
    private void getGapp(final String id, final String aname) {
        // Fetches the app's settings, then opens record value_id in either the flow screen or the
        // detail screen.
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("gapp_id", id);
        params.addBodyParameter("type", "getlist");
        httpUtils.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                try {
                    LogUtil.d("APP", data.result);
                    JSONObject object = new JSONObject(data.result);
                    ClientManageBean bean = JSON.parseObject(object.toString(), ClientManageBean.class);
                    Intent intent = new Intent();
                    // A FLOW_STYLE of "1" opens the flow form with its next-app, stop and new
                    // flags; any other value opens the detail view with edit, delete and new
                    // permissions. Both screens get value_id as did.
                    if (bean.getPriv_info().getFLOW_STYLE().equals("1")) {
                        intent.setClass(ScheduleNewActivity.this, ApplyForCreateActivity.class);
                        intent.putExtra("gapp_id", id);
                        intent.putExtra("gapp_name", aname);
                        intent.putExtra("isnew", false);
                        intent.putExtra("FLOW_NEXT_APP", bean.getPriv_info().getFLOW_NEXT_APP());
                        intent.putExtra("FLOW_STOP", bean.getPriv_info().getFLOW_STOP());
                        intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
                        intent.putExtra("did",value_id);
                        intent.putExtra("state",1);
                        startActivity(intent);
                    } else {
                        intent.setClass(ScheduleNewActivity.this, ClientDetailActivity.class);
                        intent.putExtra("gapp_id", id);
                        intent.putExtra("gapp_name", aname);
                        intent.putExtra("did", value_id);
                        intent.putExtra("is_edit", bean.getPriv_info().getIS_EDIT());
                        intent.putExtra("is_delete", bean.getPriv_info().getIS_DELETE());
                        intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON object shows a notice dialog instead of
                    // navigating.
                    MyDialogTool.showSigleDialog(ScheduleNewActivity.this,
                            "本模块暂未开发完毕，部分功能可能受限，请谅解", "确定", false);
                }
                dialog.closeProgressDialog();
            }

            @Override
            public void onFailure(HttpException arg0,
                                  String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(ScheduleNewActivity.this, "网络连接失败，请稍后重试!", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 上传日程数据
     */
    private void SendJson(String flag, String did) {
        // The parameter flag shadows the field flag; here it is the value of the request's flag
        // parameter.
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", flag);
        params.addBodyParameter("did", did);
        params.addBodyParameter("dtype", dtype);
        // Form values are trimmed; the linked ids are sent as they stand, including null or empty
        // when no record is linked.
        params.addBodyParameter("message", message.getText().toString()
                .trim());
        params.addBodyParameter("begin_time", begin_time.getText()
                .toString().trim());
        params.addBodyParameter("end_time", end_time.getText()
                .toString().trim());
        params.addBodyParameter("gapp_id", gapp_id);
        params.addBodyParameter("col_id", col_id);
        params.addBodyParameter("col_value", col_value);
        params.addBodyParameter("value_id", value_id);//详细数据表对应id
        httpUtils.executePostRequest("/app/calendar/add.php", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(ScheduleNewActivity.this,
                                "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.d("sch","----"+arg0.result);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            // Only a state of ok closes this screen through AppManager; any other
                            // state, a missing key or bad JSON shows the save-failed toast and
                            // keeps the form open.
                            if (jsonObject.getString("state").equalsIgnoreCase(
                                    "ok")) {
                                AppManager.getAppManager()
                                        .finishActivity(
                                                ScheduleNewActivity.this);
                            } else {
                                Toast.makeText(ScheduleNewActivity.this,
                                        "保存失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(ScheduleNewActivity.this, "保存失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.closeProgressDialog();
                    }
                }
        );
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sche_begin_time:
                // The time pickers write straight into the text views, and SendJson later reads
                // them back.
                if (isput) {
                    SelectTime mTime = new SelectTime(this);
                    mTime.showTimerPicker(R.layout.dialog_timepicker, begin_time);
                }
                break;
            case R.id.tv_sche_endtime:
                if (isput) {
                    SelectTime mTime = new SelectTime(this);
                    mTime.showTimerPicker(R.layout.dialog_timepicker, end_time);
                }
                break;
            case R.id.textTitleRight:    //保存操作
                // In read-only mode the first tap only unlocks editing and returns without saving.
                if (!isput) {
                    righttext.setText("保存");
                    message.setEnabled(true);
                    isput = true;
                    return;
                }
                if (begin_time.getText().toString().isEmpty() || end_time.getText().toString().isEmpty()) {
                    Toast.makeText(this, "时间不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares parsed milliseconds, so equal times pass. Text that cannot be parsed
                // counts as 0: an unparsable begin is then never greater, while an unparsable end
                // blocks any parsable begin after the epoch.
                if (getStringToDate(begin_time.getText().toString()) > getStringToDate(end_time.getText().toString())) {
                    Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (message.getText().toString().isEmpty()) {
                    Toast.makeText(this, "当前内容为空，请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                //对上报的功能分类操作
                if (flag == 1) {
                    SendJson("app", did);
                } else {
                    SendJson("app", null);
                }
                break;
        }

    }

    // 判断工作与个人
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // The personal button maps to 0; any other checked id, including the work button, maps
            // to 1.
            if (arg1 == self.getId())
                dtype = "0";
            else
                dtype = "1";
        }
    };

    @SuppressLint("SimpleDateFormat")
    public long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//注意月份是MM
        long millis;
        try {
            millis = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = 0L;
        }
        return millis;
    }

    @Override
    public void onItemClick(int id, int position) {
        // Only the row is hidden; the linked ids keep their values and still go out with SendJson.
        mRelativeLayout.setVisibility(View.GONE);
    }
}
