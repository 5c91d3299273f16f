/*
 * Shows a to-do screen with up to three lists (mail, notices and approval items) filled from one
 * POST request made when the screen is created. Each non-empty section from the response becomes a
 * list whose first row is a synthetic header holding the section's item count, and these lists
 * back the adapters directly. Tapping a real row either fetches the mail or notice detail and
 * opens a detail screen, or starts ApplyForCreateActivity for an approval item and waits for its
 * result. After either path, removelist drops the row and keeps the header count in step.
 * IsShowTip swaps in the empty-state view once all three lists are hidden.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MessageCenterAdapter;
import com.gartelio.yiqk.gapp.ApplyForCreateActivity;
import com.gartelio.yiqk.model.EmailBean;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.MessageBean;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity {
    private TextView tv_title,tv_xiaozhuoSay;
    private LinearLayout nodata;
    private List<MessageBean> emaillist, noticelist, gapplist;
    private MessageCenterAdapter emailAdapter, gappAdapter,noticeAdapter;
    private MyListView mlv_notice_messageCenter, mlv_gapp_messageCenter;
    private MyListView mlv_mail_messageCenter;
    private ScrollView sv_fava_listview;
    /**
     * Index of the last tapped approval row, set by its click listener and read back in
     * onActivityResult, because the result callback carries no position of its own.
     */
    private int gPosition;
    /**
     * Pool of greeting lines for the helper text; randomSay picks one at setup.
     */
    private String [] strSay= {
            "想见到我么,完成了所有工作我就在这里等你啦~",
            "又见到你啦，好开森！今天是轻松的一天，还是要加油哦~",
            "劳逸要结合,工作久了,别忘了休息一会儿哦~",
            "你好棒啊,工作都已经完成了耶!要开心工作每一天~"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound in setInit before initOnclick attaches listeners to them;
        // sendJson in initData only reads the views once its success callback runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecenter);
        setInit();
        initData();
        initOnclick();

    }

    public void setInit() {
        tv_title= (TextView) findViewById(R.id.textTitleName);
        tv_title.setText("待办工作区");
        nodata= (LinearLayout) findViewById(R.id.linear_nodata);
        tv_xiaozhuoSay= (TextView) findViewById(R.id.tv_xiaozhuoSay);
        // Picked once per creation, so the greeting changes only when the activity is recreated.
        tv_xiaozhuoSay.setText(randomSay());
        sv_fava_listview= (ScrollView) findViewById(R.id.sv_fava_listview);


        mlv_mail_messageCenter = (MyListView) findViewById(R.id.mlv_mail_messageCenter);
        mlv_notice_messageCenter = (MyListView) findViewById(R.id.mlv_notice_messageCenter);
        mlv_gapp_messageCenter = (MyListView) findViewById(R.id.mlv_gapp_messageCenter);


    }

    public void initData() {
        sendJson();
    }

    //对子界面回传的结果进行处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only resultCode 0 is handled, and requestCode is not checked; every launch from
        // enterDetails uses request code 0 anyway. The row removed is whichever approval row was
        // tapped last, as recorded in gPosition.
        switch (resultCode) {
            case 0:
                    // The tip check follows the removal because removelist may have just hidden
                    // the last approval list.
                    removelist("gapp", gPosition);
                    IsShowTip();
                break;
        }

    }


    public void initOnclick() {
        //邮箱待办
        mlv_mail_messageCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              // The position i indexes the list including its header row at 0, which matches the
              // indexes removelist expects.
              MessageBean bean= (MessageBean) adapterView.getAdapter().getItem(i);
                // The header row built in sendJson is never given a did, so this check keeps taps
                // on it from opening anything.
                if (bean.getDid()!=null){
                    enterDetails(bean,i);
                }
            }
        });
        //通知待办
        mlv_notice_messageCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageBean bean= (MessageBean) adapterView.getAdapter().getItem(i);
                if (bean.getDid()!=null){
                    enterDetails(bean,i);
                }
            }
        });
        //gapp待办
        mlv_gapp_messageCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageBean bean= (MessageBean) adapterView.getAdapter().getItem(i);
                if (bean.getDid()!=null){
                    // Stored before launching, since the approval screen reports back only through
                    // onActivityResult.
                    gPosition=i;
                    enterDetails(bean,i);
                }
            }
        });
    }


    public void sendJson(){
        BaseService baseService = new BaseService(this);
        RequestParams params = new RequestParams();
        // Both ids come from saved settings and fall back to an empty string when absent, so the
        // request is still sent without them.
        params.addBodyParameter("pid", Cfg.loadStr(getApplicationContext(),"pid", ""));
        params.addBodyParameter("did", Cfg.loadStr(getApplicationContext(), "did", ""));
        baseService.executePostRequest("/app/task_center/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(MessageCenterActivity.this,"连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                dialog.closeProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("Mes",responseInfo.result);
                // A null body does nothing at all here: no list is built and the progress dialog
                // stays open.
                if (!(responseInfo.result==null)) {
                    try {
                        // A missing section key yields null and only that section is skipped, so
                        // the other sections are still shown.
                        JSONObject objects =new JSONObject(responseInfo.result);
                        JSONArray arraymail = objects.optJSONArray("mail_data");
                        // Each section is built only when its array has at least one entry; an
                        // empty array leaves that list at its earlier visibility, so the
                        // empty-state decision is left to IsShowTip.
                        if (arraymail != null && arraymail.length() != 0) {
                            emaillist = new ArrayList<MessageBean>();
                            JSONArray array = objects.getJSONArray("mail_data");
                            emaillist = JSON.parseArray(array.toString(), MessageBean.class);
                            // Header row for the section: with 3 mail items it gets num 3 and the
                            // first item's image, and after insertion at index 0 the list holds 4
                            // rows.
                            MessageBean bean = new MessageBean();
                            bean.setType("TITLE_EMAIL");
                            bean.setNum(emaillist.size());
                            bean.setImg(emaillist.get(0).getImg());
                            emaillist.add(0, bean);

                            emailAdapter = new MessageCenterAdapter(MessageCenterActivity.this);
                            emailAdapter.setListMessage(emaillist);
                            mlv_mail_messageCenter.setVisibility(View.VISIBLE);
                            mlv_mail_messageCenter.setAdapter(emailAdapter);
                            // Any one non-empty section is enough to show the scroll area and hide
                            // the empty-state view.
                            sv_fava_listview.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        JSONArray arraynotice = objects.optJSONArray("notice_data");
                        if (arraynotice != null && arraynotice.length() != 0) {
                            noticelist = new ArrayList<MessageBean>();
                            JSONArray array = objects.getJSONArray("notice_data");
                            noticelist = JSON.parseArray(array.toString(), MessageBean.class);
                            MessageBean bean = new MessageBean();
                            bean.setType("TITLE_NOTICE");
                            bean.setNum(noticelist.size());
                            bean.setImg(noticelist.get(0).getImg());
                            noticelist.add(0, bean);
                            noticeAdapter = new MessageCenterAdapter(MessageCenterActivity.this);
                            noticeAdapter.setListMessage(noticelist);
                            mlv_notice_messageCenter.setVisibility(View.VISIBLE);
                            mlv_notice_messageCenter.setAdapter(noticeAdapter);
                            sv_fava_listview.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }

                        JSONArray arraygapp = objects.optJSONArray("gapp_data");
                        if (arraygapp != null && arraygapp.length() != 0) {
                            gapplist = new ArrayList<MessageBean>();
                            JSONArray array = objects.getJSONArray("gapp_data");
                            gapplist = JSON.parseArray(array.toString(), MessageBean.class);
                            MessageBean bean = new MessageBean();
                            bean.setType("TITLE_GAPP");
                            bean.setNum(gapplist.size());
                            bean.setImg(gapplist.get(0).getImg());
                            gapplist.add(0, bean);
                            gappAdapter = new MessageCenterAdapter(MessageCenterActivity.this);
                            gappAdapter.setListMessage(gapplist);
                            mlv_gapp_messageCenter.setVisibility(View.VISIBLE);
                            mlv_gapp_messageCenter.setAdapter(gappAdapter);
                            sv_fava_listview.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        // IsShowTip switches to the empty-state view only if all three lists are
                        // GONE, so when no section arrives it depends on the lists' starting
                        // visibility in the layout.
                        IsShowTip();
                        dialog.closeProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.closeProgressDialog();
                        Toast.makeText(MessageCenterActivity.this, "数据加载失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    public void enterDetails(MessageBean bean,int position){
        // Header rows have TITLE_ types and match no branch here. The "mail" and "notice" type
        // strings are passed on as messageType because removelist matches on the same values.
        if(bean.getType().equals("mail")){
            getHttpEmail(bean.getDid(), position, bean.getType());
        }else if (bean.getType().equals("notice")){
            getHttpNotice(bean.getDid(), position, bean.getType());
        }else if (bean.getType().equals("gapp")){
            Intent intent = new Intent();
            intent.setClass(MessageCenterActivity.this, ApplyForCreateActivity.class);

            intent.putExtra("gapp_id", bean.getGid());
            // The approval screen is opened as an existing item (isnew false) at state 0, carrying
            // the flow values of the tapped row.
            intent.putExtra("gapp_name", "主管审批");
            intent.putExtra("isnew", false);
            intent.putExtra("FLOW_NEXT_APP", bean.getFlow_next_app());
            intent.putExtra("did", bean.getDid());
            intent.putExtra("state", 0);
            intent.putExtra("FLOW_STOP", bean.getFlow_stop());
            // Request code 0; the outcome comes back through onActivityResult, which then removes
            // the row at gPosition.
            startActivityForResult(intent, 0);
        }
    }

    public void getHttpEmail(final String did, final  int position, final String messageType){
        BaseService baseService = new BaseService(this);
        RequestParams params = new RequestParams();
        // Asks the server to read the mail with id did; the detail screen receives the mail type
        // as omail.
        params.addBodyParameter("mtype", "rmail");
        params.addBodyParameter("mid", did);
        params.addBodyParameter("sod", "read");
        baseService.executePostRequest("/app/mail/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(MessageCenterActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("Mes",responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    EmailBean emailBean = JSON.parseObject(object.toString(), EmailBean.class);
                    Intent intent = new Intent();
                    intent.setClass(MessageCenterActivity.this, EmailDetailsActivity.class);
                    intent.putExtra("mtype","omail");
                    // getString throws JSONException if fname or fid is missing, which lands in
                    // the catch below and shows the load-failure toast instead of opening the
                    // mail.
                    emailBean.setFrom_name(object.getString("fname"));
                    emailBean.setFrom_uid(object.getString("fid"));
                    intent.putExtra("emailbean", emailBean);
                    // Attachments are parsed and passed only when has_file is exactly "1";
                    // otherwise the detail screen gets no attachment extra.
                    if (emailBean.getHas_file().equals("1")) {
                        JSONArray array = object.getJSONArray("file_info");
                        List<FileBean> list = JSON.parseArray(array.toString(), FileBean.class);
                        intent.putExtra("emailinfo", (Serializable) list);
                    }
                    MessageCenterActivity.this.startActivity(intent);
                    // The row is removed right after the detail screen starts, so it is already
                    // gone when the user comes back. removelist does not run IsShowTip, so
                    // onRestart re-checks the empty state.
                    removelist(messageType, position);
                    dialog.closeProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.closeProgressDialog();
                    Toast.makeText(MessageCenterActivity.this, "数据加载失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void getHttpNotice(final String did, final int position, final String messageType ){
        BaseService baseService = new BaseService(this);
        RequestParams params = new RequestParams();
        // Asks for the notice with id did; unlike the mail response, the notice fields sit under a
        // nested data object.
        params.addBodyParameter("ntype", "get");
        params.addBodyParameter("nid", did);
        baseService.executePostRequest("/app/notice/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(MessageCenterActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    JSONObject objData = object.getJSONObject("data");
                    NoticeBean noticeBean = JSON.parseObject(objData.toString(), NoticeBean.class);
                    Intent intent = new Intent();
                    intent.setClass(MessageCenterActivity.this, NoticeDetailActivity.class);
                    intent.putExtra("noticebean", noticeBean);
                    // JSONObject.get throws JSONException when has_file is absent. The equals test
                    // is true only when the value is the string "1"; a numeric 1 would be an
                    // Integer and skip the attachments.
                    if (objData.get("has_file").equals("1")) {
                        JSONArray arrayFile_info = objData.getJSONArray("file_info");
                        List<FileBean> list1 = JSON.parseArray(arrayFile_info.toString(), FileBean.class);
                        intent.putExtra("noticeinfo", (Serializable) list1);
                    }
                    MessageCenterActivity.this.startActivity(intent);
                    // Removal follows the same order as in getHttpEmail, after the detail screen
                    // has started.
                    removelist(messageType, position);
                    dialog.closeProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.closeProgressDialog();
                    Toast.makeText(MessageCenterActivity.this, "数据加载失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //根据类型，移除相应的条目
    private void removelist(String messageType, int position){
        // A messageType other than mail, notice or gapp changes nothing.
        if (messageType.equals("mail")){
            // The position includes the header at index 0, so it points straight at the tapped
            // row.
            emaillist.remove(position);
            // A size above 1 means the header plus at least one item remains. For example, with
            // header,a,b, removing index 1 leaves header,b and sets the header count to 1.
            if(emaillist.size()>1){
                emaillist.get(0).setNum(emaillist.size() - 1);
                emailAdapter.notifyDataSetChanged();
            }else {
                // Only the header is left, so it is dropped too and the list is hidden rather than
                // refreshed. With header,b, removing index 1 leaves header alone, which is then
                // removed.
                emaillist.remove(0);
                mlv_mail_messageCenter.setVisibility(View.GONE);
            }
        }else if(messageType.equals("notice")){
            noticelist.remove(position);
            if(noticelist.size()>1){
                noticelist.get(0).setNum(noticelist.size() - 1);
                noticeAdapter.notifyDataSetChanged();
            }else {
                noticelist.remove(0);
                mlv_notice_messageCenter.setVisibility(View.GONE);
            }
        }else if(messageType.equals("gapp")){
            gapplist.remove(position);
            if(gapplist.size()>1){
                gapplist.get(0).setNum(gapplist.size() - 1);
                gappAdapter.notifyDataSetChanged();
            }else {
                gapplist.remove(0);
                mlv_gapp_messageCenter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a mail or notice detail screen may have emptied the last visible list,
        // and those paths don't run this check themselves.
        IsShowTip();
    }

    //判断是否显示没有待办数据提示
    public void IsShowTip(){
         // The check only ever switches to the empty-state view and never back; the lists and
         // scroll area are made visible again only in sendJson.
         if(mlv_mail_messageCenter.getVisibility()==View.GONE&&mlv_notice_messageCenter.getVisibility()==View.GONE&&mlv_gapp_messageCenter.getVisibility()==View.GONE){
             sv_fava_listview.setVisibility(View.GONE);
             nodata.setVisibility(View.VISIBLE);
             // Raises the empty-state view above its siblings in the shared parent so it isn't
             // drawn underneath them.
             nodata.bringToFront();
         }
    }

    public String randomSay(){
        Random random=new Random();
        // nextInt gives an index from 0 to length minus 1, here one of the four lines with equal
        // chance.
        int num=random.nextInt(strSay.length);
        return strSay[num];
    }
}
