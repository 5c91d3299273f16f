/*
 * Shows one contact's profile, loaded by uid from the server, and offers actions on it: call,
 * email, private chat, a card screen, and saving to the phone's address book. onCreate reads uid
 * and name from the intent and builds the views. getJson then posts the request and fills the
 * views from the parsed LoginBean kept in bean. Most actions read bean, so onClick ignores them
 * until the response has arrived; chat needs only uid and mName and works at once. Saving runs on
 * a new thread and reports back through handler, which closes the progress dialog.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.LookQrActivity;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ContactsTool;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息界面
 */
public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView icon, sns, smail, iv_zixingCode;
    private ImageView iv_sex;
    private TextView name, sign, phone, wphone, hphone, dname, pname, email, sex, bth, nname;
    private TextView toptext, textTitleRight2, mtv_phone, mtv_email, mtv_sns;
    /**
     * Both come from the launching intent: uid is sent as the request's ouid and is also the chat
     * target, and mName is the chat title.
     */
    private String uid, mName;
    /**
     * Null until getJson succeeds; onClick uses that null as its ready check, and the email, card,
     * call and save actions all read from it.
     */
    private LoginBean bean;
    private ContactsTool tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        uid = getIntent().getStringExtra("uid");
        mName = getIntent().getStringExtra("name");
        initView();
        // Only addContact uses tool, so it must exist before the save action can run.
        tool = new ContactsTool();
        getJson();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    dialog.closeProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.contact_text_info));

        icon = (ImageView) findViewById(R.id.iv_contact_info_icon);
        sns = (ImageView) findViewById(R.id.iv_contact_info_sns);
        smail = (ImageView) findViewById(R.id.iv_contact_info_smail);

        name = (TextView) findViewById(R.id.tv_contact_info_name);
        sign = (TextView) findViewById(R.id.tv_contact_info_sign);
        phone = (TextView) findViewById(R.id.tv_contact_info_phone);
        wphone = (TextView) findViewById(R.id.tv_contact_info_wphone);
        hphone = (TextView) findViewById(R.id.tv_contact_info_hphone);
        dname = (TextView) findViewById(R.id.tv_contact_info_dname);
        pname = (TextView) findViewById(R.id.tv_contact_info_pname);
        email = (TextView) findViewById(R.id.tv_contact_info_email);
        sex = (TextView) findViewById(R.id.tv_contact_info_sex);
        bth = (TextView) findViewById(R.id.tv_contact_info_bth);
        nname = (TextView) findViewById(R.id.tv_contact_info_nname);

        mtv_email = (TextView) findViewById(R.id.mtv_email);
        mtv_phone = (TextView) findViewById(R.id.mtv_phone);
        mtv_sns = (TextView) findViewById(R.id.mtv_sns);
        iv_zixingCode = (ImageView) findViewById(R.id.iv_zixingCode);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);

        textTitleRight2 = (TextView) findViewById(R.id.textTitleRight2);
        textTitleRight2.setText("保存到手机");
        textTitleRight2.setOnClickListener(this);
        sns.setOnClickListener(this);
        smail.setOnClickListener(this);
        phone.setOnClickListener(this);
        wphone.setOnClickListener(this);
        hphone.setOnClickListener(this);
        mtv_email.setOnClickListener(this);
        mtv_phone.setOnClickListener(this);
        mtv_sns.setOnClickListener(this);
        iv_zixingCode.setOnClickListener(this);
    }

    private void getJson() {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("ouid", uid);
        // eid is read from stored preferences and is empty if none was saved.
        params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
        httpUtils.executePostRequest("/app/add_book/a/getuserdata.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.closeProgressDialog();
                        Toast.makeText(ContactInfoActivity.this, "连接服务器失败，请稍后重试!",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtil.d("cont", response.result);
                        try {
                            // Parsing through org.json first means a reply that is not a JSON
                            // object throws JSONException here and goes to the catch, which shows
                            // the same failure toast.
                            JSONObject object = new JSONObject(response.result);
                            bean = JSON.parseObject(object.toString(), LoginBean.class);
                            UtilsTool.imageload(ContactInfoActivity.this, icon, bean.getAvatar());
                            name.setText(bean.getName());
                            sign.setText(bean.getSign());
                            phone.setText(bean.getPhone());
                            wphone.setText(bean.getTel_work());
                            hphone.setText(bean.getTel_home());
                            dname.setText(bean.getDname());
                            pname.setText(bean.getPname());
                            email.setText(bean.getEmail());
                            // Only "1" gives male; any other value, including "0" or an empty
                            // string, shows female. A null sex throws and lands in the catch, and
                            // the fields filled so far keep their text.
                            if (bean.getSex().equalsIgnoreCase("1")) {
                                sex.setText("男");
                                iv_sex.setImageResource(R.drawable.sex_boy);
                            } else {
                                sex.setText("女");
                                iv_sex.setImageResource(R.drawable.sex_girl);
                            }
                            bth.setText(bean.getBirth());
                            nname.setText(bean.getNname());


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ContactInfoActivity.this, "连接服务器失败，请稍后重试!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // This runs after the try, so the dialog opened in onStart closes on
                        // success and on a parse error alike.
                        dialog.closeProgressDialog();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Until bean is loaded, every click other than the two chat controls is dropped.
        if (bean == null && view.getId() != R.id.iv_contact_info_sns && view.getId() != R.id.mtv_sns) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_contact_info_smail:
            case R.id.mtv_email:
                //发送邮件
                ToEmail();
                break;
            case R.id.iv_contact_info_sns:
            case R.id.mtv_sns:
                //发起会话
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(ContactInfoActivity.this, uid, mName);
                }
                break;
            case R.id.textTitleRight2:
                setdialog();
                break;

            case R.id.tv_contact_info_phone:
                //拨打电话
                if (!bean.getPhone().isEmpty()) {
                    MyDialog(bean.getPhone());
                }
                break;
            case R.id.mtv_phone:
                //拨打电话
                if (!bean.getPhone().isEmpty()) {
                    MyDialog(bean.getPhone());
                }
                break;
            case R.id.tv_contact_info_wphone:
                //拨打电话
                if (!bean.getTel_work().isEmpty()) {
                    MyDialog(bean.getTel_work());
                }
                break;

            // hphone shows the home number from bean, and tapping it reads the same number.
            case R.id.tv_contact_info_hphone:
                // 拨打电话
                if (!bean.getTel_home().isEmpty()) {
                    MyDialog(bean.getTel_home());
                }
                break;

            case R.id.iv_zixingCode:
                // 个人名片
                Bundle bundle = new Bundle();   // 创建Bundle对象
                bundle.putSerializable("contactData", bean);   //装入数据
                // LookQrActivity receives flag 10 and the serialized bean under contactData from
                // this screen.
                startActivity(new Intent(this, LookQrActivity.class).putExtra("flag", 10).putExtras(bundle));
                break;


        }
    }

    private void ToEmail() {
        // Opens the email composer addressed to this contact, passing chooseintent 2 with bean's
        // uid and name; onClick reaches it only after bean is loaded.
        Intent mIntent = new Intent(this, EmailWriteActivity.class);
        mIntent.putExtra("chooseintent", 2);
        mIntent.putExtra("user_id", bean.getUid());
        mIntent.putExtra("user_name", bean.getName());
        startActivity(mIntent);
    }

    //保存联系人至手机通讯录
    public void addContact() {
        // The drawing cache must be enabled for getDrawingCache to return the icon's current
        // image. createBitmap makes the Bitmap handed to the thread, and the cache is turned off
        // again right after.
        icon.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(icon.getDrawingCache());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 101;
                try {
                    tool.saveContactSafe(bean, ContactInfoActivity.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent after the try, so the progress dialog closes whether the
                // save succeeds or throws an Exception.
                handler.sendMessage(message);
            }
        };
        icon.setDrawingCacheEnabled(false);
        // The runnable runs on a background thread; message 101 is then handled on the UI thread.
        new Thread(runnable).start();
    }

    /**
     * Shows a dialog titled by contact_text_tip with the given number as its only item. Tapping
     * that item starts ACTION_CALL with a tel: URI, which dials directly and needs the CALL_PHONE
     * permission.
     */
    private void MyDialog(final String phone) {
        String sendfailed = getString(R.string.contact_text_tip);
        String[] items = {phone};
        MyDialogTool.showCustomDialog(this, sendfailed, items,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int pos,
                                            long id) {
                        // 拨打电话
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Asks whether to add the contact to the local address book. Confirm shows the progress dialog
     * and starts addContact, which closes it through handler; cancel does nothing.
     */
    public void setdialog() {
        MyDialogTool.showCustomDialog(this, "是否添加至本地通讯录？",
                new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        // 保存至手机系统通讯
                        dialog.showProgressDialog();
                        addContact();
                    }

                    @Override
                    public void setOnCancelListener() {
                    }
                });
    }
}
