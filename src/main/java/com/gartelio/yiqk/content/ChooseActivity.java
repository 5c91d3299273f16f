/*
 * Lets the user pick departments (flag 2, UserDeptBean) or actors (flag 3, UserActorBean) from a
 * list passed in the "listbean" extra. Each entry is wrapped in an unchecked mClickItem, and that
 * same list is handed to ChooseAdapter for display. In single-check mode, tapping a row returns
 * that one bean at once with result 201 or 301. Otherwise rows toggle on tap, a title button
 * selects or clears all, and the complete button returns the checked beans as a list with result
 * 202 or 302. With any other flag, no result is set and the screen just closes.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.ChooseAdapter;
import com.gartelio.yiqk.model.UserActorBean;
import com.gartelio.yiqk.model.UserDeptBean;
import com.gartelio.yiqk.utils.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部室选择和领导选择
 */
public class ChooseActivity extends BaseActivity {

    private mClickItem clickItem;
    private List<mClickItem> objectlist = new ArrayList<>();
    private List<UserDeptBean> dept2Beans = new ArrayList<>();
    private List<UserActorBean> actorBeans = new ArrayList<>();
    private ChooseAdapter adapter;
    private ListView listView;
    /**
     * 2 means departments and 3 means actors. This value picks both the cast applied to each item
     * and the result code.
     */
    private int flag;
    private List<Object> listBeans;
    /**
     * Tracks only the select-all button's own state and is not updated by single-row taps. So
     * after "select all" and then unchecking one row, the next press clears every row.
     */
    private boolean isall = false;
    private boolean singlecheck;//是否单选，true为单选。
    private TextView righttext, righttext2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        flag = getIntent().getIntExtra("flag", 0);
        // Unchecked cast, and the loop below dereferences the list, so the extra must be present.
        listBeans = (List<Object>) getIntent().getSerializableExtra("listbean");
        singlecheck = getIntent().getBooleanExtra("singlecheck", false);
        for (int i = 0; i < listBeans.size(); i++) {
            clickItem = new mClickItem(listBeans.get(i), false);
            objectlist.add(clickItem);
        }
        initView();
        adapter = new ChooseAdapter(this, objectlist, flag);
        listView.setAdapter(adapter);
    }

    void initView() {
        listView = (ListView) findViewById(R.id.lv_favadd_listview);
        // The two title buttons are looked up and wired only in multi-select mode. In single mode
        // they stay null and unused.
        if (!singlecheck) {
            righttext = (TextView) findViewById(R.id.textTitleRight);
            righttext2 = (TextView) findViewById(R.id.textTitleRight2);
            righttext.setText(R.string.chooseall);
            righttext.setOnClickListener(rightchoose);
            righttext2.setText(R.string.text_complete);
            righttext2.setOnClickListener(rightcomplete);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            listView.setOnItemClickListener(singleItemClick);
        }

    }

    View.OnClickListener rightchoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets every row to the same state and swaps the button label between "choose all" and
            // "cancel".
            if (isall) {
                for (int i = 0; i < objectlist.size(); i++) {
                    objectlist.get(i).mclick = false;
                }
                isall = false;
                righttext.setText(R.string.chooseall);
            } else {
                for (int i = 0; i < objectlist.size(); i++) {
                    objectlist.get(i).mclick = true;
                }
                isall = true;
                righttext.setText(R.string.text_cancel);
            }
            adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener rightcomplete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collects the checked rows in list order. Each is cast to the type selected by flag,
            // so every bean must match that type.
            for (int j = 0; j < objectlist.size(); j++) {
                if (objectlist.get(j).mclick) {
                    if (flag == 2)
                        dept2Beans.add((UserDeptBean) objectlist.get(j).mObject);
                    else if (flag == 3)
                        actorBeans.add((UserActorBean) objectlist.get(j).mObject);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("flag", flag);
            if (flag == 2) {
                // The list is put as Serializable, so the caller reads it back as a serializable
                // extra and each bean must itself be serializable.
                intent.putExtra("deptbean", (Serializable) dept2Beans);
                setResult(202, intent);
            } else if (flag == 3) {
                intent.putExtra("actorbean", (Serializable) actorBeans);
                setResult(302, intent);
            }
            AppManager.getAppManager().finishActivity(ChooseActivity.this);
        }
    };


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Casting the adapter's item to mClickItem assumes ChooseAdapter returns the wrapper,
            // not the bean.
            mClickItem item = (mClickItem) ((Adapter) parent.getAdapter()).getItem(position);
            if (!item.mclick)
                item.mclick = true;
            else
                item.mclick = false;
            // The toggle changes the shared wrapper in place, so a redraw is enough to show the
            // new checkmark.
            adapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemClickListener singleItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int location, long arg3) {
            mClickItem item = (mClickItem) ((Adapter) parent.getAdapter()).getItem(location);
            Intent intent = new Intent();
            if (flag == 2) {
                // Returns the single bean directly rather than a list, which is why it uses result
                // codes 201 and 301, distinct from 202 and 302.
                intent.putExtra("deptbean", (UserDeptBean) item.mObject);
                setResult(201, intent);
            } else if (flag == 3) {
                intent.putExtra("actorbean", (UserActorBean) item.mObject);
                setResult(301, intent);
            }
            AppManager.getAppManager().finishActivity(ChooseActivity.this);
        }
    };

    /**
     * Pairs a bean with its checked state. Both listeners mutate mclick in place and then refresh
     * the adapter.
     */
    public class mClickItem {
        public Object mObject;
        public boolean mclick;

        public mClickItem(Object mObject, boolean mclick) {
            this.mObject = mObject;
            this.mclick = mclick;
        }
    }
}
