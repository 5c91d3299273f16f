/*
 * Lists the phone's mobile contacts grouped under letter headers and lets the user invite one of
 * them to the current enterprise. On each resume a background thread reads the contacts provider,
 * keeps numbers that pass isMobileNO, and stores one first-letter key per kept contact in a
 * parallel list. Back on the UI thread, setlist turns these into a header-plus-rows list, and
 * MyAdapter shows it while recording each header's position for the side letter bar. Typing in the
 * search box swaps in a flat result list built by search, and clearing the box restores the
 * grouped list. Tapping invite asks for confirmation, posts the name and phone, and shows a dialog
 * built from the server's reply.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.ContactListInterface;
import com.gartelio.yiqk.model.MobileContactsBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.HanziToPinyin;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyLetterListView;
import com.gartelio.yiqk.view.PinnedSectionListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MineInviteActivity extends BaseActivity {
    /**
     * Every kept contact, in provider order; strings holds each contact's key at the same index,
     * and setlist relies on that pairing.
     */
    private ArrayList<MobileContactsBean> mContacts1 = new ArrayList<MobileContactsBean>();
    /**
     * 名字 号码 头像 联系人ID
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
            android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    /**
     * 搜索关键词
     */
    private String keyword;
    private EditText mSearch;
    /**
     * A LinkedHashSet, so each header letter appears once and in insertion order: "#" first, then
     * A to Z.
     */
    private LinkedHashSet<String> TitleStr = new LinkedHashSet<String>();
    private ArrayList<String> strings = new ArrayList<String>();
    private TextView mTitleTV;
    private MyLetterListView letterListView; // A-Z listview
    private PinnedSectionListView pinnedSectionListView;
    private MyAdapter adapter;

    /**
     * Filled by the MyAdapter constructor with the index of each type-1 row and read by
     * LetterListViewListener.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private Handler handler;
    private OverlayThread overlayThread; // 显示首字母对话框
    private TextView overlay; // 对话框首字母textview
    /**
     * Header letters produced by the last setlist run.
     */
    private String[] titles;
    /**
     * Grouped display list: each header bean (type 1) is followed by copies of its contacts (type
     * 0).
     */
    private ArrayList<MobileContactsBean> mContacts2 = new ArrayList<MobileContactsBean>();
    /**
     * Search result list, reused and cleared at the start of every search call.
     */
    private ArrayList<MobileContactsBean> mContacts3 = new ArrayList<MobileContactsBean>();
    /**
     * 为 true 时表示未处于搜索状态
     */
    private boolean search = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // inteView must run before setListener, because setListener attaches listeners to mSearch
        // and letterListView.
        inteView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds mContacts1, strings and the grouped list from the
        // provider.
        loadContactsData();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending hide and detaches the overlay window that initOverlay added.
        handler.removeCallbacks(overlayThread);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }

    private void inteView() {
        mTitleTV = (TextView) findViewById(R.id.textTitleName);
        mTitleTV.setText("邀请同事加入本企业");
        mSearch = (EditText) this.findViewById(R.id.et_search);
        pinnedSectionListView = (PinnedSectionListView) this.findViewById(R.id.lv_contact_list);
        letterListView = (MyLetterListView) this.findViewById(R.id.MyLetterListView01);

    }
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // search is set to false before the search runs, so contains receives lowercased
            // initials with no "#" from getFirstPinYin1.
            keyword = s.toString();
            search = false;
            if(!keyword.isEmpty()){
                // The Thread object is used only as a Runnable: handler.post runs its run() on the
                // handler's thread, the main thread. Removing the pending copy first keeps at most
                // one queued search.
                handler.removeCallbacks(thread);
                handler.post(thread);
            }else{
                // An empty box restores the grouped list and the letter bar, and marks the screen
                // as not searching.
                adapter = new MyAdapter(mContacts2);
                pinnedSectionListView.setAdapter(adapter);
                letterListView.setVisibility(View.VISIBLE);
                search = true;
            }
        }
    };
    Thread thread = new Thread(new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            // search fills mContacts3 and passes it to enddataList, which wraps that same list in
            // a new adapter.
            search(keyword,mContacts1, mContacts3,new ContactListInterface() {
                @Override
                public void updataList(ArrayList<MobileContactsBean> list) {
                }

                @Override
                public void enddataList(ArrayList<MobileContactsBean> list) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new MyAdapter(list);
                            pinnedSectionListView.setAdapter(adapter);
                            // Search results contain no headers, so the letter bar is hidden.
                            letterListView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    });

    private void setListener() {
        mSearch.addTextChangedListener(textWatcher);
        // 设置右侧[A-Z]快速导航栏触摸监听器
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        // Created here on the main thread; the search runnable and the overlay hide are both
        // posted to it.
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
    }

    private void loadContactsData() {
        dialog.showProgressDialog();
        // Both lists are cleared before the worker starts because getPhoneContacts only appends to
        // them.
        mContacts1.clear();
        strings.clear();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getPhoneContacts(new ContactListInterface() {
                    @Override
                    public void updataList(ArrayList<MobileContactsBean> list) {
                    }

                    @Override
                    public void enddataList(ArrayList<MobileContactsBean> list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread after getPhoneContacts has filled
                                // mContacts1 and strings, so setlist sees the complete parallel
                                // lists.
                                setlist(strings);
                                adapter = new MyAdapter(mContacts2);
                                pinnedSectionListView.setAdapter(adapter);
                                dialog.closeProgressDialog();
                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }


    /**
     * 得到手机通讯录联系人信息
     */
    private List<MobileContactsBean> getPhoneContacts(ContactListInterface contactList) {
        Cursor phoneCursor = null;
        ContentResolver resolver = getContentResolver();
        try {
            // 获取手机联系人
            phoneCursor = resolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null,"sort_key");
            if (phoneCursor != null) {
                int nameIndex = phoneCursor.getColumnIndex(PHONES_PROJECTION[0]);
                int phoneIndex = phoneCursor.getColumnIndex(PHONES_PROJECTION[1]);
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phone = phoneCursor.getString(phoneIndex);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phone))
                        continue;
                    // Spaces are removed and a leading +86 is cut, so "+86 139 1234 5678" becomes
                    // "13912345678" before the mobile check.
                    phone = phone.replace(" ", "");
                    if (phone.startsWith("+86")) {
                        phone = phone.substring(3);

                    }
                    if (isMobileNO(phone)) {
                        //得到联系人名称
                        String name = phoneCursor.getString(nameIndex);
                        MobileContactsBean mobileContacts = new MobileContactsBean(0, null);
                        mobileContacts.setmName(name);
                        mobileContacts.setmNumber(phone);
                        mobileContacts.setmBitmap(null);
                        mContacts1.add(mobileContacts);
                        String initials = getFirstPinYin1(name);
                        // Each key is stored at the same index as its contact; an empty key
                        // becomes "#", so setlist can always take its first character.
                        strings.add(initials.isEmpty() ? "#" : initials);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; contacts collected before it are still delivered to the
            // callback below.
            LogUtil.e("invite", e.getMessage());
        } finally {
            if (phoneCursor != null)
                phoneCursor.close();

        }
        // The callback runs on the caller's thread, here the worker, so the receiver must switch
        // to the UI thread itself.
        if (contactList != null)
            contactList.enddataList(mContacts1);
        return mContacts1;
    }

    /**
     * 判断手机号码是否合理
     */
    public static boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more, because
        // matches() checks the whole string. "13912345678" passes; "16912345678" and
        // "+8613912345678" fail.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        return mobiles.matches(telRegex);
    }

    /**
     * 根据拼音或号码搜索联系人
     */
    public ArrayList<MobileContactsBean> search(String str, List<MobileContactsBean> list,
                                                ArrayList<MobileContactsBean> list1, ContactListInterface contactList) {
        list1.clear();
        String upcaseStr;
        // A keyword starting with 0, 1 or + is treated as a number and matched as a plain
        // substring of the number or the name, with no pinyin conversion.
        if (str.startsWith("0") || str.startsWith("1") || str.startsWith("+")) {
            Iterator<MobileContactsBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                MobileContactsBean next = iterator.next();
                if (next.getmNumber() != null && next.getmName() != null) {
                    if (next.getmNumber().contains(str) || next.getmName().contains(str)) {
                        // Results are fresh beans copied field by field, so the source list's
                        // beans are never shared with the result list.
                        MobileContactsBean s = new MobileContactsBean(0, null);
                        s.setmName(next.getmName());
                        s.setmNumber(next.getmNumber());
                        s.setmBitmap(next.getmBitmap());
                        list1.add(s);
                    }
                }
            }
            if (contactList != null)
                contactList.enddataList(list1);
            return list1;
        }
        // Other keywords are converted with getPinYin, so typed Chinese is compared as lowercase
        // pinyin.
        upcaseStr = getPinYin(str);
        Iterator<MobileContactsBean> iterator = list.iterator();

        while (iterator.hasNext()) {
            MobileContactsBean next = iterator.next();
            // Contacts that fail the pinyin test are still kept when the raw keyword appears in
            // their number.
            if (contains(next, upcaseStr)) {
                MobileContactsBean s = new MobileContactsBean(0, null);
                s.setmName(next.getmName());
                s.setmNumber(next.getmNumber());
                s.setmBitmap(next.getmBitmap());
                list1.add(s);
            } else {
                // getPhoneContacts only adds non-empty phones, so getmNumber is non-null for the
                // lists it builds.
                if (next.getmNumber().contains(str)) {
                    MobileContactsBean s = new MobileContactsBean(0, null);
                    s.setmName(next.getmName());
                    s.setmNumber(next.getmNumber());
                    s.setmBitmap(next.getmBitmap());
                    list1.add(s);
                }
            }
        }
        if (contactList != null)
            contactList.enddataList(list1);
        return list1;
    }

    /**
     * 根据联系人姓名的首字母或全拼判断是否搜索的字母匹配
     */
    public boolean contains(MobileContactsBean item, String search) {
        boolean result = false;
        // Contacts without a name never match here; search can still keep them through the number
        // check.
        if (!TextUtils.isEmpty(item.getmName())) {
            // Keywords shorter than 6 characters are first tested against the initials. If the
            // tokens of a name are zhang and san, "zs" matches the initials "zs". The full-pinyin
            // test that follows catches cases like "hangs" inside "zhangsan".
            if (search.length() < 6) {
                String firstLetters = getFirstPinYin1(item.getmName());
                // Pattern.quote makes any regex characters in the keyword literal, and
                // CASE_INSENSITIVE makes case irrelevant.
                Pattern firstLetterMatcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
                result = firstLetterMatcher.matcher(firstLetters).find();
            }
            if (!result) {
                Pattern PinyinMatcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
                result = PinyinMatcher.matcher(getPinYin(item.getmName())).find();
            }
        }
        return result;
    }

    /**
     * 将联系人姓名转换为拼音
     */
    public static String getPinYin(String source) {
        // Type-2 tokens add their pinyin target, and every other token adds its source text
        // unchanged. A null or empty token list yields "".
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // 2: 拼音类型的 token
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    /*
    * 转换为拼音首字母,非汉字部分在未搜索时返回"#"
    * 不支持中文或无法转换时返回"#"
    * */
    public String getFirstPinYin1(String source) {

        String str = "#";
        // Without a Chinese collator locale, no conversion is attempted and every name gets "#".
        if (!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)) {

            return str;
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
        if (tokens == null || tokens.size() == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        // Each pinyin token adds the first letter of its target, and any other token adds "#" only
        // while not searching. A name made of pinyin token li plus source token Tom gives "l#"
        // normally and "l" during a search.
        for (HanziToPinyin.Token token : tokens) {
            // 2: 拼音类型的 token
            if (2 == token.type) {
                sb.append(token.target.charAt(0));
            } else if (search) {
                sb.append("#");
            }
        }

        String pinyin = sb.toString();
        // Outside a search the case is left as the converter produced it; setlist compares
        // case-insensitively, so either case groups correctly.
        return search ? pinyin : pinyin.toLowerCase();
    }

    /**
     * Only the first character of each key matters. Keys starting with anything other than "#" or
     * a letter get no header and are left out of mContacts2. Keys ["Z", "#", "L"] give the order
     * #, contact 2, L, contact 3, Z, contact 1.
     */
    private void setlist(List<String> list) {
        TitleStr.clear();
        mContacts2.clear();
        // "#" is collected in a separate first pass so it is inserted into TitleStr, and therefore
        // displayed, before any letter.
        for (int i = 0; i < list.size(); i++) {
            String substring = list.get(i).substring(0, 1);
            if (substring.equalsIgnoreCase("#"))
                TitleStr.add("#");
        }
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < list.size(); j++) {
                if (String.valueOf((char) ('A' + i)).equalsIgnoreCase(list.get(j).substring(0, 1)))
                    TitleStr.add(String.valueOf((char) ('A' + i)));
            }
        }
        titles = TitleStr.toArray(new String[0]);
        for (int i = 0; i < titles.length; i++) {
            MobileContactsBean bean = new MobileContactsBean(1, titles[i]);
            mContacts2.add(bean);
            for (int j = 0; j < list.size(); j++) {
                if (titles[i].equalsIgnoreCase(list.get(j).substring(0, 1))) {
                    // Index j is shared by strings and mContacts1, so the contact copied is the
                    // one whose key matched.
                    MobileContactsBean bean2 = new MobileContactsBean(0, null);
                    bean2.setmName(mContacts1.get(j).getmName());
                    bean2.setmNumber(mContacts1.get(j).getmNumber());
                    bean2.setmBitmap(mContacts1.get(j).getmBitmap());
                    mContacts2.add(bean2);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initOverlay() {
        // The overlay sits in its own window above the activity. The not-focusable and
        // not-touchable flags keep it from taking input away from the list beneath it.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.item_contact_list_title, null);
        overlay.setVisibility(View.INVISIBLE);
        int type = WindowManager.LayoutParams.TYPE_APPLICATION;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        int format = PixelFormat.TRANSLUCENT;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, flags, format);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Uses two row kinds: type 1 is a pinned letter header and type 0 is a contact row.
     */
    class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater inflater;
        private List<MobileContactsBean> items;

        public MyAdapter(List<MobileContactsBean> item) {
            this.items = item;
            inflater = LayoutInflater.from(MineInviteActivity.this);

            // 记录每个标题项的位置
            for (int i = 0; i < items.size(); i++) {
                // Only header rows are indexed, so search result adapters, which hold only type-0
                // rows, add nothing to alphaIndexer.
                if (items.get(i).type == 1) {
                    alphaIndexer.put(items.get(i).text, i);
                }
            }
        }

        public int getCount() {
            return items.size();
        }

        public MobileContactsBean getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The bean's type field, 0 or 1, is used directly as the view type, which is why
         * getViewTypeCount returns 2.
         */
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        public int getViewTypeCount() {
            return 2;
        }

        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Both kinds share one layout and one holder, and each bind toggles which parts are
            // visible.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_contact_list, null, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
                holder.mtitle = (TextView) convertView.findViewById(R.id.tv_contact_mtitle);
                holder.time = (TextView) convertView.findViewById(R.id.tv_contact_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_contact_title);
                holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_contact);
                holder.invite = (TextView) convertView.findViewById(R.id.tv_contact_invite);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Declared final so the click listener below captures the bean shown at this position.
            final MobileContactsBean item = items.get(position);
            if (item.type == 1) {
                holder.ll_title.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.text);
            } else {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.invite.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                if (item.getmBitmap() != null) {
                    holder.icon.setImageBitmap(item.getmBitmap());
                } else {
                    holder.icon.setImageResource(R.drawable.default_user);
                }
                holder.mtitle.setText(item.getmName());
                holder.time.setText(item.getmNumber());
                // The listener is replaced on every bind, so a recycled row invites the contact it
                // currently shows.
                holder.invite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialogTool.showCustomDialog(MineInviteActivity.this, "您确定邀请好友加入" + Cfg.loadStr(MineInviteActivity.this, "ename", "") + "吗?",new MyDialogTool.DialogCallBack() {
                            @Override
                            public void setOnConfrimListener() {
                                Map<String, String> map = new HashMap<>();
                                map.put("name", item.getmName());
                                map.put("phone", item.getmNumber());
                                // Produces a single JSON object with name and phone; requestData
                                // wraps it in brackets to send a one-element array.
                                String jsonContact = JSON.toJSONString(map);
                                requestData(jsonContact);
                            }

                            @Override
                            public void setOnCancelListener() {

                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }

    private void requestData(String jsonContact) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        // Besides the contact array, the request sends company and user fields read from Cfg, each
        // defaulting to an empty string.
        params.addBodyParameter("fs", "[" + jsonContact + "]");
        params.addBodyParameter("ename", Cfg.loadStr(getApplicationContext(), "ename", ""));
        params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
        params.addBodyParameter("uname", Cfg.loadStr(getApplicationContext(), "name", ""));
        params.addBodyParameter("cuid", Cfg.loadStr(getApplicationContext(), "uid", ""));
        params.addBodyParameter("sid", getString(R.string.text_sid));
        httpUtils.executePostRequest("/app/user/a/invite.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed on failure, or after the reply is
                // handled on success.
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                Toast.makeText(MineInviteActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("Inv", "----" + responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // A reply with "state" is an error: "0" gives a general error, and any other
                    // value gives the member-limit message. Without "state" the reply goes to
                    // showDialog.
                    if (object.has("state")) {
                        if ((object.getString("state")).equals("0")) {
                            MyDialogTool.showSigleDialog(MineInviteActivity.this, "邀请发生错误", "确定", false);
                        } else {
                            MyDialogTool.showSigleDialog(MineInviteActivity.this, "已经达到企业人数上限,请升级", "确定", false);
                        }
                    } else {
                        showDialog(object);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the progress dialog is still closed
                    // below.
                    e.printStackTrace();
                }
                dialog.closeProgressDialog();

            }
        });
    }

    private void showDialog(JSONObject object) throws JSONException {
        // All four arrays must be present; a missing one throws JSONException, which is caught in
        // onSuccess.
        JSONArray isExist = object.getJSONArray("isExist");
        JSONArray isFail = object.getJSONArray("isFail");
        JSONArray unnormal = object.getJSONArray("unnormal");
        JSONArray nobody = object.getJSONArray("nobody");


        String tipText = "";
        // Only the first non-empty array is reported, in the order isExist, isFail, unnormal,
        // nobody. The success text is shown only when all four are empty.
        if (isExist.length() != 0) {
            tipText = "邀请的用户已加入其它企业，无法完成邀请。可通知对方通过本APP-我的-更多设置中的解除企业绑定功能，解除其与之前的企业绑定后，才能再次邀请加入本企业。";
        } else if (isFail.length() != 0) {
            tipText = isFail + " 发送邀请失败  ";
        } else if (unnormal.length() != 0) {
            tipText = unnormal + " 为无效的电话号码  ";
        } else if (nobody.length() != 0) {
            tipText = nobody + " 因企业人数达到上限不能邀请  ";
        } else if (tipText.isEmpty()) {
            tipText = "邀请同事加入成功，恭喜你获得5个绿币";
        }
        // Strips the brackets and quotes from a JSONArray's string form, so ["13912345678"] is
        // shown as 13912345678.
        tipText = tipText.replace("[", "").replace("]", "").replace("\"", "");

        MyDialogTool.showSigleDialog(MineInviteActivity.this, tipText, "确定", false);

    }

    /**
     * Caches one row's views so getView looks them up only when a row is first inflated.
     */
    public class ViewHolder {
        ImageView icon;
        TextView title;
        TextView invite;
        TextView mtitle;
        TextView time;
        LinearLayout ll_title;
    }

    /**
     * A Runnable rather than a thread: it is posted to handler to hide the letter overlay.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            LogUtil.d("letter", s);
            // A letter with no header in the current list does nothing; otherwise the list jumps
            // to that letter's header row.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                pinnedSectionListView.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the overlay visible
                // while the user slides across letters, and it disappears 1500 ms after the last
                // change.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }
}
