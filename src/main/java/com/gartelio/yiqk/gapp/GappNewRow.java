/*
 * Shows a form for one row, built from a serialized list of column beans, and returns the entered
 * values to the caller through setResult rather than sending them anywhere. The flag extra picks
 * the mode: "1" gives an editable form with a save button, and "2" opens an existing row read-only
 * with edit and delete buttons. CustomViewUtils builds the column views, holds the entered values,
 * and gets every activity result this screen receives. In mode 2, saving returns the caller's row
 * index with flag true, and deleting returns it with flag false.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.CustomViewUtils;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;

import java.util.ArrayList;

public class GappNewRow extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = ClientDetailActivity.class
            .getSimpleName();
    private LinearLayout mLayout, ll_bottom;
    private TextView mSave;
    private ImageView mBack;
    private TextView mTitle, mDelete, mBasic;

    private Context mContext;
    private CustomViewUtils customViewUtils;
    private ArrayList<NewItemBean> mList;
    private String aflag = "";
    /**
     * Index of the row in the caller's list; it defaults to 1 and is read from the intent only in
     * mode 2.
     */
    private int row = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gapp_create);
        mContext = this;
        // Read before initView, which branches on it; callers must pass a flag extra because
        // equals is called on it.
        aflag = getIntent().getStringExtra("flag");
        initView();
        initData();
    }

    private void initData() {
        customViewUtils = new CustomViewUtils(mContext);
        mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra(
                "data");
        // One separator is added before the loop and one after each column, so N columns give N+1
        // separators.
        mLayout.addView(customViewUtils.createLineView());
        customViewUtils.formula(mList);
        for (int i = 0; i < mList.size(); i++) {
            LogUtil.e("dxf", "--" + i);
            Log.d("dxf", mList.get(i).getCOL_NAME() + "--" + mList.get(i));
            mLayout.addView(customViewUtils.createColumn(mList.get(i)));
            mLayout.addView(customViewUtils.createLineView());
        }

        // Mode 2 starts read-only; the edit button later calls setUsable.
        if (aflag.equals("2")) {
            customViewUtils.setDisable();
        }

    }

    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
        mSave = (TextView) findViewById(R.id.textTitleRight2);

        mBack = (ImageView) findViewById(R.id.imageTitleBack);
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mDelete = (TextView) findViewById(R.id.textTitleRight);
        mBasic = (TextView) findViewById(R.id.gapp_basic);
        mBasic.setVisibility(View.VISIBLE);
        ll_bottom = (LinearLayout) findViewById(R.id.gapp_bottom);
        ll_bottom.setVisibility(View.GONE);

        // The default label is 保存; mode 2 changes it to 编辑, and onClick compares against these
        // exact strings to choose its branch.
        mSave.setText("保存");
        if (aflag.equals("1")) {
            mTitle.setText(getIntent().getStringExtra("name"));
        } else if (aflag.equals("2")) {
            mTitle.setText(getIntent().getStringExtra("name"));
            mSave.setText("编辑");
            mDelete.setText("删除");
            mDelete.setOnClickListener(this);

            row = getIntent().getIntExtra("row", 1);
        }

        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the form helper gets every result that arrives on this screen.
        customViewUtils.callBackData(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageTitleBack:
                handleBack();
                break;
            case R.id.textTitleRight2:
                // In mode 2 the first tap only unlocks the form and relabels the button 完成, so the
                // next tap takes the save path below.
                if (aflag.equals("2") && mSave.getText().equals("编辑")) {
                    mSave.setText("完成");
                    customViewUtils.setUsable();
                } else {
                    // Stays on the screen when isMustFillIn reports that required fields are
                    // missing.
                    if (!customViewUtils.isMustFillIn()) {
                        return;
                    }

                    Intent data = new Intent();
                    data.putExtra("data", customViewUtils.getMap());
                    // New rows return only the value map; edited rows also return the row index
                    // and flag true.
                    if (aflag.equals("2")) {
                        data.putExtra("row", row);
                        data.putExtra("flag", true);
                    }

                    setResult(RESULT_OK, data);
                    AppManager.getAppManager().finishActivity(this);
                }
                break;
            case R.id.textTitleRight:
                MyDialogTool.showCustomDialog(mContext, "你确定删除吗?",
                        new MyDialogTool.DialogCallBack() {

                            @Override
                            public void setOnConfrimListener() {
                                // Delete returns the row index with flag false and no value map.
                                Intent data = new Intent();
                                data.putExtra("row", row);
                                data.putExtra("flag", false);
                                setResult(RESULT_OK, data);
                                AppManager.getAppManager().finishActivity(
                                        GappNewRow.this);
                            }

                            @Override
                            public void setOnCancelListener() {
                            }
                        });
                break;
        }
    }

    /**
     * Back arrow and system back both close through AppManager without setting a result and
     * without asking about unsaved input.
     */
    private void handleBack() {
        AppManager.getAppManager().finishActivity(this);
    }

}
