/*
 * Composes an email in one of several modes (new, reply, reply-all, forward, prefilled recipient,
 * or editing a draft), chosen by the integer extra "chooseintent" that onCreate reads. onCreate
 * fills the recipient and CC lists, subject, body and attachment list from the intent. For reply
 * and forward it also loads the original message into a WebView from the stored host and token.
 * Chooser screens opened with startActivityForResult return users, files and photos to
 * onActivityResult, which updates the shared lists and redraws the name chips through initreceiver
 * and initcopy. Sending and draft saving both pass through Judge, which checks the fields in a
 * fixed order and then calls SendEmail to post the form to /app/mail/a/add.php.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.model.EmailBean;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  邮箱写邮件 转发 回复等
 */

public class EmailWriteActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick {
    private LinearLayout linearLayout;
    private TextView toptext, righttext;
    private LinearLayout receivelayout1, receivelayout2, receivelayout3, receivelayout4, receivelayout5, receivelayout6,
            original_email_layout;//收件人和抄送人 根据布局需求
    private EditText editSubject, editContent;
    private WebView webview;
    /**
     * Recipient list in display order; each chip's tag is its index here, which removereceiver
     * uses to delete, and SendEmail joins the uids in this order.
     */
    private List<UserBean> userBeanPeo = new ArrayList<UserBean>();//收件人集合
    /**
     * CC list, handled like the recipient list but drawn by initcopy and removed through
     * removecopy.
     */
    private List<UserBean> userBeanCopyPeo = new ArrayList<UserBean>();//抄送人集合
    /**
     * Mode read from the intent: 1 reply, 2 prefilled recipient, 3 forward, 5 draft edit, 6
     * reply-all; 0 and 4 leave a blank form. It also controls whether chips can be removed and
     * whether "mid" is posted.
     */
    private int chooseintent = 0;
    private EmailBean emailBean;
    private boolean isForward = false;// 判断是否转发邮件
    private boolean isReplay = false;// 判断是否回复邮箱
    private boolean isReplayAll = false;// 判断是否是回复全部邮箱
    private String host;
    /**
     * Posted as the "sflag" parameter: "1" when the send button is used, switched to "0" by Judge
     * when the back-key path saves a draft.
     */
    private String sflag = "1";//判断是否存草稿
    /**
     * Each entry holds "fileName" and "filePath"; entries that came from a draft also hold
     * "fileId". SendEmail sends "fileId" entries by id and uploads the rest as files.
     */
    private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
    /**
     * Name of the photo the camera is asked to write; it is kept in the saved instance state so
     * the 1001 result can still find the file if the screen was recreated while the camera was
     * open.
     */
    private String FileName;
    private GridView attachGridView;
    private MyAttachAdapter attachAdapter;
    private RelativeLayout attachLayout;
    private TextView attachTxt;
    private Button btnattachhide, btnattachshow;
    /**
     * True while the save dialog was opened by the back key, so that cancelling that dialog closes
     * the screen instead of only dismissing it.
     */
    private boolean isonkeydown = false;
    /**
     * Set before Judge runs: false for the send button, true for the back-key draft path, where it
     * makes Judge post with sflag "0".
     */
    private boolean issave = false;//在saveomail 判断是保存和发送
    /**
     * Once the user has been warned about an empty subject or body and confirmed, these flags let
     * the next Judge call skip that warning.
     */
    private boolean istitlenull = false, ismessagenull = false;//判断标题和内容是否为空
    private List<FileBean> filebeans;
    /**
     * Only "omail" (case-insensitive) changes the request, adding draft-edit parameters in
     * SendEmail; it is null unless the screen was opened in mode 5.
     */
    private String mtype;//判断是omail还是email

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_write);
        // Restores the pending camera file name after recreation so onActivityResult can locate
        // the captured photo.
        if (savedInstanceState != null) {
            FileName = savedInstanceState.getString("FileName");
        }
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The container takes focus on launch so neither EditText starts focused; tapping it later
        // hides the keyboard in onClick.
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();
        linearLayout.setOnClickListener(this);
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.email_text_write));
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText("发送");
        righttext.setOnClickListener(this);
        receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        receivelayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
        receivelayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
        receivelayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
        original_email_layout = (LinearLayout) findViewById(R.id.original_email_layout);
        editSubject = (EditText) findViewById(R.id.editSubject);
        editContent = (EditText) findViewById(R.id.editContent);
        // The body starts with the email_from text; onKeyDown and Judge compare the body against
        // this same string to treat it as unedited.
        editContent.setText(getString(R.string.email_from));
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        attachTxt = (TextView) findViewById(R.id.attachTxt);
        btnattachhide = (Button) findViewById(R.id.btn_email_attachhide);
        btnattachshow = (Button) findViewById(R.id.btn_email_attachshow);
        attachGridView = (GridView) findViewById(R.id.linearLayout7);
        // The adapter is built on attachList itself, so list edits show up after
        // notifyDataSetChanged; passing this routes the delete icon clicks to onItemClick.
        attachAdapter = new MyAttachAdapter(EmailWriteActivity.this, attachList, this, true);
        attachGridView.setAdapter(attachAdapter);
        // Label reads the attachment count followed by the afile string, for example "0" plus that
        // text for a new email.
        attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
        //原邮件
        webview = (WebView) findViewById(R.id.original_content);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置只适应屏幕，不能左右滑动
        webview.getSettings().setSupportZoom(true);//设置支持缩放
        webview.getSettings().setBuiltInZoomControls(true);//设置内置缩放控件
        // JavaScript is enabled for the original message page shown below the editor.
        webview.getSettings().setJavaScriptEnabled(true);
        // 1.回复 2.添加收件人 3.转发
        final Intent intent = getIntent();
        // Missing extra gives 0, a blank compose form.
        chooseintent = intent.getIntExtra("chooseintent", 0);
        host = Cfg.loadStr(EmailWriteActivity.this, "host", "");
        // Reply: the original sender becomes the only recipient, the add-recipient button is
        // hidden, and initreceiver leaves these chips without a remove listener.
        if (chooseintent == 1) {
            emailBean = (EmailBean) intent.getSerializableExtra("reply");
            // 设置标题
            toptext.setText(getString(R.string.reply));
            editSubject.setText("Re:" + emailBean.getMtitle());
            // 添加回复人
            UserBean userBean = new UserBean();
            userBean.setUid(emailBean.getFrom_uid());
            userBean.setName(emailBean.getFrom_name());
            userBeanPeo.add(0, userBean);
            findViewById(R.id.btn_email_addreceive).setVisibility(View.GONE);
            //原邮件 dtype: re:回复，fw:转发
            original_email_layout.setVisibility(View.VISIBLE);
            // Builds, for example, host + "/app/mail/a/message.php?token=T&mid=M&dtype=re" with
            // the stored token and the message id.
            webview.loadUrl(host + "/app/mail/a/message.php?" + "token=" + Cfg.loadStr(EmailWriteActivity.this, "tokens", "")
                    + "&mid=" + emailBean.getMid() + "&dtype=re");
            isReplay = true;
            initreceiver();
        } else if (chooseintent == 2) {
            // Mode 2 reads the name and id of one user from the launching intent and shows them as
            // the single recipient.
            final Intent fromIntent = getIntent();
            UserBean userBean = new UserBean();
            userBean.setName(fromIntent.getStringExtra("user_name"));
            userBean.setUid(fromIntent.getStringExtra("user_id"));
            userBeanPeo.add(userBean);
            initreceiver();
        } else if (chooseintent == 3) {
            // Forward: the subject gets "Fw:" and the original is shown, but no recipients are
            // filled in, so the user must add them before Judge will send.
            emailBean = (EmailBean) intent.getSerializableExtra("forward");
            // 设置标题
            toptext.setText(getString(R.string.forward));
            editSubject.setText("Fw:" + emailBean.getMtitle());
            //原邮件  dtype: re:回复，fw:转发
            original_email_layout.setVisibility(View.VISIBLE);
            webview.loadUrl(host + "/app/mail/a/message.php?" + "token=" + Cfg.loadStr(getApplicationContext(), "tokens", "")
                    + "&mid=" + emailBean.getMid() + "&dtype=fw");
            isForward = true;
        } else if (chooseintent == 4) {
        } else if (chooseintent == 5) {
            // Draft edit: subject, body, recipients, CC and attachments all come from the passed
            // bean and file list.
            emailBean = (EmailBean) intent.getSerializableExtra("emailbean");
            mtype = intent.getStringExtra("mtype");
            filebeans = (List<FileBean>) intent.getSerializableExtra("emailinfo");
            editSubject.setText(emailBean.getMtitle());
            editContent.setText(emailBean.getMessage());
            //接收人
            String[] tid_str = emailBean.getTid_str().equals("") ? new String[0] : emailBean.getTid_str().split(",");
            String[] tname_str = emailBean.getTname_str().split(",");
            //抄送人
            String[] cid_str = emailBean.getCid_str().equals("") ? new String[0] : emailBean.getCid_str().split(",");
            String[] cname_str = emailBean.getCname_str().split(",");
            // Ids and names are paired by position, e.g. tid "7,9" with tname "Ann,Bo" gives users
            // (7, Ann) and (9, Bo).
            for (int i = 0; i < tid_str.length; i++) {
                UserBean userBean = new UserBean();
                userBean.setUid(tid_str[i]);
                userBean.setName(tname_str[i]);
                userBeanPeo.add(i, userBean);
            }
            for (int i = 0; i < cid_str.length; i++) {
                UserBean userBean = new UserBean();
                userBean.setUid(cid_str[i]);
                userBean.setName(cname_str[i]);
                userBeanCopyPeo.add(i, userBean);
            }
            // Chips are drawn only when the stored id string is non-empty.
            if (!emailBean.getTid_str().equals("")) {
                initreceiver();
            }
            if (!emailBean.getCid_str().equals("")) {
                initcopy();
            }
            // Each draft attachment keeps its server id as "fileId", so SendEmail lists it in
            // send_file_id instead of uploading it again.
            if (filebeans != null) {
                for (int i = 0; i < filebeans.size(); i++) {
                    Map<String, String> attachMap = new HashMap<String, String>();
                    attachMap.put("fileName", filebeans.get(i).getFile_name());
                    attachMap.put("filePath", filebeans.get(i).getFile_real_path());
                    attachMap.put("fileId", filebeans.get(i).getFile_id());
                    attachList.add(attachMap);
                }
                // After refreshing, the attachment area is shown only when the list has entries,
                // and the count label is updated either way.
                attachAdapter.notifyDataSetChanged();
                if (attachList.size() > 0) {
                    attachLayout.setVisibility(View.VISIBLE);
                    attachGridView.setVisibility(View.VISIBLE);
                }
                attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
            }
        } else if (chooseintent == 6) {
            // Reply-all: the sender is added first, then every original recipient whose id differs
            // from the stored own "uid".
            emailBean = (EmailBean) intent.getSerializableExtra("replyAll");
            toptext.setText(getString(R.string.replyAll));
            editSubject.setText("Re:" + emailBean.getMtitle());

            UserBean userBean = new UserBean();
            userBean.setUid(emailBean.getFrom_uid());
            userBean.setName(emailBean.getFrom_name());
            userBeanPeo.add(userBean);
            String[] tid = emailBean.getTid_str().split(",");
            String[] tname = emailBean.getTname_str().split(",");
            for (int i = 0; i < tid.length; i++) {//添加除自己以外的其他收件人
                if (!tid[i].equals(Cfg.loadStr(EmailWriteActivity.this, "uid", ""))) {
                    UserBean user = new UserBean();
                    user.setUid(tid[i]);
                    user.setName(tname[i]);
                    userBeanPeo.add(user);
                }
            }
            // Passing the list through a HashSet drops duplicates by UserBean's equals and
            // hashCode; the refilled list follows the set's iteration order, so the sender need
            // not stay first.
            HashSet<UserBean> h = new HashSet<UserBean>(userBeanPeo);
            userBeanPeo.clear();
            userBeanPeo.addAll(h);
            String[] cid = emailBean.getCid_str().equals("") ? new String[0] : emailBean.getCid_str().split(",");
            String[] cname = emailBean.getCname_str().split(",");
            // CC entries skip the own uid but are not deduplicated.
            for (int i = 0; i < cid.length; i++) {//添加除自己以外的其他抄送人
                if (!cid[i].equals(Cfg.loadStr(EmailWriteActivity.this, "uid", ""))) {
                    UserBean user = new UserBean();
                    user.setUid(cid[i]);
                    user.setName(cname[i]);
                    userBeanCopyPeo.add(user);
                }
            }
            //原邮件
            original_email_layout.setVisibility(View.VISIBLE);
            webview.loadUrl(host + "/app/mail/a/message.php?" + "token=" + Cfg.loadStr(getApplicationContext(), "tokens", "")
                    + "&mid=" + emailBean.getMid() + "&dtype=re");
            isReplayAll = true;
            initreceiver();
            initcopy();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background closes the soft keyboard.
            case R.id.linearLayout:
                // 定义方法并隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.textTitleRight:
                // The send button resets both flags to the send case before validation, which
                // matters if an earlier back-key attempt set them to the draft case.
                issave = false;
                sflag = "1";
                Judge();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int id, final int position) {
        switch (id) {
            // Delete icon on an attachment: after confirmation the entry at that position is
            // removed and the count refreshed; the area hides once the list is empty.
            case R.id.iv_file_del:
                MyDialogTool.showCustomDialog(EmailWriteActivity.this, getResources().getString(R.string.email_delete_photo), new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        attachList.remove(position);
                        attachAdapter.notifyDataSetChanged();
                        attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                        if (attachList.size() == 0) {
                            attachLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void setOnCancelListener() {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file name across recreation; it is read back in onCreate.
        outState.putString("FileName", FileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //照片路径回传
        if (resultCode == 5) {
            String picturePath = data.getStringExtra("path");
            Map<String, String> attachMap = new HashMap<String, String>();
            attachMap.put("fileName", picturePath.substring(picturePath.lastIndexOf("/") + 1));
            attachMap.put("filePath", picturePath);
            attachList.add(attachMap);
            attachAdapter.notifyDataSetChanged();
            if (attachList.size() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
            }
            attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
        }
        // -1 is Activity.RESULT_OK; cancelled or other results stop here, so the switch below
        // never reads data from them.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            // File manager result: the path comes in the "file" extra and is added like the photo
            // case above.
            case 1://文件路径回传
                Map<String, String> attachMap = new HashMap<String, String>();
                String filePath = data.getExtras().getString("file");
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                attachMap.put("fileName", fileName);
                attachMap.put("filePath", filePath);
                attachList.add(attachMap);
                attachAdapter.notifyDataSetChanged();
                if (attachList.size() > 0) {
                    attachLayout.setVisibility(View.VISIBLE);
                    attachGridView.setVisibility(View.VISIBLE);
                }
                attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                break;
            // The chooser got the current list in AddReceiver and returns the full edited list,
            // which replaces the old one before the chips are redrawn.
            case 2://收件人
                userBeanPeo = (List<UserBean>) data.getSerializableExtra("user");
                initreceiver();
                break;
            case 3://抄送人
                // Same replacement for CC, started by AddCopy with request code 3.
                userBeanCopyPeo = (List<UserBean>) data.getSerializableExtra("user");
                initcopy();
                break;
            case 4://附件
                // The album picker returns a map whose values are image paths; keys are ignored
                // and each path becomes one attachment.
                HashMap<String, String> Maps = (HashMap<String, String>) data.getSerializableExtra("image_map");
                for (String photoPath : Maps.values()) {
                    HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
                    String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                    attachPhotoMap.put("fileName", photoName);
                    attachPhotoMap.put("filePath", photoPath);
                    attachList.add(attachPhotoMap);
                }
                attachAdapter.notifyDataSetChanged();
                if (attachList.size() > 0) {
                    attachLayout.setVisibility(View.VISIBLE);
                }
                attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                break;
            case 1001:
                // The camera was told to write to PHOTO_DIR/FileName, so the result is found by
                // name rather than from data; a missing file shows a toast.
                File f = new File(Info.PHOTO_DIR, FileName);
                if (f.exists()) {
                    String picturePath = Info.PHOTO_DIR + "/" + FileName;
                    Map<String, String> attachPhotoMap = new HashMap<String, String>();
                    attachPhotoMap.put("fileName", FileName);
                    attachPhotoMap.put("filePath", picturePath);
                    attachList.add(attachPhotoMap);
                    attachAdapter.notifyDataSetChanged();
                    if (attachList.size() > 0) {
                        attachLayout.setVisibility(View.VISIBLE);
                    }
                    attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                } else {
                    Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加收件人
     */
    public void initreceiver() {
        // Redraws all recipient chips from userBeanPeo: indexes 0–2 go to the first row, 3–5 to
        // the second, and at index 6 a single "······" is placed in the third row and the loop
        // stops. For 8 recipients that is 3 buttons, 3 buttons, then one ellipsis.
        receivelayout1.removeAllViews();
        receivelayout2.removeAllViews();
        receivelayout3.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        for (int i = 0; i < userBeanPeo.size(); i++) {
            if (i < 3) {
                String receivename = userBeanPeo.get(i).getName();
                final Button button = new Button(this);
                // The tag holds the list index; because every removal rebuilds the rows, the tags
                // stay equal to current indexes.
                button.setTag(i);
                button.setText(receivename);
                button.setBackgroundResource(R.drawable.btn_background);
                button.setTextColor(Color.WHITE);
                button.setPadding(4, 5, 4, 5);
                receivelayout1.addView(button, lp);
                //回复不需要点击删除
                if (chooseintent != 1) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            removereceiver(button);
                        }
                    });
                }
            }
            if (i > 2 && i < 6) {
                String receivename = userBeanPeo.get(i).getName();
                final Button button = new Button(this);
                button.setTag(i);
                button.setText(receivename);
                button.setBackgroundResource(R.drawable.btn_background);
                button.setTextColor(Color.WHITE);
                button.setPadding(4, 5, 4, 5);
                receivelayout2.addView(button, lp);
                //回复不需要点击删除
                if (chooseintent != 1) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            removereceiver(button);
                        }
                    });
                }
            }
            if (i > 5) {
                TextView text = new TextView(this);
                text.setTextSize(14);
                text.setTextColor(Color.rgb(38, 38, 38));
                text.setText("······");
                receivelayout3.addView(text, lp);
                break;
            }
        }
    }

    /**
     * 添加抄送人
     */
    public void initcopy() {
        // Same row layout as initreceiver, using TextViews for the CC list; CC chips are removable
        // in every mode.
        receivelayout4.removeAllViews();
        receivelayout5.removeAllViews();
        receivelayout6.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        for (int i = 0; i < userBeanCopyPeo.size(); i++) {
            if (i < 3) {
                String receivename = userBeanCopyPeo.get(i).getName();
                final TextView button = new TextView(this);
                button.setTag(i);
                button.setText(receivename);
                button.setBackgroundResource(R.drawable.btn_background);
                button.setTextColor(Color.WHITE);
                button.setPadding(4, 5, 4, 5);
                receivelayout4.addView(button, lp);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        removecopy(button);
                    }
                });
            }
            if (i > 2 && i < 6) {
                String receivename = userBeanCopyPeo.get(i).getName();
                final TextView button = new TextView(this);
                button.setTag(i);
                button.setText(receivename);
                button.setBackgroundResource(R.drawable.btn_background);
                button.setTextColor(Color.WHITE);
                button.setPadding(4, 5, 4, 5);
                receivelayout5.addView(button, lp);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        removecopy(button);
                    }
                });
            }
            if (i > 5) {
                TextView text = new TextView(this);
                text.setTextSize(14);
                text.setTextColor(Color.rgb(38, 38, 38));
                text.setText("······");
                receivelayout6.addView(text, lp);
                break;
            }
        }
    }

    /**
     * 点击添加收件人
     *
     * @param view
     */
    public void AddReceiver(View view) {
        // "request" 1 marks the recipient chooser, and request code 2 routes its result to the
        // receiver branch of onActivityResult.
        Intent intent = new Intent(this, ChoosePeoActivity.class);
        intent.putExtra("request", 1);
        intent.putExtra("userBeanPeo", (Serializable) userBeanPeo);
        startActivityForResult(intent, 2);
    }

    /**
     * 点击添加抄送人
     *
     * @param view
     */
    public void AddCopy(View view) {
        // "request" 2 marks the CC chooser; request code 3 routes its result to the CC branch.
        Intent intent = new Intent(this, ChoosePeoActivity.class);
        intent.putExtra("request", 2);
        intent.putExtra("userBeanPeo", (Serializable) userBeanCopyPeo);
        startActivityForResult(intent, 3);
    }

    /**
     * 添加附件
     *
     * @param view
     */
    public void addimage(View view) {
        // Three choices map to request codes: camera 1001, album 4, file manager 1.
        String[] photosStyle = {getString(R.string.str_takephoto), getString(R.string.str_choosephoto),
                getString(R.string.str_takefile)};
        MyDialogTool.showCustomDialog(EmailWriteActivity.this, getResources().getString(R.string.email_addfile), photosStyle, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (position) {
                    case 0:
                        //拍一张
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                if (!Info.PHOTO_DIR.exists()) {
                                    Info.PHOTO_DIR.mkdirs();// 创建照片的存储目录
                                }
                                // A millisecond timestamp name keeps each capture distinct;
                                // FileName must be set before the camera starts because
                                // onActivityResult reads it.
                                FileName = System.currentTimeMillis() + ".jpg";
                                final Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE, null);
                                // EXTRA_OUTPUT tells the camera app where to write the full image,
                                // so the result intent is not used for the photo.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Info.PHOTO_DIR, FileName)));
                                startActivityForResult(intent, 1001);
                            } catch (ActivityNotFoundException e) {
                                // A device without a camera app ends here instead of crashing.
                                Toast.makeText(EmailWriteActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(EmailWriteActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        //从相册选择
                        BitmapBucket.max = 9;
                        Intent intent = new Intent(EmailWriteActivity.this,ImageGridActivity.class);
                        startActivityForResult(intent, 4);
                        break;
                    case 2:
                        Intent intent2 = new Intent(EmailWriteActivity.this, FileManagerActivity.class);
                        startActivityForResult(intent2, 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 点击删除收人
     *
     * @param view
     */
    public void removereceiver(final View view) {
        MyDialogTool.showCustomDialog(EmailWriteActivity.this, getString(R.string.delete_the_addresseer), new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                // The tag is the index the chip had when drawn; initreceiver then rebuilds every
                // row so the remaining tags are renumbered.
                int tag = (Integer) view.getTag();
                userBeanPeo.remove(tag);
                receivelayout1.removeView(view);
                initreceiver();
            }

            @Override
            public void setOnCancelListener() {
            }
        });
    }

    /**
     * 点击删除抄送
     *
     * @param view
     */
    public void removecopy(final View view) {
        MyDialogTool.showCustomDialog(EmailWriteActivity.this, getString(R.string.delete_the_CC), new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                // Same index-based removal for CC, followed by a full redraw by initcopy.
                int tag = (Integer) view.getTag();
                userBeanCopyPeo.remove(tag);
                receivelayout5.removeView(view);
                initcopy();
            }

            @Override
            public void setOnCancelListener() {
            }
        });
    }

    /**
     * 删除全部附件
     *
     * @param view
     */
    public void attachDelAll(View view) {
        MyDialogTool.showCustomDialog(EmailWriteActivity.this, getString(R.string.delete_all_attachments), new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                // Clears every attachment, including draft ones with a fileId, and hides both the
                // attachment area and the grid.
                attachList.clear();
                attachLayout.setVisibility(View.GONE);
                attachGridView.setVisibility(View.GONE);
            }

            @Override
            public void setOnCancelListener() {
            }
        });
    }

    /**
     * 隐藏按钮
     *
     * @param view
     */
    public void attachHide(View view) {
        // Only collapses the grid; the attachments stay in attachList and are still sent.
        attachGridView.setVisibility(View.GONE);
        btnattachhide.setVisibility(View.GONE);
        btnattachshow.setVisibility(View.VISIBLE);
    }

    /**
     * 显示按钮
     *
     * @param view
     */
    public void attachShow(View view) {
        // The grid is reopened only when there is something in it, but the show/hide buttons are
        // swapped in both cases.
        if (attachList == null || attachList.size() == 0) {
        } else {
            attachGridView.setVisibility(View.VISIBLE);
        }
        btnattachhide.setVisibility(View.VISIBLE);
        btnattachshow.setVisibility(View.GONE);
    }

    /**
     * 发送邮件
     */
    private void SendEmail(final String str) {
        // The progress dialog opened here is closed in both the failure and the success callback.
        dialog.showProgressDialog();
        StringBuilder receiver = new StringBuilder();
        StringBuilder copy = new StringBuilder();
        String subject = editSubject.getText().toString();
        String content = editContent.getText().toString();
        // Uids are joined with commas and no trailing comma, e.g. ["3","8","12"] gives "3,8,12";
        // an empty list gives "".
        for (int i = 0; i < userBeanPeo.size(); i++) {
            receiver.append(userBeanPeo.get(i).getUid());
            if (i < userBeanPeo.size() - 1) {
                receiver.append(",");
            }
        }
        for (int i = 0; i < userBeanCopyPeo.size(); i++) {
            copy.append(userBeanCopyPeo.get(i).getUid());
            if (i < userBeanCopyPeo.size() - 1) {
                copy.append(",");
            }
        }
        if (!attachList.containsAll(attachList)) {
            attachList.addAll(attachList);
        }

        BaseService httpUtils = new BaseService(EmailWriteActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("tid_str", receiver.toString());
        params.addBodyParameter("cid_str", copy.toString());
        params.addBodyParameter("mtitle", subject);
        params.addBodyParameter("message", content);
        params.addBodyParameter("sflag", sflag);
        params.addBodyParameter("charset", "utf-8");
        // For every mode other than 0 and 2, the request carries the id of the email the screen
        // was opened with, when there is one.
        if (chooseintent != 0 && chooseintent != 2 && emailBean != null) {
            params.addBodyParameter("mid", emailBean.getMid());
        }
        if (mtype != null) {//判断是否是omail里面草稿箱跳转过来的邮件
            // Editing a draft from omail: the draft id goes in "bid" with dtype "edit", and
            // attachments already on the server are listed by id and name, e.g. ids "12,34," and
            // names "a.pdf|b.jpg|", each with a trailing separator.
            if (mtype.equalsIgnoreCase("omail")) {
                params.addBodyParameter("bid", emailBean.getMid());
                params.addBodyParameter("dtype", "edit");
                String file_id = "";
                String file_name = "";
                for (int i = 0; i < attachList.size(); i++) {
                    if (attachList.get(i).containsKey("fileId")) {
                        file_id += attachList.get(i).get("fileId") + ",";
                        file_name += attachList.get(i).get("fileName") + "|";
                    }
                }
                params.addBodyParameter("send_file_id", file_id);
                params.addBodyParameter("send_file_name", file_name);
            }
        }

        //回复
        if (isReplay) {
            params.addBodyParameter("dtype", "re");
            //转发
        } else if (isForward) {
            params.addBodyParameter("dtype", "fw");
        } else if (isReplayAll) {
            params.addBodyParameter("dtype", "reall");
        }
        // Only attachments without a "fileId" are uploaded; the part name uses the list index, so
        // a list with one server file at 0 and a local file at 1 uploads "file1".
        for (int i = 0; i < attachList.size(); i++) {
            if (!attachList.get(i).containsKey("fileId")) {
                String path = attachList.get(i).get("filePath");
                String end = attachList.get(i).get("fileName");
                // The extension is the text after the last dot; a name with no dot gives the whole
                // name, which matches no image type.
                end = end.substring(end.lastIndexOf(".") + 1, end.length());
                // Image files are reloaded through ImageTools.getimage and written again with
                // saveBitmapToSDcard, and that saved copy is uploaded instead of the original; the
                // comparison is case-sensitive.
                if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
                    Bitmap bitmap = ImageTools.getimage(path);
                    path = ImageTools.saveBitmapToSDcard(EmailWriteActivity.this, bitmap);
                }
                params.addBodyParameter("file" + i, new File(path));
            }
        }
        // The request is a POST of the multipart params to the mail add path through BaseService.
        httpUtils.executePostRequest("/app/mail/a/add.php?", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(EmailWriteActivity.this, R.string.sendfailed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.i("email", arg0.result);
                JSONObject object;
                try {
                    object = new JSONObject(arg0.result);
                    // A "state" of "ok" shows the message chosen by Judge (sent or saved) and
                    // closes the screen; any other state text is shown to the user in a dialog.
                    if (object.getString("state").equals("ok")) {
                        Toast.makeText(EmailWriteActivity.this, str, Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().finishActivity(EmailWriteActivity.this);
                    } else {
                        erralert(object.getString("state"));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the progress dialog closes even when the body is not
                // valid JSON.
                dialog.closeProgressDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once only when nothing was entered: no recipients, no CC, an
        // empty subject and the body still equal to the email_from text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (userBeanCopyPeo.size() == 0 && userBeanPeo.size() == 0 && editSubject.getText().toString().isEmpty() && (editContent.getText().toString().equalsIgnoreCase(getString(R.string.email_from)))) {
                AppManager.getAppManager().finishActivity(EmailWriteActivity.this);
            } else {
                // Otherwise the draft path is armed: issave makes Judge save with sflag "0", and
                // isonkeydown makes a cancel in the dialog close the screen.
                issave = true;
                isonkeydown = true;
                saveOmail(getString(R.string.email_tip));
            }
        }
        return false;
    }

    /**
     * 保存标题和内容
     */
    @SuppressLint({"InflateParams"})
    public void saveOmail(String str) {
        // Confirming reruns Judge, which now passes any check whose flag was set before this
        // dialog opened; cancelling closes the screen only when the back key opened the dialog.
        MyDialogTool.showCustomDialog(EmailWriteActivity.this, str, new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                Judge();
                isonkeydown = false;
            }

            @Override
            public void setOnCancelListener() {
                if (!isonkeydown) {
                } else {
                    AppManager.getAppManager().finishActivity(EmailWriteActivity.this);
                }
            }
        });
    }

    /**
     * 提示错误信息
     *
     * @param result
     */
    @SuppressLint({"InflateParams"})
    public void erralert(String result) {
        MyDialogTool.showSigleDialog(EmailWriteActivity.this, result, getResources().getString(R.string.text_right), false);
    }

    private void Judge() {
        // Checks run in order: no recipients is a hard error; an empty subject warns once; a body
        // that is non-empty and not the default text, or one already warned about, goes on to send
        // or save.
        if (userBeanPeo.size() == 0) {
            erralert(getString(R.string.select_at_least));
        } else if (editSubject.getText().toString().isEmpty() && !istitlenull) {//保存标题
            istitlenull = true;
            saveOmail(getString(R.string.select_at_title));
        } else if (!editContent.getText().toString().isEmpty() && !editContent.getText().toString().equalsIgnoreCase(getString(R.string.email_from)) || ismessagenull) {//保存内容
            if (issave) {
                // A draft with no subject but with attachments takes the first attachment's file
                // name as its subject.
                if (editSubject.getText().toString().isEmpty() && attachList.size() != 0) {
                    editSubject.setText(attachList.get(0).get("fileName").toString());
                }
                sflag = "0";
                SendEmail(getString(R.string.sendsuccessSave));
            } else {
                SendEmail(getString(R.string.sendsuccessfully));
            }
        } else {
            // The flag is set before the warning, so confirming it lets the next Judge call send
            // even with the default body.
            ismessagenull = true;
            saveOmail(getString(R.string.select_at_content));
        }
    }
}
