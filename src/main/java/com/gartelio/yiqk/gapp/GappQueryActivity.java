/*
 * Lets the user pick one entry from a "|"-separated list passed in the "msg" extra and returns it,
 * together with the "col_id" extra, as the activity result. onCreate binds the views, attaches
 * listeners, then setdata splits the string into mStrings and fills two parallel lists, mList of
 * visible entries and mBooleans of their checked flags, which the adapter reads by position.
 * Typing in the search box rebuilds both lists from mStrings and clears all checks. Tapping a row
 * toggles it and unchecks every other row, so at most one is checked. The title's right button
 * returns the checked entry or shows a toast.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;

import java.util.ArrayList;

public class GappQueryActivity extends BaseActivity implements View.OnClickListener{

    private TextView mComplete;
    private TextView mTitleTV;
    private EditText mSearch;
    private MyAdapter adapter;
    private ListView mListView;
    private Context mContext;
    private String msg="";
    /**
     * Full unfiltered entries; filtering always starts again from this array, so earlier filters
     * never narrow later ones.
     */
    private String[] mStrings;
    /**
     * mList and mBooleans are kept the same length, and index i in one describes index i in the
     * other.
     */
    private ArrayList<String> mList;
    private ArrayList<Boolean> mBooleans;
    private String col_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview_edittext);

        inteView();
        setListener();
        setdata();
    }

    private void inteView(){
        mComplete = (TextView) findViewById(R.id.textTitleRight);
        mComplete.setText("完成");
        mTitleTV = (TextView) findViewById(R.id.textTitleName);
        mTitleTV.setText("查询");
        mSearch = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_chooselist);
    }

    private void setListener(){
        mComplete.setOnClickListener(this);
        // The watcher relies on setdata having created mStrings, mList, mBooleans and adapter
        // before the user first edits the text.
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both lists are cleared together to keep them parallel, so any earlier selection
                // is lost whenever the query changes.
                mList.clear();
                mBooleans.clear();
                if (!TextUtils.isEmpty(s.toString())) {

                    for (int i = 0; i <mStrings.length; i++) {

                        // Plain case-sensitive substring match, e.g. typing "an" keeps "Banana"
                        // but not "ANT".
                        if (mStrings[i].contains(s.toString())) {

                            mList.add(mStrings[i]);
                            mBooleans.add(false);
                        }
                    }
                } else {
                    for (int i = 0; i < mStrings.length; i++) {

                        mList.add(mStrings[i]);
                        mBooleans.add(false);
                    }
                }

                //记得告诉适配器你的数据源改变了~
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setdata(){

        mContext=this;
        msg=getIntent().getStringExtra("msg");
        col_id=getIntent().getStringExtra("col_id");

        // split takes a regex, so "|" must be escaped; "A|B|C" gives three entries, all shown and
        // unchecked at first.
        mStrings=msg.split("\\|");

        // 初始化数据集
        mBooleans = new ArrayList<Boolean>();
        mList = new ArrayList<String>();
        for (int i = 0; i < mStrings.length; i++) {
            mBooleans.add(false);
            mList.add(mStrings[i]);
        }

        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textTitleRight:

                // i is declared outside the loop so it can be tested afterwards: a checked row
                // breaks out with i below the size, otherwise i ends equal to the size.
                int i=0;
                for(;i<mBooleans.size();i++){
                    if(mBooleans.get(i)){

                        Intent data = new Intent();
                        data.putExtra("col_id",col_id);
                        data.putExtra("name",mList.get(i));

                        setResult(RESULT_OK,data);
                        AppManager.getAppManager().finishActivity(GappQueryActivity.this);
                        // This break leaves the for loop only, which is why the size check below
                        // is still reached and must test i.
                        break;

                    }
                }
                if(i>=mBooleans.size()){
                    Toast.makeText(mContext,"您还没有选择",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // A new row view and holder are built only when there is no recycled view;
                // recycled views reuse the holder stored in their tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkright_list, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_check_title);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_check_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.name.setText(mList.get(position));
            // Both views are set on every bind because a recycled view may still show another
            // position's text and check state.
            holder.cb.setChecked(mBooleans.get(position));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: with rows 0 to 2 and row 1 checked, tapping row 1 unchecks it,
                    // while tapping row 2 checks 2 and clears 1.
                    for (int i = 0; i < mBooleans.size(); i++) {
                        if (i == position) {
                            mBooleans.set(i, !mBooleans.get(i));

                        } else {
                            mBooleans.set(i, false);
                        }
                    }

                    // Redraws all visible rows so the checkboxes of rows just cleared also update.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private TextView name;
            private CheckBox cb;

        }
    }
}
