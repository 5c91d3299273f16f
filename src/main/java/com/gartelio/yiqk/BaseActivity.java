/*
 * Base screen for the app's activities that keeps the login session alive and handles being logged
 * out from elsewhere. onCreate registers each screen with AppManager and builds a shared progress
 * dialog. onStop and onRestart share MyApplication's isActive flag: when the app leaves the
 * foreground the flag is cleared, and the next restart sets it again and calls Quick_login.
 * Quick_login re-posts the stored credentials and saves the new session cookie. A failed or
 * rejected login, like the messaging client's kicked-offline status, goes to intentLogin, whose
 * confirm button clears the login state and opens LoginActivity.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imlib.RongIMClient;

import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity
  implements RongIMClient.ConnectionStatusListener
{
  public static final int ADD_COPY_CODE = 3;
  public static final int ADD_RECEIVER_CODE = 2;
  public static final int CAMERA_WITH_DATA = 1001;
  public static final int FILE_RESULT_CAMERA = 5;
  public static final int FILE_RESULT_CODE = 1;
  public static final int FILE_RESULT_PHOTO = 4;
  public static final int PHOTO_PICKED_WITH_DATA = 1002;
  /**
   * Taken from AppManager right after this screen registers itself in onCreate, and used as the
   * dialog context when a quick login is rejected.
   */
  public Activity activity;
  public BaseActivity baseActivity;
  public MyProgressDialog dialog;

  /**
   * Sends every saved credential value from Cfg, plus fixed flags and a device string such as
   * "10_Brand Model", as a POST to the saved host. It runs asynchronously, so the callbacks run
   * later and the caller gets nothing back.
   */
  public void Quick_login()
  {
    final HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("token", Cfg.loadStr(getApplicationContext(), "tokens", ""));
    params.addBodyParameter("uid", Cfg.loadStr(getApplicationContext(), "uid", null));
    params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
    params.addBodyParameter("pass", Cfg.loadStr(getApplicationContext(), "pass", ""));
    params.addBodyParameter("ename", Cfg.loadStr(getApplicationContext(), "ename", ""));
    params.addBodyParameter("flag", "0");
    params.addBodyParameter("device_type", "1");
    params.addBodyParameter("device", "" + Build.VERSION.RELEASE + "_" + Build.BRAND + " " + Build.MODEL);
    params.addBodyParameter("android", UtilsTool.getVersionName(getApplicationContext()));
    String host = Cfg.loadStr(getApplicationContext(), "host", null);
    httpUtils.send(HttpRequest.HttpMethod.POST, host + "/app/login/a/quick_login.php", params, new RequestCallBack<String>()
    {
      public void onFailure(HttpException error, String msg)
      {
        // A network failure is treated the same as a rejected login, so the user is asked to sign
        // in again.
        BaseActivity.this.intentLogin(BaseActivity.this);
      }

      public void onSuccess(ResponseInfo<String> responseInfo)
      {
        // The cookie store is read from the same HttpUtils instance that sent the request, which
        // is why httpUtils is final and captured here.
        DefaultHttpClient httpClient = (DefaultHttpClient)httpUtils.getHttpClient();
        CookieStore cookieStore = httpClient.getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        // Remember the PHP session id for later requests
        for (int i = 0; i < cookies.size(); i++)
        {
          if ("PHPSESSID".equals(cookies.get(i).getName()))
          {
            Cfg.saveStr(BaseActivity.this.getApplicationContext(), "session", cookies.get(i).getValue());
            break;
          }
        }
        // The whole store is shared through Info so that later requests can reuse these cookies.
        Info.cookieStore = cookieStore;
        try
        {
          // Only a "state" of "1" counts as success. Any other value, a missing key or a body that
          // is not JSON ends up in intentLogin.
          boolean success = new JSONObject(responseInfo.result).getString("state").equals("1");
          if (!success)
            BaseActivity.this.intentLogin(BaseActivity.this.activity);
        }
        catch (JSONException e)
        {
          BaseActivity.this.intentLogin(BaseActivity.this.activity);
        }
      }
    });
  }

  /**
   * Looks for this package's process among the running processes with foreground importance. A
   * null process list counts as background.
   */
  public boolean isAppOnForeground()
  {
    ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = getApplicationContext().getPackageName();
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses == null)
      return false;
    Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
    while (iterator.hasNext())
    {
      ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
      if ((appProcess.processName.equals(packageName)) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
        return true;
    }
    return false;
  }

  public void back(View view)
  {
    AppManager.getAppManager().finishActivity(this);
  }

  /**
   * Shows a one-button dialog and, when confirmed, resets the session so the user must log in
   * again.
   */
  public void intentLogin(final Context context)
  {
    // Prepares a looper for the dialog when called from a thread without one
    final boolean ownLooper = Looper.myLooper() == null;
    if (ownLooper)
      Looper.prepare();
    // The looper is captured so the dialog callbacks can quit the same loop that Looper.loop below
    // is running.
    final Looper looper = Looper.myLooper();
    {
      MyDialogTool.showSigleDialog(context, "您的账号已从其他设备登录,请重新登录", false, new MyDialogTool.DialogCallBack()
      {
        public void setOnCancelListener()
        {
          if (ownLooper)
            looper.quit();
        }

        // Order matters: LoginActivity is started before finishAllActivity closes the rest. The
        // push alias for the stored uid is then removed and the "login" flag cleared.
        public void setOnConfrimListener()
        {
          Intent intent = new Intent(context, LoginActivity.class);
          BaseActivity.this.startActivity(intent);
          AppManager.getAppManager().finishAllActivity();
          MiPushClient.unsetAlias(BaseActivity.this.getApplicationContext(), Cfg.loadStr(BaseActivity.this.getApplicationContext(), "uid", ""), null);
          Cfg.saveBool(BaseActivity.this.getApplicationContext(), "login", false);
          if (ownLooper)
            looper.quit();
        }
      });
      // On a thread without a looper, this call blocks until the cancel or confirm callback quits
      // the looper, keeping the dialog alive on that thread.
      if (ownLooper)
        Looper.loop();
    }
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    AppManager.getAppManager().finishActivity(this);
  }

  /**
   * Only KICKED_OFFLINE_BY_OTHER_CLIENT acts. The dialog is shown on whatever activity AppManager
   * reports as current, not necessarily this one. All other statuses are ignored.
   */
  public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status)
  {
    switch (status)
    {
    case KICKED_OFFLINE_BY_OTHER_CLIENT:
      Activity currentActivity = AppManager.getAppManager().currentActivity();
      intentLogin(currentActivity);
      break;
    default:
      break;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppManager.getAppManager().addActivity(this);
    this.dialog = new MyProgressDialog(this, getString(R.string.loading));
    this.activity = AppManager.getAppManager().currentActivity();
    this.baseActivity = this;
  }

  protected void onRestart()
  {
    super.onRestart();
    // isActive is cleared in onStop only when the whole app has left the foreground, so going
    // between the app's own screens does not trigger a fresh quick login.
    if (!MyApplication.getInstance().isActive)
    {
      MyApplication.getInstance().isActive = true;
      Quick_login();
    }
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  protected void onStop()
  {
    super.onStop();
    // The foreground check runs after super.onStop, so the flag is cleared only if no process of
    // this package is still in the foreground.
    if (!isAppOnForeground())
      MyApplication.getInstance().isActive = false;
  }
}
