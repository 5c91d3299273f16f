/*
 * Shows the address book cached under "addressbook" as a list grouped into letter sections with
 * pinned headers, a side letter bar and a search box. initview parses the cache into userBeans and
 * builds a parallel list of initial codes. setlist turns those codes into section and contact
 * rows, which MyContactAdapter shows and indexes into alphaIndexer. Typing posts a Runnable
 * through the handler that filters userBeans into items2 by phone digits or pinyin, and clearing
 * the box puts back the full list. The search flag is shared state that switches how
 * getFirstPinYin1 builds codes, and a window overlay flashes the touched letter.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ContactInfoActivity;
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
public class ContactFragment extends Fragment {

    private View view;
    private EditText editText;
    private TextView overlay;
    private PinnedSectionListView pinnedSectionListView;
    private MyLetterListView letterListView;
    private MyContactAdapter contactAdapter = null;
    /**
     * Made on the thread that runs onCreateView; the search Runnable and the overlay-hiding
     * Runnable are both posted through it, so they run on that thread's loop.
     */
    private Handler handler;
    private OverlayThread overlayThread;
    /**
     * Maps a section title to the adapter position of its header row; each MyContactAdapter
     * constructor fills it and the letter bar listener reads it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Section titles in display order: "#" first if any code starts with it, then the letters A to
     * Z that occur.
     */
    private String[] sectionTitles;
    /**
     * Insertion-ordered and free of duplicates, so each title appears once, in the order setlist
     * adds it.
     */
    private LinkedHashSet<String> TitleStr;
    /**
     * items holds the full grouped list; items2 is a buffer that search clears and refills on
     * every query.
     */
    private ArrayList<Item> items, items2;
    /**
     * Holds one initial code per contact, at the same index as that contact in userBeans; setlist
     * relies on this pairing.
     */
    private ArrayList<String> strings;
    private List<UserBean> userBeans;       //通讯录列表
    private String keyword;
    /**
     * True while the list is unfiltered: getFirstPinYin1 then keeps case and writes "#" for
     * non-pinyin tokens, while false drops those tokens and lowercases.
     */
    private boolean search = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard closed for the search box when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        view = inflater.inflate(R.layout.activity_contact, container, false);
        initview();
        return view;
    }

    private void initview() {
        view.findViewById(R.id.contact_topview).setVisibility(View.GONE);
        editText = (EditText) view.findViewById(R.id.et_search);
        editText.addTextChangedListener(textWatcher);

        pinnedSectionListView = (PinnedSectionListView) view.findViewById(R.id.lv_contact_list);
        pinnedSectionListView.setOnItemLongClickListener(longClickListener);
        pinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions index whichever adapter is currently set, which may be the filtered
                // results rather than the full list.
                Adapter adapter = adapterView.getAdapter();
                Item item = (Item) adapter.getItem(i);
                // Section headers carry no contact, so clicks on them do nothing.
                if (item.type == Item.ITEM) {
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtra("uid", item.userBean.getUid());
                    intent.putExtra("name", item.userBean.getName());
                    startActivity(intent);
                }
            }
        });
        items = new ArrayList<>();
        items2 = new ArrayList<>();
        strings = new ArrayList<>();
        TitleStr = new LinkedHashSet<>();
        letterListView = (MyLetterListView) view.findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        // Adds the overlay to the window right away; onDestroyView must remove it again.
        initOverlay();

        String cacheData = ACache.get(getActivity().getApplicationContext()).getAsString("addressbook");
        userBeans = JSON.parseArray(cacheData, UserBean.class);
        // Parsing can yield null, for example when nothing is cached; an empty list lets the later
        // loops run zero times.
        if (userBeans == null) {
            userBeans = new ArrayList<>();
        }
        for (int i = 0; i < userBeans.size(); i++) {
            String name = userBeans.get(i).getName();
            // search is still true here, so every token adds one character, with "#" for
            // non-pinyin tokens, and no code is empty when setlist takes its first character.
            strings.add(getFirstPinYin1(name));
        }
        setlist(strings);
        // Besides wrapping items, the constructor records each section header's position in
        // alphaIndexer.
        contactAdapter = new MyContactAdapter(items);
        pinnedSectionListView.setAdapter(contactAdapter);

    }


    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            Adapter adapter = adapterView.getAdapter();
            Item item = (Item) adapter.getItem(i);
            if (item.type == Item.ITEM) {
                MyDialogTool.showCustomDialog(getActivity(), "是否导入本地联系人？", new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        ContactsTool contactsTool = new ContactsTool();
                        try {
                            // Writes this contact's name and phone to the device contacts; any
                            // exception is only printed, so the user gets no error.
                            contactsTool.testAddContact(getActivity(), item.userBean.getName(), item.userBean.getPhone());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setOnCancelListener() {

                    }
                });
            }
            // Returning true consumes the long press so the item click does not also fire.
            return true;
        }
    };


    /**
     * Rebuilds the given buffer from scratch and returns that same list. A query starting with
     * "0", "1" or "+" is treated as a phone number and matched as a plain substring of phone or
     * name. Any other query is matched by pinyin, falling back to the raw phone.
     */
    public ArrayList<Item> search(String string, List<UserBean> list, ArrayList<Item> items) {
        items.clear();
        if (string.startsWith("0") || string.startsWith("1") || string.startsWith("+")) {
            for (UserBean userBean : list) {
                // Contacts with a null phone or a null name are skipped in phone mode, even when
                // the other field would match.
                if (userBean.getPhone() != null && userBean.getName() != null && (userBean.getPhone().contains(string) || userBean.getName().contains(string))) {
                    items.add(new Item(Item.ITEM, null, userBean));
                }
            }
        } else {
            for (UserBean userInfo : list) {
                //根据拼音或首字母搜索匹配
                String s2 = getPinYin(string);
                if (contains(userInfo, s2)) {
                    items.add(new Item(Item.ITEM, null, userInfo));
                } else if (userInfo.getPhone() != null && userInfo.getPhone().contains(string)) {
                    items.add(new Item(Item.ITEM, null, userInfo));
                }
            }
        }
        return items;
    }

    /**
     * Returns true when s occurs, ignoring case, in the name's initials or in its full pinyin;
     * contacts with an empty name never match.
     */
    public boolean contains(UserBean userInfo, String s) {
        if (TextUtils.isEmpty(userInfo.getName())) {
            return false;
        }
        boolean result = false;
        //缩小匹配范围，提高效率
        if (s.length() < 6) {
            String compileStr = getFirstPinYin1(userInfo.getName());
            // Pattern.quote makes the query literal, so characters such as "+" or "." are not
            // regex syntax. Example: query "zs" against initials "zs" finds a match.
            Pattern pattern = Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(compileStr);
            result = matcher.find();
        }

        // Example: query "zhangs" is 6 long, skips the initials and is found inside full pinyin
        // "zhangsan".
        if (!result) {
            Pattern pattern = Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(getPinYin(userInfo.getName()));
            result = matcher.find();
        }
        return result;
    }

    /**
     * Joins each token's pinyin target when its type is 2 and its source text otherwise, then
     * lowercases; a null or empty token list gives "".
     */
    public static String getPinYin(String name) {
        ArrayList<HanziToPinyin.Token> list = HanziToPinyin.getInstance().get(name);
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (HanziToPinyin.Token token : list) {
                if (2 == token.type) {//拼音类型取拼音，否则取原文
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            keyword = editable.toString();
            // Cleared before any search runs so that getFirstPinYin1, called from contains,
            // returns lowercase codes comparable with the lowercase query pinyin.
            search = false;
            if (keyword.isEmpty()) {
                // Reattaches the full list; its constructor writes the same section positions back
                // into alphaIndexer.
                contactAdapter = new MyContactAdapter(items);
                pinnedSectionListView.setAdapter(contactAdapter);
                letterListView.setVisibility(View.VISIBLE);
                search = true;
            } else {
                // Dropping the pending run first means rapid typing leaves at most one queued
                // search, and that search reads the latest keyword.
                handler.removeCallbacks(thread);
                handler.post(thread);
            }
        }
    };

    /**
     * Used only as a Runnable: handler.post executes run() on the handler's thread, so views can
     * be touched directly.
     */
    Thread thread = new Thread(new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            // The results hold no sections, so this adapter adds nothing to alphaIndexer and the
            // positions from the full list stay in it.
            contactAdapter = new MyContactAdapter(search(keyword, userBeans, items2));

            pinnedSectionListView.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
            // The letter bar is hidden because the results have no sections to jump to.
            letterListView.setVisibility(View.GONE);
            pinnedSectionListView.setVisibility(View.VISIBLE);
        }
    });

    /**
     * Returns "#" when the Collator lacks Locale.CHINESE or the name yields no tokens. Otherwise
     * it takes the first character of each type-2 token. Example: if tokens are pinyin "ZHANG" and
     * "SAN", the result is "ZS" while search is true and "zs" while it is false.
     */
    public String getFirstPinYin1(String msg) {

        //系统不支持中文排序时返回#
        if (!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)) {
            return "#";
        }

        ArrayList<HanziToPinyin.Token> token = HanziToPinyin.getInstance().get(msg);
        if (token == null || token.size() == 0) {
            return "#";
        }
        StringBuffer sb = new StringBuffer();
        for (HanziToPinyin.Token t : token) {
            if (t.type == 2) {
                sb.append(t.target.charAt(0));
            } else {
                if (search)
                    sb.append("#");
            }
        }
        return !search ? sb.toString().toLowerCase() : sb.toString();
    }

    /**
     * Only the first character of each code decides its section, and the comparison ignores case.
     */
    private void setlist(List<String> list) { // 按首字母创建Section
        int y;
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).substring(0, 1).equalsIgnoreCase("#")) { // 不考虑大小写
                TitleStr.add("#");
            }
        }
        for (y = 0; y < 26; y++) { // 查询此List集合数据含有的字母
            for (int i = 0; i < list.size(); i++) {
                // A code starting with any character other than "#" or a letter gets no section,
                // so that contact is not added to items.
                if (String.valueOf((char) (y + 'A')).equalsIgnoreCase(list.get(i).substring(0, 1))) {
                    TitleStr.add(String.valueOf((char) (y + 'A'))); // 名字首字母加入至TitleStr集合
                }
            }
        }
        sectionTitles = TitleStr.toArray(new String[0]); // TitleStr转换成数组
        // Example: codes ["ZS", "#", "LS"] give titles "#", "L", "Z" and rows #, userBeans[1], L,
        // userBeans[2], Z, userBeans[0].
        for (y = 0; y < sectionTitles.length; y++) {
            Item section = new Item(Item.SECTION, sectionTitles[y], null); // 首字母标题
            items.add(section); // 加入集合
            for (int j = 0; j < list.size(); j++) {
                if (sectionTitles[y].equalsIgnoreCase(list.get(j).substring(0, 1))) { // 判断不同字母
                    // j indexes both the code list and userBeans, which is why strings must be
                    // built in userBeans order.
                    Item item = new Item(Item.ITEM, null, userBeans.get(j));
                    items.add(item);
                }
            }
        }
    }

    /**
     * One list row: a SECTION carries its title in text and no contact, while an ITEM carries a
     * contact and null text.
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

    /**
     * Wraps a row list without copying it, so later changes to that list show after a data change
     * notification.
     */
    private class MyContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private List<Item> items;
        private LayoutInflater inflater;

        public MyContactAdapter(List<Item> item) {
            items = item;
            inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == Item.SECTION) {
                    alphaIndexer.put(items.get(i).text, i); // 存入MAP集合
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Item item = getItem(i);
            ViewHolder holder;
            // Recycled views keep their holder in the tag, so the findViewById lookups run only
            // when a row view is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_contact_list, viewGroup, false);
                holder.icon = (ImageView) view.findViewById(R.id.iv_contact_icon);
                holder.mtitle = (TextView) view.findViewById(R.id.tv_contact_mtitle);
                holder.time = (TextView) view.findViewById(R.id.tv_contact_time);
                holder.title = (TextView) view.findViewById(R.id.tv_contact_title);
                holder.ll_title = (LinearLayout) view.findViewById(R.id.ll_contact);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            if (item.type == Item.SECTION) {
                // Both branches set both visibilities, because a recycled view may previously have
                // shown the other row type.
                holder.ll_title.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.text);
            } else {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                UtilsTool.imageload(getActivity(), holder.icon, item.userBean.getAvatar());
                holder.mtitle.setText(item.userBean.getName());
                holder.time.setText(item.userBean.getPhone());
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return getItem(i).type;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the type codes ITEM = 0 and SECTION = 1 that getItemViewType returns.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int i) {
            // Returns true only when the value passed equals the SECTION type code, so only
            // headers are pinned.
            return i == Item.SECTION;
        }
    }

    public class ViewHolder {
        ImageView icon;
        TextView mtitle, time, title;
        LinearLayout ll_title;
    }

    /**
     * 此处用于设置OverLay View
     */
    @SuppressLint("InflateParams")
    private void initOverlay() {
        // Inflated without a parent because it is attached to the window, not to this fragment's
        // layout.
        overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_list_title, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the floating letter never takes input away from the
        // list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending hide first, since that Runnable would touch the overlay after it is
        // removed and set to null.
        if (handler != null) {
            handler.removeCallbacks(overlayThread);
        }
        if (overlay != null) {
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
            overlay = null;
        }
        super.onDestroyView();
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no section in the current contacts are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                pinnedSectionListView.setSelection(position) ;//设置当前已选的位置
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // Each new touch restarts the timer, so the letter stays visible until 1500 ms
                // after the last change.
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /**
     * Hides the overlay; it is posted with a delay from the letter listener.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

}
