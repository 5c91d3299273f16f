/*
 * Lets the user pick people from a contact list, then returns the picks or starts a chat,
 * depending on the integer "request" extra. onCreate loads the list from the intent (social mode
 * 101) or from the cached address book, marks people already chosen, and points
 * userBeanPeoTemporary at that same list so it holds every selection. Searching replaces
 * userBeans, the shown list, with server results whose flags are copied from userBeanPeoTemporary.
 * Taps and select-all write flags back to it by uid. The complete button gathers its flagged
 * entries into userBeanPeo and calls Finish, which acts on the request code.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoosePeoActivity extends BaseActivity {
    private TextView toptext;
    private TextView righttext;
    private TextView righttext2;
    private ListView listView;
    private EditText editText;
    /**
     * Shown list: it starts as the same object as userBeanPeoTemporary and is replaced by each
     * search response.
     */
    private List<UserBean> userBeans;
    private ItemAdapter adapter;
    private int requestcode = 0;
    private String uid;
    /**
     * Chosen people: outside social mode they arrive through the "userBeanPeo" extra, and the
     * complete button clears and refills the list before Finish reads it.
     */
    private List<UserBean> userBeanPeo;
    private ArrayList<String> mIds;
    /**
     * Select-all toggle state; it is not reset when a search changes the shown list.
     */
    private boolean isall = false;
    /**
     * Master list holding every selection flag; after onCreate it is the first list loaded, and
     * only its entries can reach the result.
     */
    private List<UserBean> userBeanPeoTemporary;
    private ACache mACache;
    /**
     * Uids parsed from the comma-separated "takers" extra in request mode 5.
     */
    private String[] split;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_edittext);
        mIds = new ArrayList<>();
        userBeans = new ArrayList<>();
        requestcode = getIntent().getIntExtra("request", 0);
        uid = getIntent().getStringExtra("manager");
        // Social mode 101 takes the list to show from the intent and starts with no chosen people,
        // so nothing is preselected; initView also hides the search box in this mode.
        if (getIntent().getIntExtra("social", 0) == 101) {
            userBeanPeo = new ArrayList<>();
            userBeans = (List<UserBean>) getIntent().getSerializableExtra("userBeanPeo");
        } else {
            mACache = ACache.get(getApplicationContext());
            // The address book is stored as a JSON string in the cache; a missing entry parses to
            // null, hence the fallback to an empty list.
            userBeans = JSON.parseArray(mACache.getAsString("addressbook"), UserBean.class);
            if (userBeans == null) {
                userBeans = new ArrayList<>();
            }
            userBeanPeo = (List<UserBean>) getIntent().getSerializableExtra("userBeanPeo");
            userBeanPeoTemporary = new ArrayList<>();
            if (userBeanPeo == null) {
                userBeanPeo = new ArrayList<>();
            }

            // Preselection depends on the mode: 4 marks only the first person whose uid equals the
            // "manager" extra, 5 marks each uid in "takers" (for example "u1,u3" marks u1 and u3),
            // and 1 or 2 mark everyone already in userBeanPeo.
            if (requestcode == 4) {
                for (int i = 0; i < userBeans.size(); i++) {
                    if (userBeans.get(i).getUid().equals(uid)) {
                        userBeans.get(i).setSelectflag(true);
                        break;
                    }
                }
            } else if (requestcode == 5) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("takers"))) {
                    split = getIntent().getStringExtra("takers").split(",");
                    for (int i = 0; i < userBeans.size(); i++) {
                        for (int j = 0; j < split.length; j++) {
                            if (userBeans.get(i).getUid().equals(split[j])) {
                                userBeans.get(i).setSelectflag(true);
                                break;
                            }
                        }
                    }
                }
            } else if (requestcode == 1 || requestcode == 2) {
                for (int i = 0; i < userBeans.size(); i++) {
                    for (int j = 0; j < userBeanPeo.size(); j++) {
                        if (userBeans.get(i).getUid().equals(userBeanPeo.get(j).getUid())) {
                            userBeans.get(i).setSelectflag(true);
                            break;
                        }
                    }
                }
            }
        }
        initView();
        adapter = new ItemAdapter();
        // Both fields now point to one list object, so a flag set on a shown row is already in the
        // master list until the first search replaces userBeans; the empty list created earlier is
        // dropped here.
        userBeanPeoTemporary = userBeans;
        adapter.setListUserBeans(userBeanPeoTemporary);
        listView.setAdapter(adapter);
    }

    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.select_pepople));
        righttext2 = (TextView) findViewById(R.id.textTitleRight2);
        righttext2.setText(R.string.text_complete);
        righttext2.setOnClickListener(rightcomplete);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText(R.string.chooseall);
        righttext.setOnClickListener(rightchoose);
        // Modes 4 and 9 are single-choice, so select-all is hidden.
        if (requestcode == 4 || requestcode == 9) {
            righttext.setVisibility(View.GONE);
        }
        editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(textWatcher);
        if (getIntent().getIntExtra("social", 0) == 101) {
            editText.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.lv_chooselist);
        listView.setOnItemClickListener(itemClickListener);
    }

    View.OnClickListener rightchoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isall tracks the toggle, so the next click reverses it. userBeans, the list
            // currently shown, is changed and its flags are copied to userBeanPeoTemporary by uid.
            if (isall) {
                for (int i = 0; i < userBeans.size(); i++) {
                    userBeans.get(i).setSelectflag(false);
                    syncSelect(userBeans.get(i));
                }
                isall = false;
                righttext.setText(R.string.chooseall);
            } else {
                for (int i = 0; i < userBeans.size(); i++) {
                    userBeans.get(i).setSelectflag(true);
                    syncSelect(userBeans.get(i));
                }
                isall = true;
                righttext.setText(R.string.text_cancel);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Copies the flag to every master entry with the same uid; while both fields still point to
     * one list, this just rewrites the same value.
     */
    private void syncSelect(UserBean user) {
        for (UserBean bean : userBeanPeoTemporary) {
            if (bean.getUid().equals(user.getUid())) {
                bean.setSelectflag(user.getSelectflag());
            }
        }
    }

    View.OnClickListener rightcomplete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is rebuilt from scratch so people unticked since launch drop out; its order
            // follows the master list, not the order of clicking.
            if (userBeanPeo != null && userBeanPeo.size() > 0) {
                userBeanPeo.clear();
            }
            if (userBeanPeo == null) {
                userBeanPeo = new ArrayList<UserBean>();
            }

            for (int i = 0; i < userBeanPeoTemporary.size(); i++) {
                if (userBeanPeoTemporary.get(i).getSelectflag()) {
                    userBeanPeo.add(userBeanPeoTemporary.get(i));
                }
            }
            Finish();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserBean user = (UserBean) ((Adapter) parent.getAdapter()).getItem(position);
            // single-choice modes: only one person may stay selected
            if (requestcode == 4 || requestcode == 9) {
                // Clearing first means a tap on the already selected person leaves it selected:
                // its flag goes to false here, then the toggle below turns it back to true.
                // Single-choice picks can therefore be switched to someone else but not emptied.
                for (UserBean bean : userBeans) {
                    bean.setSelectflag(false);
                }
                for (UserBean bean : userBeanPeoTemporary) {
                    bean.setSelectflag(false);
                }
            }
            // Flips the tapped object, which belongs to the shown list, then mirrors the new flag
            // into the master list by uid so it survives the next search.
            user.setSelectflag(!user.getSelectflag());
            for (int i = 0; i < userBeanPeoTemporary.size(); i++) {
                if (userBeanPeoTemporary.get(i).getUid().equals(user.getUid())) {
                    userBeanPeoTemporary.get(i).setSelectflag(user.getSelectflag());
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Rows are driven wholly by UserBean flags; the checkbox shows getSelectflag and changes only
     * through the list's item click listener.
     */
    public class ItemAdapter extends BaseAdapter {
        private List<UserBean> listUserBeans;

        public void setListUserBeans(List<UserBean> listUserBeans) {
            this.listUserBeans = listUserBeans;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listUserBeans.get(position);
        }

        @Override
        public int getCount() {
            return listUserBeans.size();
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView textView1, textView2, textView3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hold;
            // Recycled rows are reused through the ViewHolder tag, so findViewById runs only once
            // per inflated view; the third text view is bound to tv_chitem_textView5.
            if (convertView == null) {
                hold = new ViewHolder();
                convertView = View.inflate(ChoosePeoActivity.this,
                        R.layout.item_choose_list, null);
                hold.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chitem_checkBox1);
                hold.textView1 = (TextView) convertView.findViewById(R.id.tv_chitem_textView1);
                hold.textView2 = (TextView) convertView.findViewById(R.id.tv_chitem_textView2);
                hold.textView3 = (TextView) convertView.findViewById(R.id.tv_chitem_textView5);
                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            UserBean userBean = listUserBeans.get(position);
            hold.textView1.setText(userBean.getName());
            hold.textView2.setText(userBean.getPname());
            hold.textView3.setText(userBean.getDname());
            // Set on every bind because a recycled row still carries the previous person's check
            // state.
            hold.checkBox.setChecked(userBean.getSelectflag());
            return convertView;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke sends a search request. Clearing the box reloads the unfiltered list
            // with a null keyword, except in social mode, where userBeans is reassigned from the
            // intent list instead of querying.
            if (!s.toString().isEmpty()) {
                getJson(s.toString());
            } else {
                if (getIntent().getIntExtra("social", 0) == 101) {
                    userBeans = (List<UserBean>) getIntent().getSerializableExtra("userBeanPeo");
                    adapter.notifyDataSetChanged();
                } else {
                    getJson(null);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Posts the search with flag 1, the stored eid and the keyword. Responses are handled
     * asynchronously, so whichever response arrives last sets the shown list.
     */
    private void getJson(String s) {
        BaseService httpUtils = new BaseService(ChoosePeoActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("eid", Cfg.loadStr(ChoosePeoActivity.this, "eid", ""));
        params.addBodyParameter("keyword", s);
        httpUtils.executePostRequest("/app/user/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Parsing with org.json first rejects a body that is not a JSON array; the
                    // JSONException is caught and the shown list stays as it was, while the
                    // progress dialog is still closed.
                    JSONArray jsonArray = new JSONArray(responseInfo.result);
                    userBeans = JSON.parseArray(jsonArray.toString(), UserBean.class);
                    // Results are new objects with no flags set, so resetData must run before they
                    // are shown.
                    resetData();
                    adapter.setListUserBeans(userBeans);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.closeProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(ChoosePeoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Carries the selections made so far over to the freshly loaded search results.
     */
    public void resetData() {
        // Only ever sets flags to true, and matches uids ignoring case. For example, with master
        // entry u1 selected and u2 not, results u1 and u2 show u1 ticked and u2 unticked.
        for (int i = 0; i < userBeanPeoTemporary.size(); i++) {
            for (int j = 0; j < userBeans.size(); j++) {
                if (userBeans.get(j).getUid().equalsIgnoreCase(userBeanPeoTemporary.get(i).getUid())) {
                    if (userBeanPeoTemporary.get(i).getSelectflag()) {
                        userBeans.get(j).setSelectflag(true);
                    }
                }
            }
        }
    }

    /**
     * Acts on requestcode after userBeanPeo has been rebuilt: 1 and 2 return the picks under
     * "user", 4 and 5 under "data", 3 returns OK with no picks, 6 closes without setting a result,
     * 7 to 9 start chats, and any other code leaves the activity open.
     */
    public void Finish() {
        if (requestcode == 1) {
            Intent intent = new Intent();
            intent.putExtra("user", (Serializable) userBeanPeo);
            this.setResult(Activity.RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        } else if (requestcode == 2) {
            Intent intent = new Intent();
            intent.putExtra("user", (Serializable) userBeanPeo);
            this.setResult(Activity.RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        } else if (requestcode == 3) {
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        } else if (requestcode == 4 || requestcode == 5) {
            Intent intent = new Intent();
            intent.putExtra("data", (Serializable) userBeanPeo);
            this.setResult(Activity.RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        } else if (requestcode == 6) {
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        } else if (requestcode == 7) {
            // Builds the discussion name from the selected names: "Ann" and "Bo" give "Ann,Bo,"
            // and the trailing comma is cut to leave "Ann,Bo". The empty check must come before
            // the substring, which would otherwise be called with end -1 and throw.
            StringBuilder stringBuilder = new StringBuilder();
            mIds.clear();
            for (int i = 0; i < userBeanPeo.size(); i++) {
                mIds.add(userBeanPeo.get(i).getUid());
                stringBuilder.append(userBeanPeo.get(i).getName());
                stringBuilder.append(",");
            }
            if (mIds.size() == 0) {
                Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
                return;
            }
            final String str = stringBuilder.substring(0, stringBuilder.length() - 1).toString();

            // On success the discussion chat opens and this screen closes; on error only a toast
            // shows, and the screen stays open for another try.
            RongIM.getInstance().getRongIMClient().createDiscussion(str, mIds, new RongIMClient.CreateDiscussionCallback() {
                @Override
                public void onSuccess(String discussionId) {
                    RongIM.getInstance().startDiscussionChat(ChoosePeoActivity.this, discussionId, str);
                    AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(ChoosePeoActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestcode == 8) {
            mIds.clear();
            for (int i = 0; i < userBeanPeo.size(); i++) {
                mIds.add(userBeanPeo.get(i).getUid());
            }
            if (mIds.size() == 0) {
                Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
                return;
            }
            // Adds the picks to the existing discussion named by the "targetId" extra.
            final String targetId = getIntent().getStringExtra("targetId");
            RongIM.getInstance().getRongIMClient().addMemberToDiscussion(targetId, mIds, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // Opens conversation settings through a URI with scheme "demo", the package
                    // name as host, path conversationSetting plus the discussion type's string
                    // form, and a targetId query. The settings screen is closed as well; on error,
                    // this screen closes after a toast.
                    Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationSetting")
                            .appendPath(String.valueOf(Conversation.ConversationType.DISCUSSION))
                            .appendQueryParameter("targetId", targetId)
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
                    AppManager.getAppManager().finishActivity(ChatSettingActivity.class);
                    Toast.makeText(ChoosePeoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(ChoosePeoActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
                }
            });
        } else if (requestcode == 9) {
            // Private chat uses only the first chosen person. The chat is skipped when RongIM has
            // no instance, though the screen still closes.
            if (userBeanPeo.size() == 0) {
                Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
                return;
            }
            UserBean userBean = userBeanPeo.get(0);
            if (RongIM.getInstance() != null)
                RongIM.getInstance().startPrivateChat(ChoosePeoActivity.this, userBean.getUid(), userBean.getName());
            AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
        }
    }
}
