/*
 * Shows a form for one detail row of a table and saves it straight to the server. The flag extra
 * picks the mode: "1" builds an editable form whose save button sends an add, and "2" opens an
 * existing row read-only, wiring edit and delete only when the is_edit and is_delete extras are
 * "1". requestData posts the add, update or delete to the data endpoint. On an ok state it sets a
 * result for the caller and closes the screen. CustomViewUtils builds the columns and supplies the
 * entered values and picture paths.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GappNewRowDetail extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = com.gartelio.yiqk.gapp.ClientDetailActivity.class
            .getSimpleName();
    private LinearLayout mLayout, ll_bottom;
    private TextView mSave;
    private ImageView mBack;
    private TextView mTitle, mDelete, mBasic;

    private Context mContext;
    private CustomViewUtils customViewUtils;
    private ArrayList<NewItemBean> mList;
    private MyProgressDialog myProgressDialog;
    private String aflag = "";
    /**
     * initView overwrites these defaults with the intent extras; callers must pass is_edit in
     * every mode because handleBack calls equals on it.
     */
    private String is_edit = "";
    private String is_delete = "";
    /**
     * Id of the existing row, sent for update and delete.
     */
    private String did = "";
    private String tableid = "";
    /**
     * Sent as mdid, and only when adding a row.
     */
    private String mid = "";
    /**
     * Caller's row index, read only in mode 2 and returned after a delete.
     */
    private int row = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gapp_create);
        // initView must run first because it sets mContext, which initData passes to the progress
        // dialog and the form helper.
        initView();
        initData();
    }

    private void initData() {
        myProgressDialog = new MyProgressDialog(mContext,
                getResources().getString(R.string.loading));
        customViewUtils = new CustomViewUtils(mContext);
        mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra(
                "data");
        // One separator is added before the loop and one after each column, so N columns give N+1
        // separators.
        mLayout.addView(customViewUtils.createLineView());
        customViewUtils.formula(mList);
        for (int i = 0; i < mList.size(); i++) {
            mLayout.addView(customViewUtils.createColumn(mList.get(i)));
            mLayout.addView(customViewUtils.createLineView());
        }

        // Mode 2 opens read-only until edit is tapped.
        if (aflag.equals("2")) {
            customViewUtils.setDisable();
        }

    }

    private void initView() {
        mContext = this;
        aflag = getIntent().getStringExtra("flag");
        is_delete = getIntent().getStringExtra("is_delete");
        is_edit = getIntent().getStringExtra("is_edit");
        did = getIntent().getStringExtra("did");
        tableid = getIntent().getStringExtra("tableid");
        mid = getIntent().getStringExtra("mid");

        mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
        mSave = (TextView) findViewById(R.id.textTitleRight2);

        mBack = (ImageView) findViewById(R.id.imageTitleBack);
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mDelete = (TextView) findViewById(R.id.textTitleRight);
        mBasic = (TextView) findViewById(R.id.gapp_basic);
        mBasic.setVisibility(View.VISIBLE);
        ll_bottom = (LinearLayout) findViewById(R.id.gapp_bottom);
        ll_bottom.setVisibility(View.GONE);

        mBack.setOnClickListener(this);

        if (aflag.equals("1")) {
            mTitle.setText(getIntent().getStringExtra("title"));
            mSave.setText("保存");
            mSave.setOnClickListener(this);
        } else if (aflag.equals("2")) {
            row = getIntent().getIntExtra("row", 1);
            mTitle.setText(getIntent().getStringExtra("title"));
            if (is_delete.equals("1")) {
                mDelete.setText("删除");
                mDelete.setOnClickListener(this);
            }
            if (is_edit.equals("1")) {
                mSave.setText("编辑");
                mSave.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        customViewUtils.callBackData(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageTitleBack:
                handleBack();
                break;
            case R.id.textTitleRight2:
                // The first tap in mode 2 only unlocks the form and relabels the button 完成, so the
                // next tap saves.
                if (aflag.equals("2") && mSave.getText().equals("编辑")) {
                    mSave.setText("完成");
                    customViewUtils.setUsable();
                } else {
                    if (!customViewUtils.isMustFillIn()) {
                        return;
                    }
                    // The button text picks the op: 保存 is set only in mode 1, so it means add,
                    // while 完成 in mode 2 means update.
                    if (mSave.getText().equals("保存")) {
                        requestData("add");

                    } else {
                        requestData("update");
                    }
                }
                break;
            case R.id.textTitleRight:
                MyDialogTool.showCustomDialog(mContext, "你确定删除吗?",
                        new MyDialogTool.DialogCallBack() {

                            @Override
                            public void setOnConfrimListener() {
                                // The delete request is sent only after the user confirms.
                                requestData("delete");
                            }

                            @Override
                            public void setOnCancelListener() {
                            }
                        });
                break;
        }
    }

    /**
     * When editing is allowed, the user must confirm before leaving, even if nothing changed;
     * otherwise the screen closes at once. Neither path sets a result.
     */
    private void handleBack() {
        if (is_edit.equals("1")) {
            MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
                    new MyDialogTool.DialogCallBack() {

                        @Override
                        public void setOnConfrimListener() {
                            AppManager.getAppManager().finishActivity(
                                    GappNewRowDetail.this);
                        }

                        @Override
                        public void setOnCancelListener() {
                        }
                    });
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * Builds one POST with flag 7, the table id and the op, then adds fields for that op. Add
     * sends mdid, the value map as JSON, and each picture as file0, file1 and so on. Delete sends
     * only did. Any other op, used for update, sends did and the map without automatic_id.
     * Example: two picture paths become the parts file0 and file1.
     */
    private void requestData(final String op) {

        BaseService service = new BaseService(GappNewRowDetail.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "7");
        String url = "/gapp/gapp_auto/a/data.php";
        params.addBodyParameter("tableid", tableid);
        params.addBodyParameter("op", op);

        if (op.equals("add")) {
            params.addBodyParameter("mdid", mid);
            Map<String, String> map = customViewUtils.getMap();
            // fastjson serializes the map as a JSON object of column keys to string values.
            String str = JSONArray.toJSONString(map);
            params.addBodyParameter("data", str);
            ArrayList<String> picList = customViewUtils.getPicList();
            // Pictures are attached only for add; update sends no files.
            if (picList != null && picList.size() > 0) {
                for (int i = 0; i < picList.size(); i++) {
                    params.addBodyParameter("file" + i,
                            new File(picList.get(i)));
                }
            }

        } else if (op.equals("delete")) {
            params.addBodyParameter("did", did);
        } else {
            params.addBodyParameter("did", did);

            Map<String, String> map = customViewUtils.getMap();
            // Only update drops automatic_id from the sent data; add keeps it.
            if (map.containsKey("automatic_id")) {
                map.remove("automatic_id");
            }
            String str = JSONArray.toJSONString(map);
            params.addBodyParameter("data", str);
        }

        service.executePostRequest(url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                myProgressDialog.showProgressDialog();
            }


            @Override
            public void onSuccess(ResponseInfo<String> data) {
                // Closed before parsing, so the dialog goes away even if parsing throws.
                myProgressDialog.closeProgressDialog();
                try {
                    JSONObject result = new JSONObject(data.result);
                    String state = result.getString("state");
                    // Only state ok closes the screen. Delete returns the row with flag true,
                    // update returns flag false without a row, and add returns RESULT_OK with no
                    // data.
                    if (state.equals("ok")) {
                        String str = "";
                        if (op.equals("delete")) {
                            Intent data1 = new Intent();
                            data1.putExtra("row", row);
                            data1.putExtra("flag", true);
                            setResult(RESULT_OK, data1);
                            str = "删除成功";
                        } else if (op.equals("update")) {
                            Intent data2 = new Intent();
                            data2.putExtra("flag", false);
                            setResult(RESULT_OK, data2);
                            str = "编辑成功";
                        } else {
                            str = "新建成功";
                            setResult(RESULT_OK);
                        }
                        Toast.makeText(GappNewRowDetail.this, str, Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().finishActivity(GappNewRowDetail.this);
                    } else {
                        // Any other state keeps the screen open with a failure toast named after
                        // the op, so the user can try again.
                        String str = "";
                        if (op.equals("delete")) {
                            str = "删除失败";
                        } else if (op.equals("update")) {
                            str = "编辑失败";
                        } else {
                            str = "新建失败";
                        }
                        Toast.makeText(GappNewRowDetail.this, str, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {

                    // A body that isn't JSON or has no state field ends up here, and the screen
                    // stays open.
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String message) {
                // On a network failure the form stays open with its input kept.
                myProgressDialog.closeProgressDialog();
                Toast.makeText(GappNewRowDetail.this, "连接服务器失败，请稍后重试!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
