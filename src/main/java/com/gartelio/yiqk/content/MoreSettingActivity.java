/*
 * Runs the "more settings" screen: it shows the signed-in identity, cache size and app version,
 * and routes each tapped row to an action. Cache clearing and sizing walk the same two folders,
 * the bitmap cache from getDiskCacheDir and the Voice folder under Info.PATH. Unbinding from the
 * enterprise takes two posts to the same endpoint: Remove fetches a state that picks the warning
 * text and is stored in status, then Remove2 sends it back with flag=1. The version check runs
 * silently from onCreate and on demand from the version row. All network callbacks share the
 * inherited dialog field, and each request's onStart replaces it with a new progress dialog.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.LoginActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCleanCache_tv,mTitle,mVersion,mCard,mRemove;
    private TextView mPasswordChange,mAboutWe_tv,mLogOut,mWebcomp;
    private LoginBean loginBean;
    private LinearLayout mCleanCache_ll,mCheckVersion;
    /**
     * State string from the first unbind response; Remove must succeed before Remove2 posts it
     * back, or the field is still null.
     */
    private String status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreseting);
        initView();
        setListener();
        mTitle.setText("更多设置");
        // Reads the user object cached under "userBean"; this screen depends on it having been
        // stored earlier, because getPname is called on it directly.
        loginBean= (LoginBean) ACache.get(getApplicationContext()).getAsObject("userBean");
        mCard.setText("您当前的身份是:  "+loginBean.getPname());
        mCleanCache_tv.setText(getCacheSize());
        mVersion.setText(getVersion());
        // The silent check (false) only marks the version row with a red dot when an update
        // exists; it shows no toast or dialog.
        checkVersion(false);
    }

    private void initView() {
        mCleanCache_tv=(TextView)findViewById(R.id.moreseting_cleancache_tv);
        mCleanCache_ll=(LinearLayout)findViewById(R.id.moreseting_cleancache_ll);
        mPasswordChange=(TextView)findViewById(R.id.moreseting_password_change);
        mCheckVersion= (LinearLayout)findViewById(R.id.my_checkversion);
        mVersion=(TextView)findViewById(R.id.my_version_num);
        mAboutWe_tv=(TextView)findViewById(R.id.moreseting_abountwe_tv);
        mLogOut=(TextView)findViewById(R.id.moreseting_logout);
        mTitle=(TextView)findViewById(R.id.textTitleName);
        mCard=(TextView)findViewById(R.id.moreseting_card);
        mRemove=(TextView)findViewById(R.id.moreseting_remove);
        mWebcomp=(TextView)findViewById(R.id.moreseting_webcomp);
    }
    private void setListener() {
        mCleanCache_ll.setOnClickListener(this);
        mPasswordChange.setOnClickListener(this);
        mAboutWe_tv.setOnClickListener(this);
        mLogOut.setOnClickListener(this);
        mRemove.setOnClickListener(this);
        mWebcomp.setOnClickListener(this);
        // Every row goes to the single onClick below, which tells them apart by view id.
        mCheckVersion.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.moreseting_cleancache_ll:
                MyDialogTool.showCustomDialog(this,"是否确定清除缓存?",
                        new MyDialogTool.DialogCallBack() {
                            @Override
                            public void setOnConfrimListener() {
                                // progress dialog
                                dialog =new MyProgressDialog(MoreSettingActivity.this, "清除缓存中...");
                                dialog.showProgressDialog();
                                deleteFile();
                                // Sizes are measured again after deletion so the row shows what is
                                // left, normally "0.00M".
                                mCleanCache_tv.setText(getCacheSize());
                            }
                            @Override
                            public void setOnCancelListener() {
                            }
                        });
                break;
            case R.id.moreseting_password_change:
                //修改密码页面
                Intent intent1=new Intent(this, MoreChangePWActivity.class);
                startActivity(intent1);
                break;
            case R.id.moreseting_remove:
                Remove();
                break;
            case R.id.moreseting_webcomp:
                Intent intent3 = new Intent(this,MoreCompWebActivity.class);
                startActivity(intent3);
                break;
            case R.id.moreseting_abountwe_tv:
                //关于我们页面
                Intent intent2=new Intent(this, MoreAboutWeActivity.class);
                startActivity(intent2);
                break;
            case R.id.my_checkversion:
                checkVersion(true);
                break;
            case R.id.moreseting_logout:
                //注销
                MyDialogTool.showCustomDialog(this, "你真的要走了吗？工作愉快", new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        // LoginActivity is started before every activity is finished, so the app
                        // keeps a screen once the stack is cleared.
                        Intent intent3=new Intent(MoreSettingActivity.this,LoginActivity.class);
                        startActivity(intent3);
                        AppManager.getAppManager().finishAllActivity();
                        // Clears the login flag, the saved password and the whole ACache, which
                        // includes "userBean", so the next start needs a fresh login.
                        Cfg.saveBool(getApplicationContext(), "login", false);
                        Cfg.deleteStr(getApplicationContext(), "password");
                        ACache.get(getApplicationContext()).clear();
                        // The push alias is removed using the "uid" stored in Cfg; the earlier
                        // clears do not touch Cfg's "uid".
                        MiPushClient.unsetAlias(getApplicationContext(),
                                Cfg.loadStr(getApplicationContext(), "uid", ""), null);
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
    /**
     * First step of unbinding: posts only the "eid" so the server can report this user's role
     * before anything is changed.
     */
    void Remove(){
        BaseService service=new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(),"eid",""));
        service.executePostRequest("/app/user/a/remove.php",params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog =new MyProgressDialog(MoreSettingActivity.this, "请稍后...");
                dialog.showProgressDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject=null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // The state is kept in status so Remove2 can send the same value back.
                    status=jsonObject.getString("state");
                    // State "1" and "2" get their own warnings and any other value gets the
                    // generic one, but all three open callBack, so the next step is the same.
                    if(jsonObject.getString("state").equals("1")){
                        MyDialogTool.showCustomDialog(MoreSettingActivity.this,"您是创建者,您确定要解除企业绑定吗?解除绑定您将不能进入该企业", callBack);
                    }else if(jsonObject.getString("state").equals("2")){
                        MyDialogTool.showCustomDialog(MoreSettingActivity.this,"您确定要解除企业绑定吗?解除绑定后企业将不能在使用,若要恢复企业,请联系我们", callBack);
                    }else{
                        MyDialogTool.showCustomDialog(MoreSettingActivity.this,"您确定要解除企业绑定吗?解除绑定后您将不能进入该企业", callBack);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the progress dialog also closes when the response
                // is not valid JSON; in that case no confirmation dialog appears.
                dialog.closeProgressDialog();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.closeProgressDialog();
                Toast.makeText(MoreSettingActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Second confirmation for unbinding: agreeing to the first warning opens another dialog, and
     * only its confirm button calls Remove2.
     */
    MyDialogTool.DialogCallBack callBack=new MyDialogTool.DialogCallBack() {
        @Override
        public void setOnConfrimListener() {
            MyDialogTool.showCustomDialog(MoreSettingActivity.this,"您真的确定要解除企业绑定吗?", "解除","取消", new MyDialogTool.DialogCallBack() {
                @Override
                public void setOnConfrimListener() {
                    Remove2();
                }

                @Override
                public void setOnCancelListener() {

                }
            });

        }
        @Override
        public void setOnCancelListener() {

        }
    };
    /**
     *@description 解除绑定
     */
    void Remove2(){
        BaseService httpUtils=new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(),"eid",""));
        params.addBodyParameter("flag","1");
        params.addBodyParameter("status",status);
        httpUtils.executePostRequest("/app/user/a/remove.php",params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog =new MyProgressDialog(MoreSettingActivity.this, "请稍后...");
                dialog.showProgressDialog();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.closeProgressDialog();
                Toast.makeText(MoreSettingActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("Mor","--2--"+responseInfo.result);
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    // On state "1" the user is sent to LoginActivity and every activity is
                    // finished, in the same order as logout. Other states and bad JSON show the
                    // same failure toast.
                    if(jsonObject.getString("state").equals("1")){
                        Intent intent=new Intent(MoreSettingActivity.this,LoginActivity.class);
                        startActivity(intent);
                        AppManager.getAppManager().finishAllActivity();
                    }else{
                        Toast.makeText(MoreSettingActivity.this,"解除绑定失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MoreSettingActivity.this,"解除绑定失败",Toast.LENGTH_SHORT).show();
                }
                dialog.closeProgressDialog();
            }

        });
    }
    //获取应用默认版本号
    public String getVersion() {
        String version = UtilsTool.getVersionName(this);
        return "V"+version;
    }

    // 清除
    public void deleteFile() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = new File(getDiskCacheDir(MoreSettingActivity.this));
            if (file.exists() && file.isDirectory()) {
                String fileLists[] = file.list();
                for (String file2 : fileLists) {
                    // Each entry is opened by joining the folder path and the entry name. The loop
                    // reuses the variable that held the folder.
                    file = new File(getDiskCacheDir(MoreSettingActivity.this) + File.separator + file2);
                    file.delete();
                }
            }
            File file3 = new File(Info.PATH + File.separator + "Voice");
            if (file3.exists() && file3.isDirectory()) {
                String fileLists[] = file3.list();
                for (String file4 : fileLists) {
                    file3 = new File(Info.PATH + File.separator + "Voice" + File.separator + file4);
                    file3.delete();
                }
            }
        }
        dialog.closeProgressDialog();

    }
    //缓存大小
    public String getCacheSize() {
        double count = 0;
        // The pattern keeps at least one integer digit and exactly two decimals, so 0.004 is shown
        // as "0.00" and not ".00".
        DecimalFormat df = new DecimalFormat("######0.00");
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = new File(getDiskCacheDir(MoreSettingActivity.this));
            if (file.exists() && file.isDirectory()) {
                String fileLists[] = file.list();
                for (String file2 : fileLists) {
                    file = new File(getDiskCacheDir(MoreSettingActivity.this) + File.separator + file2);
                    count += file.length();
                }
            }
            File file3 = new File(Info.PATH + File.separator + "Voice");
            if (file3.exists() && file3.isDirectory()) {
                String fileLists[] = file3.list();
                for (String file4 : fileLists) {
                    file3 = new File(Info.PATH + File.separator + "Voice" + File.separator + file4);
                    count += file3.length();
                }
            }
        }
        return (String) df.format(count / 1024 / 1024) + "M";
    }

    /**
     * Uses the app's external cache folder when external storage is mounted or cannot be removed,
     * and the internal cache folder otherwise. In both cases it appends the "xBitmapCache"
     * subfolder.
     */
    public String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath() + File.separator + "xBitmapCache";
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator + "xBitmapCache";
        }
        return cachePath;
    }
    //版本更新
    MyDialogTool.DialogCallBack dialogCallBack=new MyDialogTool.DialogCallBack() {
        @Override
        public void setOnConfrimListener() {
            Intent intent = new Intent(MoreSettingActivity.this,DownloadActivity.class);
            // When no "regUrl" was saved, the login URL string resource is used as the host, the
            // same fallback that checkVersion uses.
            String regHost = Cfg.loadStr(MoreSettingActivity.this, "regUrl", getString(R.string.text_login_url));
            intent.putExtra("url", regHost+"/app/get.php?type=apk");
            intent.putExtra("filename",getString(R.string.text_download_name));
            intent.putExtra("location_folder","updata");
            startActivity(intent);
        }

        @Override
        public void setOnCancelListener() {

        }
    };
    /**
     * manual is true only for a tap on the version row; it decides between a toast or dialog and
     * the silent red dot.
     */
    private void checkVersion(final Boolean manual) {
        BaseService httpUtils=new BaseService(this);
        String regHost = Cfg.loadStr(this, "regUrl", getString(R.string.text_login_url));
        // Sends a GET to version.php?flag=1 on the same host that the update download uses.
        httpUtils.executeGetRequest(regHost+"/app/login/a/version.php?flag=1",new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog =new MyProgressDialog(MoreSettingActivity.this, "正在检测中...");
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.closeProgressDialog();
                Toast.makeText(MoreSettingActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject=null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // The remote version is "version" + "." + "version_date", and it must equal
                    // the local version name exactly. For example, "2.1" and "5" give "2.1.5",
                    // which matches only a local name of "2.1.5".
                    String version = jsonObject.getString("version") +"."+ jsonObject.getString("version_date");
                    // 跟远程 版本号 作比较
                    if (version.equals(UtilsTool.getVersionName(MoreSettingActivity.this))) {
                        // When the versions match, only a manual check shows a toast; the silent
                        // check does nothing.
                        if(manual)
                        Toast.makeText(MoreSettingActivity.this,"已是最新版",Toast.LENGTH_SHORT).show();
                    }   else    {
                        if(manual)  {
                            MyDialogTool.showCustomDialog(MoreSettingActivity.this,"发现最新版本"+version+"是否更新？",dialogCallBack);
                        }else{
                            Drawable drawable= getResources().getDrawable(R.drawable.redpoint);
                            // setCompoundDrawables draws with the drawable's current bounds, so
                            // the bounds are set to the drawable's minimum size first; without
                            // this the dot would have no size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mVersion.setCompoundDrawables(null,null, drawable,null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The progress dialog closes whether the versions match, differ or the JSON cannot
                // be parsed.
                dialog.closeProgressDialog();
            }

        });
    }
}
