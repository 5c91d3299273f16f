/*
 * Loads and saves four interface text settings through one endpoint, where the "flag" body
 * parameter picks the operation. onCreate builds the views and calls initData with "1", which
 * fills the four fields from the JSON reply. The save text in the title bar calls initData with
 * "2", which posts the current field texts and shows a toast chosen by the reply's "state". Both
 * calls share the inherited progress dialog, shown in onStart and closed in onSuccess or
 * onFailure.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class UISettingActivity extends BaseActivity
{

    private EditText et_webTitle;
    private EditText et_statusBar;
    private EditText et_phoneTitle;
    private EditText et_logoutWords;
    private TextView textTitleName;
    private TextView textTitleRight2;
    private BaseService baseService;
    /**
     * Sent as the "flag" value; initData builds its request by comparing against the literal "2",
     * so FLAG2 must keep that value for saves to carry the field texts.
     */
    private static String FLAG1 = "1";
    private static String FLAG2 = "2";

    /**
     * Matched against the "state" of a save reply; any other state shows no toast.
     */
    private static String ERROR = "error";
    private static String OK = "ok";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uisetting);
        initSet();
        // Loads the current values as soon as the fields exist; initSet must run first because the
        // callback writes into the EditTexts.
        initData(FLAG1);
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    public void initSet()
    {
        textTitleName = (TextView) findViewById(R.id.textTitleName);
        textTitleRight2 = (TextView) findViewById(R.id.textTitleRight2);
        textTitleName.setText("界面设置");
        textTitleRight2.setText("保存");
        et_webTitle = (EditText) findViewById(R.id.et_webTitle);
        et_statusBar = (EditText) findViewById(R.id.et_statusBar);
        et_phoneTitle = (EditText) findViewById(R.id.et_phoneTitle);
        et_logoutWords = (EditText) findViewById(R.id.et_logoutWords);

        textTitleRight2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves first, then hides the soft keyboard for whichever view has focus.
                initData(FLAG2);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
    }


    /**
     * 获取数据
     *
     * @param flag 标识  1为获取json，2为保存json
     */
    public void initData(final String flag)
    {
        // A new BaseService is built on every call and replaces the one held in the field.
        baseService = new BaseService(UISettingActivity.this);
        final RequestParams params = new RequestParams();
        params.addBodyParameter("flag", flag);
        // Only a save sends the texts; a load sends the flag alone.
        if (flag.equals("2"))
        {
            params.addBodyParameter("IE_TITLE", et_webTitle.getText().toString());
            params.addBodyParameter("APP_TITLE", et_phoneTitle.getText().toString());
            params.addBodyParameter("STATUS_TEXT", et_statusBar.getText().toString());
            params.addBodyParameter("CANCEL_TEXT", et_logoutWords.getText().toString());
        }

        // Load and save post to the same path; the reply is told apart by the flag captured from
        // this call.
        baseService.executePostRequest("/app/ui_set/a/data.php", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                LogUtil.d("UISetting", responseInfo.result + "");
                // An empty body skips parsing, but the dialog is still closed below.
                if (!responseInfo.result.isEmpty())
                {
                    try
                    {
                        JSONObject nameJson = new JSONObject(responseInfo.result);

                        // The reply uses the same four keys a save sends, each mapped to the same
                        // EditText in both directions.
                        if (flag.equals(FLAG1))
                        {
                            et_webTitle.setText(nameJson.getString("IE_TITLE"));
                            et_phoneTitle.setText(nameJson.getString("APP_TITLE"));
                            et_statusBar.setText(nameJson.getString("STATUS_TEXT"));
                            et_logoutWords.setText(nameJson.getString("CANCEL_TEXT"));
                        } else if (flag.equals(FLAG2))
                        {
                            // getString throws when "state" is absent, which lands in the catch
                            // and shows the upload error toast.
                            String state = nameJson.getString("state");
                            if (state.equals(OK))
                            {
                                Toast.makeText(UISettingActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                            } else if (state.equals(ERROR))
                            {
                                Toast.makeText(UISettingActivity.this, "未做修改！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e)
                    {
                        // Reached for a body that is not a JSON object or one that lacks any
                        // expected key.
                        Toast.makeText(UISettingActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after every success path, including an empty body, so the dialog opened in
                // onStart always closes.
                dialog.closeProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dialog.closeProgressDialog();
            }

            @Override
            public void onStart()
            {
                dialog.showProgressDialog();
            }
        });
    }
}
