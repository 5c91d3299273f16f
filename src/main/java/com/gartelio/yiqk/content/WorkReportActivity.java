/*
 * Shows a work-report screen with two tabs, 我 and 公司, each backed by its own fragment, plus a
 * title that holds a year-month string and a bottom popup for picking another month. Switching
 * radio buttons hides both fragments, then adds or shows the one for the checked tab and passes it
 * the current year-month; isClicked records which tab is active. The popup's two NumberPickers set
 * year, month and rflag when scrolling stops, and its confirm button writes the chosen month to
 * the title and pushes it through rbIsChecked to the active fragment. The shared time field
 * carries the string between getSysTime, the popup buttons and rbIsChecked.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.WorkReportFragmentA;
import com.gartelio.yiqk.fragment.WorkReportFragmentB;
import com.gartelio.yiqk.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class WorkReportActivity extends BaseActivity implements NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter {
    private TextView toptext, righttext;
    private TextView nextText;

    private RadioGroup mRadioGroup;
    private RadioButton company, mine;
    /**
     * Rebuilt on every tab change, since a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction ft;

    /**
     * Becomes true when a picker stops scrolling and false when the popup opens or its confirm
     * applies a pick; the confirm button uses it to choose between the picked year and month and
     * the current system month.
     */
    private Boolean rflag = false;
    private PopupWindow popupWindow;

    /**
     * Last year read from the year picker when scrolling stopped; month below is the 1-based month
     * read at the same moment.
     */
    private int year;
    private int maxYear;
    private NumberPicker yearPicker;
    private int month;
    /**
     * Zero-based current month from Calendar, so the month picker's cap for the current year is
     * maxMonth + 1.
     */
    private int maxMonth;
    private NumberPicker monthPicker;
    private View popupWindow_view;
    private TextView sure, cencle;
    /**
     * Year-month text shared by getSysTime, the popup buttons and rbIsChecked; getSysTime
     * overwrites it on every call.
     */
    private String time;
    private WorkReportFragmentA wra;
    private WorkReportFragmentB wrb;
    /**
     * False while the 我 tab (wra) is active and true for 公司 (wrb); rbIsChecked and onResume use it
     * to pick the fragment to update.
     */
    private boolean isClicked = false;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workreport);
        // Must run before initView, which sets the title from the time field this call fills.
        getSysTime();
        initView();
        setListener();
        // After recreation the fragment manager has already restored the fragments under their
        // tags, so they are looked up here rather than created again, which keeps the tab handler
        // from adding a second copy.
        if (savedInstanceState != null) {
            wra = (WorkReportFragmentA) getSupportFragmentManager().findFragmentByTag("wra");
            wrb = (WorkReportFragmentB) getSupportFragmentManager().findFragmentByTag("wrb");
        }
        // When this changes the check state, the group listener fires and adds or shows wra for
        // the first screen.
        mine.setChecked(true);
    }

    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        nextText = (TextView) findViewById(R.id.textTitle_next);
        nextText.setText(time);
        toptext.setText(R.string.workReport_text_all);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setBackgroundResource(R.drawable.wrtime);
        mRadioGroup = (RadioGroup) findViewById(R.id.wr_radio);
        company = (RadioButton) findViewById(R.id.wr_company);
        mine = (RadioButton) findViewById(R.id.wr_mine);
        // Tapping the right title item opens the month picker popup.
        righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopuptWindow(v);
            }
        });
    }

    void setListener() {
        company.setText("公司");
        mine.setText("我");
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // A fresh transaction per change; hiding both fragments first leaves only
                        // the one for the checked tab visible.
                        ft = getSupportFragmentManager().beginTransaction();
                        if (wra != null) {
                            ft.hide(wra);
                        }
                        if (wrb != null) {
                            ft.hide(wrb);
                        }
                        if (checkedId == R.id.wr_mine) {
                            isClicked = false;
                            if (wra == null) {
                                // A tab switch resets the title to the current system month,
                                // dropping any month picked earlier.
                                nextText.setText(getSysTime().toString());
                                wra = new WorkReportFragmentA();
                                // The tag lets onCreate find this fragment again after recreation.
                                ft.add(R.id.fragment, wra, "wra");
                                LogUtil.d("timeb", getSysTime().toString());
                                Bundle bundle = new Bundle();
                                // A new fragment gets its initial month through the arguments
                                // bundle under key time; an existing one gets it through setDate
                                // instead.
                                bundle.putString("time", getSysTime());
                                wra.setArguments(bundle);
                            } else {
                                nextText.setText(getSysTime().toString());
                                wra.setDate(nextText.getText().toString());
                                ft.show(wra);
                            }

                            ft.commit();

                        } else if (checkedId == R.id.wr_company) {
                            isClicked = true;
                            if (wrb == null) {
                                nextText.setText(getSysTime().toString());
                                wrb = new WorkReportFragmentB();
                                ft.add(R.id.fragment, wrb, "wrb");
                                LogUtil.d("timeb", getSysTime().toString());
                                Bundle bundle = new Bundle();
                                bundle.putString("time", getSysTime());
                                wrb.setArguments(bundle);

                            } else {
                                nextText.setText(getSysTime().toString());
                                wrb.setDate(nextText.getText().toString());
                                ft.show(wrb);

                            }
                            ft.commit();
                        }
                    }

                });
    }

    @Override
    public String format(int value) {
        // Pads single digits so the pickers show 5 as 05 and 12 as 12.
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * Values are read only when scrolling stops, in onScrollStateChange, so this callback does
     * nothing.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Only the idle state is handled, so picks are read once the wheel settles rather than at
        // each intermediate value.
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                // 滚动停止时会走
                rflag = true;
                year = yearPicker.getValue();
                // Earlier years allow all 12 months; the current year caps the month at the
                // current one. Calendar.MONTH is zero-based, so index 4 gives a cap of 5, and
                // month is read after the cap is set.
                if (year < Calendar.getInstance().get(Calendar.YEAR)) {
                    monthPicker.setMaxValue(12);
                } else {
                    monthPicker.setMaxValue(Calendar.getInstance().get(
                            Calendar.MONTH) + 1);
                }
                month = monthPicker.getValue();
                break;
            default:
                break;
        }
    }

    /**
     * Builds year-month from the device clock with no zero padding, adding 1 to the zero-based
     * month: month index 2 gives a string ending in -3, not -03. It also stores the result in
     * time, so calling it overwrites any picked value there.
     */
    public String getSysTime() {
        Calendar c = Calendar.getInstance();
        time = new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
                .append(c.get(Calendar.MONTH) + 1).toString();
        LogUtil.d("jfgjfkd", time);

        return time;
    }

    @SuppressLint("ResourceAsColor")
    public void initPopuptWindow(View view) {
        // Cleared so that confirming without scrolling falls back to the current month.
        rflag = false;
        // 获取自定义布局文件pop_workreport_time.xml的视图
        popupWindow_view = View
                .inflate(this, R.layout.pop_workreport_time, null);
        // 创建PopupWindow实例，参数分别是宽度和高度
        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Outside touch together with a background drawable lets a tap outside the popup dismiss
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // 在屏幕底部居中显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 获取按钮对象
        sure = (TextView) popupWindow_view.findViewById(R.id.sure);
        cencle = (TextView) popupWindow_view.findViewById(R.id.cancle);

        // The year and month pickers live under the ids hourpicker and minuteicker in the popup
        // layout.
        yearPicker = (NumberPicker) popupWindow_view
                .findViewById(R.id.hourpicker);
        monthPicker = (NumberPicker) popupWindow_view
                .findViewById(R.id.minuteicker);
        // 年部分
        yearPicker.setFormatter(this);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setOnScrollListener(this);
        final Calendar c = Calendar.getInstance();
        maxYear = c.get(Calendar.YEAR);
        // The year range covers the current year and the two before it, opening on the current
        // year.
        yearPicker.setMinValue(maxYear - 2);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(c.get(Calendar.YEAR));
        setNumberPickerDividerColor(yearPicker);
        // 不可编辑
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 月部分
        monthPicker.setFormatter(this);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setOnScrollListener(this);
        // Max is raised to 12 before setValue so the current month lies in range; the minimum
        // becomes 1 afterwards.
        monthPicker.setMaxValue(12);
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        monthPicker.setFocusable(true);
        maxMonth = c.get(Calendar.MONTH);
        monthPicker.setMinValue(1);
        // The picker opens on maxYear, so this caps the month at the current one, the same rule
        // onScrollStateChange applies later.
        if (yearPicker.getValue() < maxYear) {
            monthPicker.setMaxValue(12);
        } else {
            monthPicker.setMaxValue(maxMonth + 1);
        }
        setNumberPickerDividerColor(monthPicker);
        // 不可编辑
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rflag means the user scrolled, so year and month hold the pick; otherwise the
                // current system month is used.
                if (rflag) {
                    time = new StringBuilder().append(year).append("-")
                            .append(month).toString();

                    nextText.setText(time);
                    // rbIsChecked reads the time field, so it must run before time is reset to the
                    // system month on the next line.
                    rbIsChecked();
                    time = getSysTime().toString();
                    rflag = false;
                    popupWindow.dismiss();
                } else {
                    time = getSysTime();
                    nextText.setText(time);
                    rbIsChecked();
                    popupWindow.dismiss();
                }

            }

        });
        cencle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the title to the current month without notifying the fragment.
                time = getSysTime();
                nextText.setText(time);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Recolors the picker's selection divider by setting NumberPicker's private mSelectionDivider
     * field through reflection to a ColorDrawable of linecolor. If no field has that name nothing
     * changes; on a caught exception the stack trace is printed and the picker keeps its divider.
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        NumberPicker picker = numberPicker;
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker,
                            new ColorDrawable(getResources().getColor(
                                    R.color.linecolor)));
                    pf.setAccessible(rflag);
                    pf.getDeclaredAnnotations();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the one field with that name has been handled.
                break;
            }
        }
    }

    /**
     * Sends the time field to wra when the 我 tab is active and to wrb for 公司.
     */
    public void rbIsChecked() {
        if (!isClicked) {
            wra.setDate(time);
        } else {
            wrb.setDate(time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes the title's month to the active fragment each time the screen resumes.
        if (!isClicked) {
            wra.setDate(nextText.getText().toString());
        } else {
            wrb.setDate(nextText.getText().toString());
        }
    }

}
