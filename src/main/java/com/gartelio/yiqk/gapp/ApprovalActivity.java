/*
 * Screen for passing an approval item on to a next handler or ending its flow. onCreate runs
 * initView, setData and setListener in that order. setData reads the intent's ApplyForBean and the
 * pipe-separated FLOW_NEXT_APP and FLOW_STOP strings, picks which radio buttons and SMS check
 * boxes show, and builds the parallel strings/ids arrays of candidates with the booleans list of
 * their selection state. Recordings collect in mList through the record button's listener. On
 * confirm, onClick finds the selected candidate and requestData posts the form and voice files to
 * turn.php, finishing this screen when the server answers state "ok".
 */
package com.gartelio.yiqk.gapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.VoiceAdapter;
import com.gartelio.yiqk.model.ApplyForBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.model.VoiceBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.AudioRecorder;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.view.AudioRecordButton;
import com.gartelio.yiqk.view.MyListView;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener {


    /**
     * mOK is the title bar's right-hand text used as the submit button; its label follows the
     * chosen radio button.
     */
    private TextView mTitle, mOK , next_person;
    private ImageView mBack;
    /**
     * Candidate names; ids and booleans are matched to it by index, so all three must keep the
     * same length.
     */
    private String[] strings;
    private String[] ids;
    private String next_id ,  next_name ;
    private EditText mEditText;
    private MyListView mListView, mVoicelv;
    private AudioRecorder audioRecorder;
    private RadioGroup rg;
    private RadioButton rb_next_step  , rb_end ;
    /**
     * One selection flag per candidate; the row click handler keeps at most one of them true.
     */
    private ArrayList<Boolean> booleans;
    /**
     * FLOW_STOP equal to "1" means this step may end the flow, which also changes where the SMS
     * flags sit in split.
     */
    private String FLOW_NEXT_APP, FLOW_STOP;
    /**
     * Also read by requestData for curgid (index 1) and the next step number (before the comma in
     * index 0).
     */
    private String[] split;
    private AudioRecordButton recordButton;
    /**
     * Recordings in recording order; requestData uploads them as file0, file1 and so on.
     */
    private ArrayList<VoiceBean> mList;
    private VoiceAdapter adapter;
    /**
     * SMS reminder options; requestData packs their states into the sms parameter.
     */
    private CheckBox mNext, mFirst, mAll;
    private ApplyForBean applyForBean;
    private MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoval);
        initView();
        setData();
        setListener();
    }

    /**
     * Runs after setData, which creates mList and the voice adapter that the record listener uses.
     */
    private void setListener() {
        mOK.setOnClickListener(this);
        mBack.setOnClickListener(this);
        //单选按钮的点击事件
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
               //根据不同的选择进行不同的布局
                if (i == R.id.approval_next_step) {
                    mListView.setVisibility(View.VISIBLE);
                    next_person.setVisibility(View.VISIBLE);
                    mOK.setText("转交");
                } else {
                    mListView.setVisibility(View.GONE);
                    next_person.setVisibility(View.GONE);
                    mOK.setText("结束此流程");
                }
            }
        });
        //录音按钮录音结束的监听器
        recordButton.setRecordListener(new AudioRecordButton.RecordListener() {
            @Override
            public void recordEnd() {
                //得到录音的路径
                String path = audioRecorder.getPath();
                VoiceBean bean = new VoiceBean();
                bean.setPath(path);
                //得到录音时间
                bean.setTime(Math.round(recordButton.getRecodeTime()) + "”");
                //添加到listview中
                mList.add(bean);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Expects the intent extras "data", "FLOW_NEXT_APP" and "FLOW_STOP".
     */
    private void setData() {

       //得到传递的对象
        applyForBean = (ApplyForBean) getIntent().getSerializableExtra("data");
        //加载进度框
        myProgressDialog = new MyProgressDialog(this, getResources().getString(R.string.loadsend));
        //得到FLOW_NEXT_APP的字符串
        FLOW_NEXT_APP = getIntent().getStringExtra("FLOW_NEXT_APP");
        // FLOW_STOP字符串
        FLOW_STOP = getIntent().getStringExtra("FLOW_STOP");
        //通过“|”截取FLOW_NEXT_APP,
        // 下标值为： 0：下一步编号,下一步名称 ; 1：curgid ; 2: 人员id ; 3: 人员姓名 ; 之后为短信提醒的选项
        split = FLOW_NEXT_APP.split("\\|");
        //当FLOW_STOP 为1 的时候是 结束此流程
        if (FLOW_STOP.equals("1")) {
            rb_end.setChecked(true);
            mListView.setVisibility(View.GONE);
            next_person.setVisibility(View.GONE);
            mOK.setText("结束此流程");
        } else {
            //不能结束此流程时隐藏结束按钮
            rb_end.setVisibility(View.GONE);
            mOK.setText("确认");
        }
        // split[0] holds "number,name" and the label shows the name. This runs after the FLOW_STOP
        // block, so when both options exist the next step is preselected and the button reads 确认.
        if (!TextUtils.isEmpty(split[0])) {
            rb_next_step.setText( split[0].split(",")[1]);
            rb_next_step.setChecked(true);
            mListView.setVisibility(View.VISIBLE);
            next_person.setVisibility(View.VISIBLE);
            mOK.setText("确认");
        } else {
            rb_next_step.setVisibility(View.GONE);
        }
        //当结束此流程的时候 只有两个选项
        if (FLOW_STOP.equals("1")) {
            mNext.setVisibility(View.GONE);
            if (split[4].equals("1")) {
                mFirst.setChecked(true);
            }
            if (split[5].equals("1")) {
                mAll.setChecked(true);
            }
        } else {
            //元素为1 的时候 选中对应的选项
            if (split[4].equals("1")) {
                mNext.setChecked(true);
            }
            if (split[5].equals("1")) {
                mFirst.setChecked(true);
            }
            if (split[6].equals("1")) {
                mAll.setChecked(true);
            }
        }
       //声音的List
        mList = new ArrayList<VoiceBean>();
        // 录音列表的适配器
        adapter = new VoiceAdapter(mList,this);
       //进行VoiceAdapter的设置
        mVoicelv.setAdapter(adapter);

        //判断下一个转交人是否存在 !存在 执行if
        if (TextUtils.isEmpty(split[3])) {
            //从ACache缓存的通讯录中读取用户列表
            List<UserBean> userBeans = JSON.parseArray(ACache.get(getApplicationContext()).getAsString("addressbook"), UserBean.class);
            if (userBeans == null) {
                userBeans = new ArrayList<>();
            }
            //加载保存着当前用户的部门id
            String department = Cfg.loadStr(getApplicationContext(), "did", "");
            // Two passes over the cached address book: the first counts same-department users so
            // the arrays get their exact size, the second fills them. Without a cached
            // "addressbook" entry they stay empty.
            int i, j = 0;
            //判断有多少个人在相同的部门
            for (i = 0; i < userBeans.size(); i++) {
                if (userBeans.get(i).getDid().equals(department)) {
                    j++;
                }
            }
            //创建出有相同部门的人的姓名数组和id数组
            strings = new String[j];
            ids = new String[j];
            j = 0;
            //收集相同部门人的姓名和id
            for (i = 0; i < userBeans.size(); i++) {
                if (userBeans.get(i).getDid().equals(department)) {
                    strings[j] = userBeans.get(i).getName();
                    ids[j] = userBeans.get(i).getUid();
                    j++;
                }
            }
            //否则代表下一个人是存在的直接截取存到数组中
        } else {
            // Names and ids are comma lists matched by position, e.g. names "A,B" with ids "7,9"
            // give A→7 and B→9.
            strings= split[3].split(",");
            ids = split[2].split(",");
        }
        //创建一个boolean 的集合
        booleans = new ArrayList<Boolean>();
        //如果只有一个人 添加一个true 否则 添加多个false
        if (strings.length == 1) {
            booleans.add(true);
        } else {
            for (int i = 0; i < strings.length; i++) {
                booleans.add(false);
            }
        }

        //加载ListAdapter
        ListAdapter adapter = new ListAdapter();
        //进行设置
        mListView.setAdapter(adapter);
    }


    //开始获取布局
    private void initView() {
        mOK = (TextView) findViewById(R.id.textTitleRight2);
        rg = (RadioGroup) findViewById(R.id.approval_rg);
        //下一步人员的单选按钮
        rb_next_step = (RadioButton) findViewById(R.id.approval_next_step);
        //结束此流程的单选按钮
        rb_end =(RadioButton) findViewById(R.id.approval_end);
        next_person = (TextView) findViewById(R.id.approval_next_person);
        recordButton = (AudioRecordButton) findViewById(R.id.approval_record_btn);
        mBack = (ImageView) findViewById(R.id.imageTitleBack);
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mNext = (CheckBox) findViewById(R.id.approval_cb_banli);
        mFirst = (CheckBox) findViewById(R.id.approval_cb_shenqing);
        mAll = (CheckBox) findViewById(R.id.approval_cb_all);
        mListView = (MyListView) findViewById(R.id.approval_lv);
        mVoicelv = (MyListView) findViewById(R.id.approval_lv1);
        mEditText = (EditText) findViewById(R.id.approval_countersign_idea);
        // Everything below only prepares views; data comes from setData.
        mTitle.setText("转交下一步");
       //准备录音器audioRecorder的对象
        audioRecorder = new AudioRecorder();
        //允许父控件拦截列表的触摸事件
        mListView.requestDisallowInterceptTouchEvent(false);
       //设置audioRecorder
        recordButton.setAudioRecord(audioRecorder);
        //录音按钮的父控件不拦截点击事件
        recordButton.getParent().requestDisallowInterceptTouchEvent(true);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击OK ，进行转交
            //如果选择的是下一步，找到选中的人员并请求数据
            //如果选择的是结束此流程，则请求结束
            case R.id.textTitleRight2:
                // The loop stops at the first true flag. If none is set, i ends equal to
                // booleans.size() and the toast asks for a person. With neither radio button
                // checked nothing is sent.
                if (rb_next_step.isChecked()) {
                    int i;
                    for (i = 0; i < booleans.size(); i++) {
                        if (booleans.get(i) == true) {
                            //得到选中的人的id,name
                            next_id = ids[i];
                            next_name = strings[i];
                            //请求数据
                            requestData("1");
                            break;
                        }
                    }
                    if (i >= booleans.size()) {
                        Toast.makeText(this, "请选择下一步人员", Toast.LENGTH_SHORT).show();
                    }
                } else if (rb_end.isChecked()) {
                    requestData("2");
                }
                break;

            //点击左上角的返回
            case R.id.imageTitleBack:

                // Both back paths return RESULT_OK, while a successful submit returns result code
                // 1.
                setResult(RESULT_OK);
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }

    //重写Back 键，设置返回结果并结束当前界面
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }


    //请求数据

    private void requestData(String flag) {
        // flag "1" hands over to next_id/next_name and flag "2" ends the flow; both send the same
        // item fields and curgid.
        BaseService baseHttp = new BaseService(this);
        //创建请求体
        RequestParams params = new RequestParams();

        //放入必传的key-value对
        params.addBodyParameter("flag", flag);
        params.addBodyParameter("fgid", applyForBean.getFgid());
        params.addBodyParameter("sid", applyForBean.getSid());
        params.addBodyParameter("step", applyForBean.getStep());
        params.addBodyParameter("mdid", applyForBean.getId());
        params.addBodyParameter("curgid", split[1]);
        //flag为2，结束此流程，下一步参数传递为“”；为1的时候，转交给选中的人员
        if (flag.equals("2")) {
            params.addBodyParameter("next_app", "");
            params.addBodyParameter("next_app_user", "");
            params.addBodyParameter("next_app_name", "");
        } else {
            params.addBodyParameter("next_app_user", next_id);
            // The next step number is the part of split[0] before the comma.
            params.addBodyParameter("next_app", split[0].split(",")[0]);
            params.addBodyParameter("next_app_name", next_name);
        }
        //收集当前录音集合中语音的文件和时间
        StringBuilder builder1 = new StringBuilder();
        // Each clip goes as a file part; aud_time lists their durations in the same order, e.g.
        // clips "4”" and "12”" give "4,12". aud_time is left out when there are no recordings.
        for (int i = 0; i < mList.size(); i++) {
            params.addBodyParameter("file" + i, new File(mList.get(i).getPath()));
            if (i == mList.size() - 1) {
                builder1.append(mList.get(i).getTime().replace("”", ""));
            } else {
                builder1.append(mList.get(i).getTime().replace("”", "") + ",");
            }
        }
        if (builder1.length() > 0) {
            params.addBodyParameter("aud_time", builder1.toString());
        }
        // sms always holds three comma-separated flags. Without the next-handler box the order is
        // applicant, all, then a fixed 0 (applicant only gives "1,0,0"); otherwise it is next
        // handler, applicant, all (next handler and all gives "1,0,1").
        StringBuilder builder = new StringBuilder();
        if (FLOW_STOP.equals("1")) {
            if (mFirst.isChecked()) {
                builder.append("1,");
            } else {
                builder.append("0,");
            }
            if (mAll.isChecked()) {
                builder.append("1,");
            } else {
                builder.append("0,");
            }
            builder.append("0");
        } else {
            if (mNext.isChecked()) {
                builder.append("1,");
            } else {
                builder.append("0,");
            }
            if (mFirst.isChecked()) {
                builder.append("1,");
            } else {
                builder.append("0,");
            }
            if (mAll.isChecked()) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        //收集 转发到对应的信息 的 状态字符串值
        params.addBodyParameter("sms", builder.toString());

        // The opinion text is sent only when something was typed.
        if (!TextUtils.isEmpty(mEditText.getText().toString())) {
            params.addBodyParameter("view", mEditText.getText().toString());
        }
        baseHttp.executePostRequest("/gapp/gapp_auto/a/turn.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The dialog opened here is closed in both onSuccess and onFailure.
                myProgressDialog.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                myProgressDialog.closeProgressDialog();
                try {
                    // The reply must be a JSON object with a "state" key. A different state,
                    // unparsable text or a missing key all end in the same failure toast.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String state = jsonObject.getString("state");
                    if (state.equals("ok")) {
                        //和上个Activity的回调方法相同
                        setResult(1);
                        // AppManager is asked to finish the creating screen too before this one
                        // closes.
                        AppManager.getAppManager().finishActivity(ApplyForCreateActivity.class);
                        AppManager.getAppManager().finishActivity(ApprovalActivity.this);
                    } else {
                        Toast.makeText(ApprovalActivity.this, "转交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ApprovalActivity.this, "转交失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                myProgressDialog.closeProgressDialog();
                Toast.makeText(ApprovalActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }


   //内部类ListAdapter
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag instead of inflating again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ApprovalActivity.this, R.layout.item_checkleft_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_chooseitem_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(strings[position]);
            holder.checkBox.setChecked(booleans.get(position));
            // The listener is set on every bind, so position always names the row currently shown.
            // A tap flips that row and clears the rest, so tapping the selected row leaves nobody
            // chosen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < booleans.size(); i++) {
                        if (i == position) {
                            booleans.set(i, !booleans.get(i));
                        } else {
                            booleans.set(i, false);
                        }
                    }
                    //直接调用通知更新
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
        class ViewHolder {
            TextView name;
            CheckBox checkBox;
        }
    }

}
