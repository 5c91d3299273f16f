/*
 * Final step of password recovery: the user types a new password twice for the phone number passed
 * in the "phone" intent extra. On submit, the click listener checks the input, shows the progress
 * dialog and calls getJson. getJson posts the phone and password through BaseService to the
 * recovery endpoint. The shared callBack closes the dialog. On state "1" it finishes both
 * FindPassActivity and this screen. On "2" it only shows a failure toast. onCreate must build the
 * dialog and look up the fields before any click.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class FindNewpassActivity extends Activity
{
  View.OnClickListener listener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.btn_find_submit:
      {
        // Both fields are trimmed, so spaces at either end neither count toward the length nor
        // break the match.
        String pass = FindNewpassActivity.this.newpass.getText().toString().trim();
        String confirmPass = FindNewpassActivity.this.confirm.getText().toString().trim();
        // Length is checked before the match. For example, "abc12" has 5 characters and is
        // rejected here even if the confirmation matches.
        if (pass.length() < 6)
        {
          Toast.makeText(FindNewpassActivity.this, FindNewpassActivity.this.getString(R.string.err_msg6), Toast.LENGTH_SHORT).show();
          break;
        }
        if (!pass.equals(confirmPass))
        {
          Toast.makeText(FindNewpassActivity.this, FindNewpassActivity.this.getString(R.string.err_msg8), Toast.LENGTH_SHORT).show();
          break;
        }
        FindNewpassActivity.this.dialog.showProgressDialog();
        FindNewpassActivity.this.getJson(pass);
        break;
      }
      default:
        break;
      }
    }
  };
  private MyProgressDialog dialog;
  private EditText newpass;
  /**
   * One callback instance is reused for every submit. Both outcomes close the progress dialog
   * first, so it is never left open.
   */
  RequestCallBack<String> callBack = new RequestCallBack<String>()
  {
    public void onFailure(HttpException error, String msg)
    {
      FindNewpassActivity.this.dialog.closeProgressDialog();
      Toast.makeText(FindNewpassActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
    }

    public void onSuccess(ResponseInfo<String> responseInfo)
    {
      FindNewpassActivity.this.dialog.closeProgressDialog();
      String state = JSON.parseObject(responseInfo.result).getString("state");
      // States other than "1" and "2" only close the dialog and show nothing to the user.
      if (state.equals("1"))
      {
        // Finishing FindPassActivity by class as well as this instance returns the user past the
        // whole recovery flow.
        AppManager.getAppManager().finishActivity(FindPassActivity.class);
        AppManager.getAppManager().finishActivity(FindNewpassActivity.this);
        Toast.makeText(FindNewpassActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
        return;
      }
      if (state.equals("2"))
      {
        Toast.makeText(FindNewpassActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
        return;
      }
    }
  };
  private EditText confirm;
  private Button submit;
  private TextView toptext;
  private String usermobile;

  /**
   * Sends flag "3" with the phone from the intent and the already-validated password. The answer
   * arrives in callBack.
   */
  private void getJson(String pass)
  {
    BaseService httpUtils = new BaseService(this);
    RequestParams params = new RequestParams();
    params.addBodyParameter("flag", "3");
    params.addBodyParameter("phone", this.usermobile);
    params.addBodyParameter("password", pass);
    httpUtils.registerRequest("/app/user/findpass.php", params, this.callBack);
  }

  public void back(View view)
  {
    AppManager.getAppManager().finishActivity(this);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    AppManager.getAppManager().finishActivity(this);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_newpass);
    AppManager.getAppManager().addActivity(this);
    this.dialog = new MyProgressDialog(this, getString(R.string.loading));
    this.usermobile = getIntent().getStringExtra("phone");
    this.toptext = ((TextView)findViewById(R.id.textTitleName));
    this.toptext.setText("找回密码");
    this.newpass = ((EditText)findViewById(R.id.et_find_newpass));
    this.confirm = ((EditText)findViewById(R.id.et_find_confirm));
    this.submit = ((Button)findViewById(R.id.btn_find_submit));
    this.submit.setOnClickListener(this.listener);
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
}
