/*
 * A LinearLayout that combines a text field, a suggestion list and a confirm button into a search
 * box with suggestions. The caller passes in an adapter that is also Filterable through
 * setAdapter, and the list shows its rows. Each text change runs that adapter's filter. Tapping a
 * row writes the row's string form back into the field, which filters the list again. The confirm
 * button changes state with the field's text, and clicking it passes the current text to the
 * registered listener.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gartelio.yiqk.R;

/**
 * 自定义自动补全的View，
 * 
 * @ClassName: CustomAutoCompleteView
 * 
 */
public class CustomAutoCompleteView extends LinearLayout {

    /** 自动补全清单 */
    private ListView listView;
    /** 自动补全输入框 */
    private EditText autoCompleteTextView;
    /** 自动补全ListView的适配器 */
    private ListAdapter mAdapter;
    /** 确定按钮 */
    private Button confirmBtn;
    /** 筛选器 */
    private Filter mFilter;
    /** 填写取到的搜索词语 */
    private onValueSelectedListener valueSelectedListener;

    /**
     * Callback that receives the field's full text when the confirm button is clicked.
     */
    public interface onValueSelectedListener {
        public void onValueSelected(String value);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAutoCompleteView(Context context) {
        super(context);
        initView(context);

    }

    /**
     * Inflates the child layout, looks up its widgets, wires the listeners, and attaches the
     * layout as this view's only child as the last step.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_auto_complete_view, null);
        // The layout is inflated with a null parent, so its root layout attributes are not
        // applied; these params make it fill this LinearLayout instead.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        autoCompleteTextView = (EditText) view.findViewById(R.id.custom_auto_complete_tv);
        listView = (ListView) view.findViewById(R.id.custom_auto_complete_listview);

        MyWatcher watcher = new MyWatcher();
        autoCompleteTextView.addTextChangedListener(watcher);

        confirmBtn = (Button) view.findViewById(R.id.custom_auto_complete_confirm_btn);
        ImageView clearText = (ImageView) view.findViewById(R.id.custom_auto_complete_clear_text);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 控制自动搜索框的内容,取得选中Item的值

                Object item = mAdapter.getItem(position);
                // The item is converted through the adapter's own filter, so the field shows the
                // same text the filter matches on. Setting it fires MyWatcher, which filters the
                // list again with the chosen value.
                CharSequence text = mFilter.convertResultToString(item);
                autoCompleteTextView.setText(text);

            }
        });

        MyClickListener clickListener = new MyClickListener();
        confirmBtn.setOnClickListener(clickListener);

        addView(view);
    }

    private class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 过滤器
            if (mFilter != null) {
                // mFilter stays null until setAdapter is called, so typing before then only
                // updates the button.
                mFilter.filter(autoCompleteTextView.getText());
            }

            // 清空填写时调整按钮状态
            if (s.length() == 0) {
                // When the field is emptied, the button shows the cancel label, looks pressed and
                // stops taking clicks. The button state changes only on text edits, so before the
                // first edit it keeps the state set by the layout.
                confirmBtn.setText("取消");
                // 设按钮为按下的状态
                confirmBtn.setPressed(true);
                // 不可单击
                confirmBtn.setClickable(false);
            } else {
                // 设置按钮为非按下的状态
                confirmBtn.setPressed(false);
                confirmBtn.setText("搜索");
                // 可单击
                confirmBtn.setClickable(true);
            }

        }

    }

    private class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the confirm button registers this listener, so its id is the only case that
            // does anything.
            switch (v.getId()) {
            // 搜索按钮
                case R.id.custom_auto_complete_confirm_btn:
                    // 判断是否执行了回调
                    if (valueSelectedListener != null) {
                        /** 回调，将值 返回给Activity或Fragment的成员变量 */
                        valueSelectedListener.onValueSelected(autoCompleteTextView.getText().toString());
                    }

                    break;

                default:

                    break;

            }

        }

    }

    /**
     * Always returns true, so any text length is treated as enough to filter; nothing in this
     * class calls it.
     */
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * The bound requires one object that is both a ListAdapter and Filterable, so the list and the
     * filtering always share the same data. Calling this again replaces both the adapter and the
     * filter.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mAdapter = adapter;
        listView.setAdapter(adapter);
        mFilter = adapter.getFilter();
    }

    /**
     * Only VISIBLE and GONE are applied. INVISIBLE or any other value leaves the list as it is.
     */
    public void setItemVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            listView.setVisibility(View.VISIBLE);
        else if (visibility == View.GONE)
            listView.setVisibility(View.GONE);
    }

    public int getItemVisibility() {
        return listView.getVisibility();
    }

    /**
     * Setting the text fires MyWatcher, so an initial value filters the list and updates the
     * button just as typed text does.
     */
    public void setInitValue(CharSequence text) {
        autoCompleteTextView.setText(text);
    }

    public void setOnValueSelectedListener(onValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

}
