/*
 * Shows the records of one table in a GridLayout whose column count equals the number of column
 * definitions passed in the "data" extra. The first col children are header cells. requestData
 * posts flag 6 with did and tableid, parses a JSON array of ClientManageDetailBean and appends one
 * cell per item value. When each record has col items, record r fills children (r+1)*col to
 * (r+2)*col-1, matching mDetail index r. Tapping a cell opens GappNewRowDetail for that record
 * (request 2), and the add button opens it for a new one (request 1). onActivityResult then either
 * drops one row's cells and record or clears all data cells and reloads.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GappSTDetail extends BaseActivity implements View.OnClickListener{

    private TextView mNew;
    private GridLayout mGridLayout;
    private ImageView mBack;
    private TextView mTitle;
    private Context mContext;

    private ArrayList<NewItemBean> mList;
    private ArrayList<ClientManageDetailBean> mDetail;

    /**
     * Counter that gives each data cell a distinct tag; it is raised twice per cell, so tags run
     * 1, 3, 5 and so on.
     */
    private int count=0;
    /**
     * Number of columns, equal to the number of column definitions; every child-index calculation
     * here divides or multiplies by it.
     */
    private int col=0;
    private MyProgressDialog myProgressDialog;
    private String did ;
    private String tableid;
    private String is_edit;
    private String is_delete;
    private String is_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slavetable);
        initView();

        myProgressDialog = new MyProgressDialog(mContext, getResources().getString(R.string.loading));

        // The column count is set before the headers are added, so the header cells fill exactly
        // the first grid row.
        mGridLayout.setColumnCount(col);

        for(int i=0;i<mList.size();i++) {

            initItemTable(mList.get(i).getCOL_NAME());
        }
        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1&&resultCode==RESULT_OK){
            // Keeps the first col header cells and removes every data cell before the list is
            // fetched again.
            mGridLayout.removeViews(col, mGridLayout.getChildCount()-col);
            if(mDetail!=null){
                mDetail.clear();
            }
            requestData();
        } else if (requestCode==2&&resultCode==RESULT_OK){

            // A missing "flag" counts as true; the true branch removes a single row locally
            // instead of reloading.
            boolean flag=data.getBooleanExtra("flag",true);
            if(flag){

                int deleteRow=data.getIntExtra("row",1);
                // Example: with col 3 and deleteRow 1 this removes children 6 to 8, the second
                // data row, and the cells after it move up.
                mGridLayout.removeViews((deleteRow+1)*col, col);

                // Removed from mDetail too, so list indexes stay aligned with grid rows for later
                // clicks.
                mDetail.remove(deleteRow);

            }else {

                mGridLayout.removeViews(col, mGridLayout.getChildCount()-col);
                mDetail.clear();
                requestData();
            }
        }
    }

    private void initView() {
        mContext = this;
        tableid=getIntent().getStringExtra("tableid");
        is_delete=getIntent().getStringExtra("is_delete");
        is_edit=getIntent().getStringExtra("is_edit");
        is_new=getIntent().getStringExtra("is_new");
        did=getIntent().getStringExtra("did");
        mList= (ArrayList<NewItemBean>) getIntent().getSerializableExtra("data");
        // col depends on mList, so the "data" extra has to be present and non-null.
        col=mList.size();

        mGridLayout = (GridLayout) this.findViewById(R.id.gl);

        mTitle = (TextView) findViewById(R.id.textTitleName);
        mTitle.setText(getIntent().getStringExtra("title"));
        // The add button is given its icon and listener only when is_new is "1"; otherwise this
        // class sets no handler on it.
        if(is_new.equals("1")){
            mNew = (TextView) findViewById(R.id.textTitleRight);
            mNew.setBackgroundResource(R.drawable.btn_add);
            mNew.setOnClickListener(this);
        }
        mBack = (ImageView) findViewById(R.id.imageTitleBack);
        mBack.setOnClickListener(this);
    }

    private void initItemTable(String name){

        TextView tv = new TextView(this);
        GridLayout.LayoutParams params1 = null;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(mContext, 120),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The grid parameters copy the linear ones, giving each cell a width of 120dp converted to
        // pixels and a wrap-content height.
        params1 = new GridLayout.LayoutParams(params2);
        params1.setGravity(Gravity.TOP | Gravity.FILL);
        tv.setLayoutParams(params1);
        tv.setBackgroundColor(getResources().getColor(R.color.gray2));
        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setText(name);
        mGridLayout.addView(tv);
    }

    private void newTableRow(String name){

        count++;

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(mContext, 120),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(params2);
        params1.setGravity(Gravity.TOP | Gravity.FILL);
        tv.setLayoutParams(params1);
        tv.setBackgroundResource(R.drawable.bg_city_search_normal);
        tv.setPadding(10, 10, 10, 10);

        tv.setTextSize(17);
        tv.setText(name);
        // The tag is what the click handler below matches to find this cell's child index.
        tv.setTag(count++);
        tv.setGravity(Gravity.CENTER);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int row=0;
                // Starts at col to skip the header cells when searching for the clicked cell.
                for(int i=col;i<mGridLayout.getChildCount();i++ ){
                    if(v.getTag()==mGridLayout.getChildAt(i).getTag()){
                        // Example: with col 3, child 7 gives 7/3-1 = 1, the second record.
                        row=i/col-1;
                        break;
                    }
                }

                Log.e("dxf", "==row=="+row);

                Intent intent=new Intent(GappSTDetail.this,GappNewRowDetail.class);
                // The record's own items, did and tab_id are handed on, and the row index is sent
                // so the result can name which row to drop.
                intent.putExtra("data",(Serializable)mDetail.get(row).getItem());
                intent.putExtra("flag","2");
                intent.putExtra("row",row);
                intent.putExtra("is_edit", is_edit);
                intent.putExtra("is_delete", is_delete);
                intent.putExtra("did",mDetail.get(row).getDid());
                intent.putExtra("tableid", mDetail.get(row).getTab_id());
                intent.putExtra("title",mTitle.getText().toString());
                startActivityForResult(intent,2);

            }
        });
        mGridLayout.addView(tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageTitleBack:
                AppManager.getAppManager().finishActivity(GappSTDetail.this);
                break;
            case R.id.textTitleRight2:
                AppManager.getAppManager().finishActivity(GappSTDetail.this);
                break;
            case R.id.textTitleRight:{

                Intent intent=new Intent(this,GappNewRowDetail.class);
                // A new record is opened from the column definitions alone, and this screen's did
                // is sent under the key "mid".
                intent.putExtra("data",mList);
                intent.putExtra("flag","1");
                intent.putExtra("mid",did);
                intent.putExtra("is_edit", is_edit);
                intent.putExtra("is_delete", is_delete);
                intent.putExtra("tableid",tableid);
                intent.putExtra("title",mTitle.getText().toString());
                startActivityForResult(intent,1);

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity(GappSTDetail.this);
    }

    private void requestData(){

        BaseService service = new BaseService(this);
        RequestParams params = new RequestParams();

        params.addBodyParameter("flag", "6");
        String url = "/gapp/gapp_auto/a/data.php";
        params.addBodyParameter("did",did );
        params.addBodyParameter("tableid",tableid );
        service.executePostRequest(url, params,new RequestCallBack<String>(){

            @Override
            public void onStart() {
                // The progress dialog shown here is closed in both onSuccess and onFailure.
                myProgressDialog.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                myProgressDialog.closeProgressDialog();
                LogUtil.e("dxf", "===result===" +data.result);
                try {
                    // The parsed array replaces mDetail; if parsing or reading items throws, a
                    // toast is shown and any cells already added stay in the grid.
                    mDetail= (ArrayList<ClientManageDetailBean>) JSONArray.parseArray(data.result,ClientManageDetailBean.class);

                    for(int i=0;i<mDetail.size();i++) {

                        ClientManageDetailBean detailBean=mDetail.get(i);
                        List<NewItemBean> item=detailBean.getItem();
                        // Cells are appended in record order and item order, so the grid wraps
                        // them into rows of col cells.
                        for(int j=0;j<item.size();j++){

                            newTableRow(item.get(j).getCOL_VALUE());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                myProgressDialog.closeProgressDialog();
                Toast.makeText(GappSTDetail.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
