/*
 * Shows the address book cached under "addressbook" as a list grouped into "#" and A–Z sections,
 * with pinned headers and a side letter bar, and filters it as the user types. onCreate parses the
 * cached JSON into userBeans, derives each name's initials with getFirstPinYin1, lets setlist
 * build the sectioned items list, and hands it to MyContactAdapter, whose constructor fills
 * alphaIndexer for the letter bar. Each non-empty edit posts a Runnable that swaps in an
 * unsectioned adapter built by search, and clearing the box restores the full list. The search
 * field is shared state that switches getFirstPinYin1 between section-key mode and matching mode.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.ContactsTool;
import com.gartelio.yiqk.utils.HanziToPinyin;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.MyLetterListView;
import com.gartelio.yiqk.view.PinnedSectionListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class ContactActivity extends BaseActivity {
    private TextView toptext;

    private EditText editText;
    private MyLetterListView letterListView;
    private PinnedSectionListView pinnedSectionListView;
    private MyContactAdapter contactAdapter = null;

    private Handler handler;
    private OverlayThread overlayThread;
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置

    private TextView overlay;//对话框首字母textview

    private String keyword;
    /**
     * True while the full list is shown; getFirstPinYin1 reads it, so its value at call time
     * decides whether non-pinyin tokens become "#" and whether case is kept.
     */
    private boolean search = true;
    private List<UserBean> userBeans;

    /**
     * Full sectioned list, built once by setlist and reused whenever the search box is emptied.
     */
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Result buffer for search, cleared and refilled on every query.
     */
    private ArrayList<Item> items2 = new ArrayList<>();
    /**
     * One initials key per contact, index-aligned with userBeans; setlist relies on that alignment
     * when it picks userBeans.get(j).
     */
    private ArrayList<String> strings = new ArrayList<>();

    /**
     * Insertion-ordered, so "#" (added first) precedes the letters, and repeated letters collapse
     * to one section.
     */
    private LinkedHashSet<String> TitleStr = new LinkedHashSet<>();
    private String[] tstr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.contact_text));
        editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(textWatcher);

        pinnedSectionListView = (PinnedSectionListView) findViewById(R.id.lv_contact_list);
        pinnedSectionListView.setOnItemLongClickListener(longClickListener);
        pinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = ((Item) ((Adapter) parent.getAdapter()).getItem(position));
                if (item.type == Item.ITEM) {
                    Intent intent = new Intent(ContactActivity.this, ContactInfoActivity.class);
                    intent.putExtra("uid",item.userBean.getUid());
                    intent.putExtra("name",item.userBean.getName());
                    startActivity(intent);
                }
            }
        });
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();//加载一个悬浮的汉语拼音首字母
        // If parsing yields null, an empty list is used instead, so the loops below run zero times
        // and the list stays empty.
        String s = ACache.get(getApplicationContext()).getAsString("addressbook");
        userBeans = JSON.parseArray(s,UserBean.class);
        if (userBeans == null) {
            userBeans = new ArrayList<>();
        }
        // Runs while search is still true, so each key keeps its case and marks non-pinyin tokens
        // with "#".
        for (int i = 0; i < userBeans.size(); i++) {
            String contactName = userBeans.get(i).getName();
            strings.add(getFirstPinYin1(contactName));
        }
        // setlist must run before the adapter is created, because the adapter's constructor reads
        // items to fill alphaIndexer.
        setlist(strings);
        contactAdapter = new MyContactAdapter(items);
        pinnedSectionListView.setAdapter(contactAdapter);
    }

    AdapterView.OnItemLongClickListener longClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Item item = ((Item) ((Adapter) parent.getAdapter()).getItem(position));
                    if (item.type == Item.ITEM) {
                        // Only contact rows offer import. Confirming copies the name and phone
                        // into the device contacts through ContactsTool, and any exception is only
                        // printed.
                        MyDialogTool.showCustomDialog(ContactActivity.this, "是否导入本地联系人？", new MyDialogTool.DialogCallBack() {
                            @Override
                            public void setOnConfrimListener() {
                                ContactsTool contactsTool = new ContactsTool();
                                try {
                                    contactsTool.testAddContact(ContactActivity.this, item.userBean.getName(), item.userBean.getPhone());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void setOnCancelListener() {
                            }
                        });
                    }
                    // Returning true consumes the long press on every row, so the click listener
                    // does not also fire.
                    return true;
                }
            };
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
//查询的关键字
            keyword = s.toString();
            // Set false before any matching, so getFirstPinYin1 returns lowercased initials
            // without "#" markers.
            search = false;
            if (keyword.isEmpty()) {
                //对ListView的数据进行重置操作
                contactAdapter = new MyContactAdapter(items);
                pinnedSectionListView.setAdapter(contactAdapter);
                letterListView.setVisibility(View.VISIBLE);
                search = true;
            } else {
                //编辑过程中移除Handler上的Runnable任务然后重新post一个
                handler.removeCallbacks(thread);
                // The handler was created on the main thread, so the posted run executes there and
                // may touch views; the Thread object serves only as a Runnable.
                handler.post(thread);
            }
        }
    };
    Thread thread = new Thread(new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            // Search results carry no section rows, so the letter bar is hidden while they show,
            // and alphaIndexer keeps its full-list positions.
            contactAdapter = new MyContactAdapter(search(keyword, userBeans, items2));
            pinnedSectionListView.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
            letterListView.setVisibility(View.GONE);
            pinnedSectionListView.setVisibility(View.VISIBLE);
        }
    });

    /**
     * Fills items2, after clearing it, with unsectioned rows and returns it. A key starting with
     * 0, 1 or + is matched literally against phone or name, and contacts with a null phone or name
     * are skipped. Any other key goes through pinyin matching in contains, with a raw phone
     * substring match as fallback. Example: "138" matches any phone containing 138.
     */
    public ArrayList<Item> search(String key, List<UserBean> data1, ArrayList<Item> items2) {
        items2.clear();
        if (key.startsWith("0") || key.startsWith("1") || key.startsWith("+")) {
            for (UserBean data : data1) {
                if (data.getPhone() != null && data.getName() != null) {
                    boolean contains = data.getPhone().contains(key) || data.getName().contains(key);
                    if (contains) {
                        Item item = new Item(Item.ITEM, null, data);
                        items2.add(item);
                    }
                }
            }
            return items2;
        } else {
            for (UserBean data : data1) {
                // The key's pinyin does not depend on the contact, so every iteration yields the
                // same value.
                String pinYin = getPinYin(key);
                boolean contains1 = contains(data, pinYin);
                if (contains1) {
                    Item item = new Item(Item.ITEM, null, data);
                    items2.add(item);
                } else {
                    boolean contains = data.getPhone() != null && data.getPhone().contains(key);
                    if (contains) {
                        Item item = new Item(Item.ITEM, null, data);
                        items2.add(item);
                    }
                }
            }
            return items2;
        }
    }

    /**
     * Keys shorter than six characters are first tried against the name's initials, then against
     * its full lowercased pinyin; an empty name never matches. Example: if a name's tokens give
     * ZHANG and SAN, the initials are "zs" and the full pinyin is "zhangsan". "zs" hits the
     * initials, while "zhang" misses them and hits the full pinyin.
     */
    public boolean contains(final UserBean contact, final String filterKey) {
        boolean refreshFinished = false;
        if (!TextUtils.isEmpty(contact.getName())) {
            if (filterKey.length() < 6) {
                final String firstCharacter = getFirstPinYin1(contact.getName());
                // Pattern.quote makes the key literal, so "." or "+" in it is not treated as a
                // regex operator.
                Pattern pattern = Pattern.compile(Pattern.quote(filterKey), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(firstCharacter);
                refreshFinished = matcher.find();
            }
            if (!refreshFinished) {
                Pattern pattern2 = Pattern.compile(Pattern.quote(filterKey), Pattern.CASE_INSENSITIVE);
                Matcher matcher2 = pattern2.matcher(getPinYin(contact.getName()));
                refreshFinished = matcher2.find();
            }
        }
        return refreshFinished;
    }

    /**
     * Appends each token's pinyin target when its type is 2 and its source text otherwise, then
     * lowercases; a null or empty token list gives "".
     */
    public static String getPinYin(String string) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(string);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    public String getFirstPinYin1(String contactName) {
        String firstpinyin = "#";
        // Without a Chinese collator no conversion is attempted, and every name falls into the "#"
        // section.
        if(!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)){
            return firstpinyin;
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(contactName);
        if (tokens == null || tokens.size() == 0) {
            return firstpinyin;
        }
        StringBuffer sb = new StringBuffer();
        for (HanziToPinyin.Token token : tokens) {
            if (2 == token.type) {
                sb.append(token.target.charAt(0));//pinyin
            } else {
                // In list mode a non-pinyin token adds "#", so such a leading token files the name
                // under "#"; in search mode these tokens are dropped.
                if (search) sb.append("#");
            }
        }
        // Lowercased only in search mode; setlist compares keys with equalsIgnoreCase, so case
        // does not matter there.
        return !search ? sb.toString().toLowerCase() : sb.toString();
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Letters with no section in the full list are ignored. Removing the callback before
         * postDelayed restarts the hide timer, so quick touches keep the overlay visible until 1.5
         * s after the last one.
         */
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                pinnedSectionListView.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    /**
     * Emits each section header followed by its contacts in userBeans order, with "#" first, then
     * A–Z. Example: keys "ZS", "#", "LS" give #, contact 2, L, contact 3, Z, contact 1. A key
     * starting with anything else gets no row, and every key must be non-empty for substring(0,
     * 1).
     */
    private void setlist(List<String> array) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).substring(0, 1).equalsIgnoreCase("#")) {
                TitleStr.add("#");
            }
        }
        // The counter runs over offsets 0–25 from 'A', producing each uppercase letter in order.
        for (char alphabet = 0; alphabet < 26; alphabet++) {
            for (int i = 0; i < array.size(); i++) {
                if (String.valueOf((char) ('A'+alphabet)).equalsIgnoreCase(array.get(i).substring(0, 1))) {
                    TitleStr.add(String.valueOf((char) ('A'+alphabet)));
                }
            }
        }
        tstr = TitleStr.toArray(new String[0]);
        for (int i = 0; i < tstr.length; i++) {
            Item item = new Item(Item.SECTION, tstr[i],null);
            items.add(item);//加现有
            for (int j = 0; j < array.size(); j++) {
                if (tstr[i].equalsIgnoreCase(array.get(j).substring(0, 1))) {
                    // j indexes both array and userBeans, relying on the two lists staying
                    // aligned.
                    Item item1 = new Item(Item.ITEM, null, userBeans.get(j));
                    items.add(item1);//对应名字
                }
            }
        }
    }

    private class OverlayThread implements Runnable {
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * The letter bubble is added as its own window above the activity. NOT_FOCUSABLE and
     * NOT_TOUCHABLE let input pass through to the list, and it stays hidden until a letter is
     * touched.
     */
    @SuppressLint("InflateParams")
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.item_contact_list_title, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }

    /**
     * SECTION rows carry the header letter in text and no userBean; ITEM rows carry a userBean and
     * null text. type doubles as the adapter view type, so it must stay below getViewTypeCount().
     */
    public class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public final int type;
        public final String text;
        public UserBean userBean;

        public Item(int type, String text, UserBean userBean) {
            this.type = type;
            this.text = text;
            this.userBean = userBean;
        }
    }

    private class MyContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private List<Item> items;
        private LayoutInflater inflater;

        /**
         * Writes each section's row index into the shared alphaIndexer; search results contain no
         * sections, so they write nothing.
         */
        public MyContactAdapter(List<Item> list) {
            this.items = list;
            inflater = LayoutInflater.from(ContactActivity.this);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == Item.SECTION) {
                    //将首字母和位置存放到alphaIndexer
                    alphaIndexer.put(items.get(i).text, i);
                }
            }
        }

        public int getCount() {
            return items.size();
        }

        public Item getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Both row types inflate the same layout and only toggle which part is visible, so a
         * recycled view of either type can be rebound. Only ITEM rows read userBean.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Item item = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_contact_list, parent,
                        false);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);//itemImage
                holder.mtitle = (TextView) convertView.findViewById(R.id.tv_contact_mtitle);//itemTitle
                holder.time = (TextView) convertView.findViewById(R.id.tv_contact_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_contact_title);
                holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_contact);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item.type == Item.SECTION) {
                holder.ll_title.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.text);
            } else {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                UtilsTool.imageload(ContactActivity.this, holder.icon, item.userBean.getAvatar());
                holder.mtitle.setText(item.userBean.getName());
                holder.time.setText(item.userBean.getPhone());
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Section header rows are the ones reported as pinned.
            return viewType == Item.SECTION;
        }


    }

    /**
     * Stored in each row's tag, so recycled rows reuse their child views without looking them up
     * again.
     */
    public class ViewHolder {

        ImageView icon;
        TextView mtitle,time;
        TextView title;
        LinearLayout ll_title;
    }

}
